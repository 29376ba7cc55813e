/*
 * Shows the regular files in the app's document folder as a three-column grid, newest first, and
 * may place a banner ad in the ad layout. onCreate binds the views and picks the folder into the
 * static destination. Each onResume then clears the path list, refills it through getFromSdcard,
 * and either attaches a new MyWorkDocumentAdapter or shows the no-data view. It then runs
 * AdMobConsent, which reads FastSave flags to call LoadAd, hide the ad layout, or hand off to
 * eu_consent_Class.DoConsentProcess. onResume reads destination, so findID must have run in
 * onCreate first.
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
import com.syviza.tools.bluetoothtransfer.bc.adapter.MyWorkDocumentAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyWorkPhoneDocumentActivity extends AppCompatActivity {

    Resources resources;
    boolean isPresent;
    /**
     * Static, so all instances of this activity share one folder and each onCreate overwrites it.
     */
    static File destination;
    public MyWorkPhoneDocumentActivity myWorkPhoneDocumentActivity;

    static String appName;
    MyWorkDocumentAdapter myWorkDocumentAdapter;
    RecyclerView rv_mywork;
    /**
     * Backing list handed to the adapter; getFromSdcard only appends to it, so onResume clears it
     * before each refill.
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

        // Builds a VM policy with no detections enabled and installs it, replacing whatever VM
        // policy the process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Runs before the other fields are set because it fills destination, which onResume
        // depends on.
        findID();
        myWorkPhoneDocumentActivity = this;
        resources = getResources();
        appName = resources.getString(R.string.app_name);
    }

    // This Method to Find View By XML Id's
    private void findID() {
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText("Documents");

        rv_mywork = findViewById(R.id.rv_data);
        GridLayoutManager mLayoutManager = new GridLayoutManager(MyWorkPhoneDocumentActivity.this, 3);
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(mLayoutManager);
        // Only the mounted state uses shared storage; a read-only or absent volume falls back to
        // the private directory below.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            // The result of mkdirs is not checked; if the folder cannot be made, getFromSdcard
            // finds it missing and the no-data view appears.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_docs));
            if (!destination.exists()) {
                destination.mkdirs();
            }
        } else {
            // getDir creates this app-private directory if needed; unlike the shared path it has
            // no documents subfolder, so its top-level files are listed.
            destination = getDir(getString(R.string.app_name), Context.MODE_PRIVATE);
        }
        rltv_nodata = findViewById(R.id.rltv_nodata);
    }

    /**
     * Appends the absolute paths of the regular files in destination to array_string_mywork,
     * newest first; subfolders are skipped, and a missing folder or a null listing adds nothing.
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
                        // Orders by descending modification time: with t1 = 200 and t2 = 100, t2 <
                        // t1 returns -1, so f1 comes first. Comparing instead of subtracting keeps
                        // the sign right for any two long times.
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
            // Without this clear, each return to the foreground would list every file again.
            array_string_mywork.clear();
            getFromSdcard();
            // Example: a folder holding two files and one subfolder yields two paths and shows the
            // grid; a folder holding only subfolders yields none and shows the no-data view.
            if (array_string_mywork.size() > 0) {
                rltv_nodata.setVisibility(View.GONE);
                myWorkDocumentAdapter = new MyWorkDocumentAdapter(MyWorkPhoneDocumentActivity.this, array_string_mywork);
                rv_mywork.setAdapter(myWorkDocumentAdapter);
            } else {
                rltv_nodata.setVisibility(View.VISIBLE);
                // Detaching the adapter removes items left from an earlier resume.
                rv_mywork.setAdapter(null);
            }
            // Set before AdMobConsent runs because DoConsentProcess receives this field.
            activity = MyWorkPhoneDocumentActivity.this;
            // onResume already runs on the UI thread, so runOnUiThread runs AdMobConsent at once,
            // before onResume returns.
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
     * Loads an ad only when REMOVE_ADS is false, isOnline is true, GOOGLE_PLAY_STORE_USERS_ONLY is
     * true and, for an EEA_USER, ADS_CONSENT_SET is true. Example: EEA_USER true with
     * ADS_CONSENT_SET false goes to DoConsentProcess and leaves the ad layout untouched. Each
     * other failing case hides it.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(MyWorkPhoneDocumentActivity.this)) {
                // CONSENT Conditions
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();

                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(MyWorkPhoneDocumentActivity.this, activity);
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
     * Looks the view up on each call because rel_ad_layout is not bound in findID.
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

            // The "npa" extras built above are attached only when this flag is true; otherwise the
            // request carries no network extras.
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder()
                        .build();
            }

            // Each call replaces the AdView in ad_layout.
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
            // Any exception while building or attaching the banner is printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Returns an anchored adaptive banner size for the current orientation, sized to the full
     * screen width in density-independent pixels.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and truncates: 1080 px at density 2.625 gives 411.43, so adWidth
        // is 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // The default handling already finishes the activity; BackScreen then calls finish again
        // and sets the transition.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }
}
