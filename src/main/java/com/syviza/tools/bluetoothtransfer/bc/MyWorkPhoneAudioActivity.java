/*
 * Shows the files in a fixed audio folder as a three-column grid, newest first. findID picks the
 * folder: the app-name/audio folder on external storage when it is mounted (created if missing),
 * otherwise a private app directory. On every onResume the list is cleared, the folder is
 * rescanned, and either a fresh adapter or the empty-state view is shown. It then runs the same
 * consent check as the hub screen, but loads only an adaptive banner. Back closes the screen
 * without animation.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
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
import com.syviza.tools.bluetoothtransfer.bc.adapter.MyWorkAudiosAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyWorkPhoneAudioActivity extends AppCompatActivity {
    /**
     * Self-reference assigned in onCreate.
     */
    public MyWorkPhoneAudioActivity myWorkPhoneAudioActivity;
    ArrayList<String> array_string_mywork = new ArrayList<>();
    RecyclerView rv_mywork;
    MyWorkAudiosAdapter myWorkAudiosAdapter;
    RelativeLayout rltv_nodata;
    TextView txt_title;
    boolean isPresent;
    Resources resources;
    /**
     * Static, so it is shared by all instances and overwritten from the app_name string on each
     * onCreate.
     */
    static String appName;
    File[] listFile;
    public Activity activity;
/**
 * Static folder chosen by findID. getFromSdcard depends on findID having run first in onCreate.
 */
static  File destination;
    // Banner
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywork_images);
        // An empty builder produces a VM policy with no detections, and it replaces the
        // process-wide policy for every activity.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        findID();
        myWorkPhoneAudioActivity = this;
        resources = getResources();
        appName = resources.getString(R.string.app_name);
    }

    private void findID() {
        txt_title = findViewById(R.id.txt_title);
        // The layout is shared with the images list, so the title is set in code.
        txt_title.setText("Audios");
        rv_mywork = findViewById(R.id.rv_data);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MyWorkPhoneAudioActivity.this, 3);
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(gridLayoutManager);

        // Only the exact MEDIA_MOUNTED state counts; read-only or missing storage falls back to
        // the private directory.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)+ "/"+ getString(R.string.folder_audio));
            if (!destination.exists()) {
                // The mkdirs result is not checked. If creation fails, the exists() test in
                // getFromSdcard leaves the list empty.
                destination.mkdirs();
            }
        } else {
            // getDir creates the directory if needed, under an "app_" prefix inside app storage.
            // No audio subfolder is used in this case.
            destination = getDir(getString(R.string.app_name), MODE_PRIVATE);
        }
        rltv_nodata = findViewById(R.id.rltv_nodata);
    }

    public void getFromSdcard() {

        if (destination.exists() && destination.isDirectory()) {
            listFile = destination.listFiles();
            // listFiles returns null on an I/O error. Sorting is skipped for zero or one entry,
            // where order cannot change.
            if (listFile != null && listFile.length > 1) {
                // Newest files first
                Arrays.sort(listFile, new Comparator<File>() {
                    public int compare(File o1, File o2) {

                        long t1 = o1.lastModified();
                        long t2 = o2.lastModified();
                        // Gives a descending order without subtracting longs. Example: t1 = 200,
                        // t2 = 100 returns -1, so the newer o1 comes first.
                        return (t2 < t1) ? -1 : (t2 == t1) ? 0 : 1;

                    }
                });
            }

            for (int i = 0; listFile != null && i < listFile.length; i++) {
                // Subdirectories are skipped; only regular files are listed, as absolute paths.
                if (listFile[i].isFile()) {
                    array_string_mywork.add(listFile[i].getAbsolutePath());

                }
            }
        }

    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Clearing before the rescan keeps entries from doubling each time the user returns to
            // this screen.
            array_string_mywork.clear();
            getFromSdcard();
            if (array_string_mywork.size() > 0) {
                rltv_nodata.setVisibility(View.GONE);
                myWorkAudiosAdapter = new MyWorkAudiosAdapter(MyWorkPhoneAudioActivity.this, array_string_mywork);
                rv_mywork.setAdapter(myWorkAudiosAdapter);
            } else {
                rltv_nodata.setVisibility(View.VISIBLE);
                // A null adapter clears the rows left over from a previous resume when the folder
                // has become empty.
                rv_mywork.setAdapter(null);
            }
            activity = MyWorkPhoneAudioActivity.this;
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
     * Same decision chain as the hub screen, but LoadAd here builds only a banner.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(MyWorkPhoneAudioActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                            LoadAd();
                        else
                            Hide_Ad_Layout();
                    } else
                        eu_consent_Class.DoConsentProcess(MyWorkPhoneAudioActivity.this, activity);
                } else if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                    LoadAd();
                else
                    Hide_Ad_Layout();
            } else
                Hide_Ad_Layout();
        } else
            Hide_Ad_Layout();

    }

    //Hide the ad container
    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }


    //Load Admob_Ad
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");


            // Request non-personalized ads if so chosen
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();

            }

            // BANNER
            AdView adView = new AdView(this);
            // Uses the adaptive size from getAdSize, so the banner fits the current screen width.
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, rel);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a 720 px wide screen at density 2.0 gives 360 dp as the adaptive banner width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; BackScreen calls finish again and turns off
        // the exit animation.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

}
