/*
 * Presents the regular files in the app's video folder as a three-column grid, newest first, with
 * an optional banner ad in the ad layout. onCreate binds the views and chooses the folder, storing
 * it in the static destination. On each onResume the path list is emptied and rebuilt through
 * getFromSdcard. Then either a new MyworkVideosAdapter is set or the no-data view is shown, and
 * AdMobConsent runs. That method reads FastSave flags to call LoadAd, hide the ad layout, or start
 * eu_consent_Class.DoConsentProcess. getFromSdcard reads destination, so onCreate must have run
 * findID before any resume.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.adapter.MyworkVideosAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyWorkPhoneVideosActivity extends AppCompatActivity {

    Resources resources;
    boolean isPresent;
    /**
     * Static, so one folder value is shared across instances and overwritten by each onCreate.
     */
    static File destination;
    public MyWorkPhoneVideosActivity myWorkPhoneVideosActivity;

    static String appName;
    MyworkVideosAdapter myworkVideosAdapter;
    RecyclerView rv_mywork;
    /**
     * Shared with the adapter as the same object; since getFromSdcard only appends, onResume
     * clears it before each rebuild.
     */
    ArrayList<String> array_string_mywork = new ArrayList<>();
    File[] listFile;
    RelativeLayout rel_ad_layout;
    RelativeLayout rltv_nodata;
    TextView txt_title;
    public Activity activity;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywork_images);

        // Sets a VM policy with nothing enabled, replacing whatever VM policy the process
        // previously had.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Comes before the remaining setup because it assigns destination, needed by onResume.
        findID();
        myWorkPhoneVideosActivity = this;
        resources = getResources();
        appName = resources.getString(R.string.app_name);
    }

    // This Method to Find View By XML Id's
    private void findID() {
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText("Videos");
        rv_mywork = findViewById(R.id.rv_data);
        GridLayoutManager mLayoutManager = new GridLayoutManager(MyWorkPhoneVideosActivity.this, 3);
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(mLayoutManager);
        // Any state but mounted sends the code to the private-directory branch.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            // Whether mkdirs succeeds is not checked; a folder that still does not exist makes
            // getFromSdcard add nothing.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_video));
            if (!destination.exists()) {
                destination.mkdirs();
            }
        } else {
            // The private directory from getDir is created on demand and, unlike the shared path,
            // has no videos subfolder.
            destination = getDir(getString(R.string.app_name), Context.MODE_PRIVATE);
        }
        rltv_nodata = findViewById(R.id.rltv_nodata);
    }

    /**
     * Fills array_string_mywork with absolute paths of regular files in destination, newest first;
     * subdirectories are dropped, and nothing is added if the folder is missing or the listing is
     * null.
     */
    public void getFromSdcard() {
        if (destination.exists() && destination.isDirectory()) {
            listFile = destination.listFiles();
            // Newest files first
            if (listFile != null && listFile.length > 1)
                Arrays.sort(listFile, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        long t1 = f1.lastModified();
                        long t2 = f2.lastModified();
                        // Descending order by lastModified: t1 = 900, t2 = 400 gives t2 < t1,
                        // returns -1 and keeps f1 first. Comparing rather than subtracting keeps
                        // the result correct for any long values.
                        if (t2 < t1)
                            return -1;
                        else if (t2 > t1)
                            return 1;
                        else
                            return 0;
                    }
                });
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].isFile()) {
                        array_string_mywork.add(listFile[i].getAbsolutePath());
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Required because getFromSdcard never removes entries; without it paths repeat on
            // each return to this screen.
            array_string_mywork.clear();
            getFromSdcard();
            // Example: one video file and two subfolders give a single path and the grid; no files
            // at all give the no-data view.
            if (array_string_mywork.size() > 0) {
                rltv_nodata.setVisibility(View.GONE);
                myworkVideosAdapter = new MyworkVideosAdapter(MyWorkPhoneVideosActivity.this, array_string_mywork);
                rv_mywork.setAdapter(myworkVideosAdapter);
            } else {
                rltv_nodata.setVisibility(View.VISIBLE);
                // Drops the adapter so items from an earlier resume are no longer shown.
                rv_mywork.setAdapter(null);
            }
            // DoConsentProcess receives this field, so it is set before AdMobConsent runs.
            activity = MyWorkPhoneVideosActivity.this;
            // Already on the UI thread here, so the runnable runs at once within onResume.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Ads load only with REMOVE_ADS false, isOnline true, GOOGLE_PLAY_STORE_USERS_ONLY true and,
     * for an EEA_USER, ADS_CONSENT_SET true. Example: offline means the layout is hidden whatever
     * the other flags hold. An EEA_USER without ADS_CONSENT_SET goes to DoConsentProcess and the
     * layout is left as is.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(MyWorkPhoneVideosActivity.this)) {
                // CONSENT Conditions
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();

                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(MyWorkPhoneVideosActivity.this, activity);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        // Load Ad
                        LoadAd();
                    } else {

                        Hide_Ad_Layout();
                    }
                }
            } else {
                Hide_Ad_Layout();
            }

        } else {
            Hide_Ad_Layout();
        }
    }

    /**
     * Looks up the layout each time because it is not bound during findID.
     */
    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {
            // Extra requesting non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            // The "npa" extras are added only under this flag; otherwise the request has no
            // network extras.
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder()
                        .build();
            }

            // A fresh AdView replaces the one in ad_layout on every call.
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(getAdSize());
            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, params);
        } catch (Exception e) {
            // An exception while creating or attaching the banner is printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Gives an anchored adaptive banner size for the current orientation spanning the full screen
     * width in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels over density, truncated toward zero: 1440 px at density 3.5 gives 411.43, so
        // adWidth is 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // Default back handling finishes the activity; BackScreen then calls finish again and sets
        // the transition.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
        // Both animation ids set to 0 disable the exit transition.
        overridePendingTransition(0, 0);
    }
}
