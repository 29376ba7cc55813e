/*
 * Lists the regular files in the app's image folder as a three-column grid, newest first, and may
 * show a banner ad in the ad layout. onCreate binds the views and stores the chosen folder in the
 * static destination. Every onResume empties the path list, refills it with getFromSdcard, and
 * either sets a new MyworkImagesAdapter or shows the no-data view. It then calls AdMobConsent,
 * which uses FastSave flags to choose among LoadAd, hiding the ad layout, and
 * eu_consent_Class.DoConsentProcess. findID must run in onCreate before any onResume, since
 * getFromSdcard reads destination.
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
import com.syviza.tools.bluetoothtransfer.bc.adapter.MyworkImagesAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyWorkPhoneImagesActivity extends AppCompatActivity {

    Resources resources;
    boolean isPresent;
    /**
     * Static field shared by all instances of this activity; each onCreate replaces it.
     */
    static File destination;
    public MyWorkPhoneImagesActivity myWorkphoneImagesActivity;
    static String appName;
    MyworkImagesAdapter myworkImagesAdapter;
    RecyclerView rv_mywork;
    /**
     * The adapter is given this same list; getFromSdcard only adds to it, so onResume empties it
     * first.
     */
    ArrayList<String> array_string_mywork = new ArrayList<>();
    File[] listFile;
    RelativeLayout rltv_nodata;
    TextView txt_title;
    RelativeLayout rel_ad_layout;

    public Activity activity;
    AdRequest banner_adRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywork_images);

        // Installs a VM policy built with no detections, which replaces any VM policy already set
        // for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Must come first because it sets destination, which onResume uses.
        findID();
        myWorkphoneImagesActivity = this;
        resources = getResources();
        appName = resources.getString(R.string.app_name);
    }

    // This Method to Find View By XML Id's
    private void findID() {
        txt_title=findViewById(R.id.txt_title);
        txt_title.setText("Images");

        rv_mywork=findViewById(R.id.rv_data);
        GridLayoutManager mLayoutManager = new GridLayoutManager(MyWorkPhoneImagesActivity.this, 3);
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(mLayoutManager);
        // Any state other than mounted, including read-only, leads to the private-directory
        // fallback.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            // mkdirs can fail without notice here; getFromSdcard then sees no folder and the empty
            // state is shown.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_img));
            if (!destination.exists()) {
                destination.mkdirs();
            }
        } else {

            // getDir returns an app-private directory, creating it if absent; no images subfolder
            // is added in this case.
            destination = getDir(getString(R.string.app_name), Context.MODE_PRIVATE);


        }
        rltv_nodata=findViewById(R.id.rltv_nodata);
    }

    /**
     * Adds the absolute path of each regular file in destination to array_string_mywork in
     * newest-first order; directories are left out, and a missing folder or null listing adds
     * nothing.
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
                        // Newer files sort earlier: t1 = 500, t2 = 300 gives t2 < t1, returns -1
                        // and puts f1 ahead. Explicit comparison avoids the overflow that
                        // subtracting two long times could give.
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
    public void onResume()    {
        try
        {
            super.onResume();
            // Each resume refills the list from scratch; keeping old entries would duplicate every
            // path.
            array_string_mywork.clear();
            getFromSdcard();
            // Example: three image files give three paths and the grid appears; an empty folder
            // gives zero paths and the no-data view appears.
            if (array_string_mywork.size() > 0) {
                rltv_nodata.setVisibility(View.GONE);
                myworkImagesAdapter = new MyworkImagesAdapter(MyWorkPhoneImagesActivity.this, array_string_mywork);
                rv_mywork.setAdapter(myworkImagesAdapter);
            } else {
                rltv_nodata.setVisibility(View.VISIBLE);
                // Clearing the adapter removes any items shown on a previous resume.
                rv_mywork.setAdapter(null);
            }
            // Must be set before AdMobConsent, which passes it to DoConsentProcess.
            activity=this;
            // Called from the UI thread, so the runnable executes immediately rather than being
            // queued.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        }catch(Exception e)
        {
            e.toString();
        }
    }

    /**
     * An ad loads only if REMOVE_ADS is false, isOnline is true, GOOGLE_PLAY_STORE_USERS_ONLY is
     * true and, for an EEA_USER, ADS_CONSENT_SET is true. Example: a non-EEA user online with
     * REMOVE_ADS false but GOOGLE_PLAY_STORE_USERS_ONLY false gets the layout hidden. An EEA_USER
     * without ADS_CONSENT_SET goes to DoConsentProcess instead.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(MyWorkPhoneImagesActivity.this)) {
                // CONSENT Conditions
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();

                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(MyWorkPhoneImagesActivity.this, activity);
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
     * Finds the view on every call since findID never binds rel_ad_layout.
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

            // Only when this flag is true does the request carry the "npa" extras; otherwise a
            // plain request is built.
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder()
                        .build();
            }

            // Every call replaces the AdView in ad_layout.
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
            // Failures while building or attaching the banner are printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Produces an anchored adaptive banner size for the current orientation, as wide as the screen
     * in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density, then truncated: 720 px at density 2.0 gives 360 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; BackScreen calls finish again and sets
        // the transition.
        super.onBackPressed();
        BackScreen();
    }
    private void BackScreen() {
        finish();
        // Zero for both enter and exit animations means no transition is played.
        overridePendingTransition(0,0);
    }
}
