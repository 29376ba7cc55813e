/*
 * Lists the audio files in the app's audio folder on the removable SD card, newest first, in a
 * three-column grid, and shows a banner ad when the consent flags allow. onCreate resolves the
 * card path and creates the folders, then findID points the static destination at the audio
 * folder. Each onResume clears the path list, rescans destination, and either rebuilds the adapter
 * or shows the no-data view. It then runs the ad consent decision, which here loads only an
 * adaptive banner. Back finishes the activity.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.HashMap;
import java.util.Map;

public class MyWorkSdAudioActivity extends AppCompatActivity {
    public MyWorkSdAudioActivity myWorkSdAudioActivity;

    public Activity activity;

    /**
     * Static, so it holds whatever findID last assigned; getFromSdcard reads it with no null
     * check, so findID must run before the first onResume.
     */
    static File destination;

    RecyclerView rv_mywork;
    MyWorkAudiosAdapter myWorkAudiosAdapter;
    /**
     * Filled by getFromSdcard and handed to the adapter; onResume clears it first because
     * getFromSdcard only appends.
     */
    ArrayList<String> array_string_mywork = new ArrayList<>();
    AdRequest   banner_adRequest;
    RelativeLayout  rel_ad_layout;
    static String appName;
    File[] listFile;
    File mediaStorageDir, mediaStorageDir_aud;
    boolean isPresent;
    RelativeLayout rltv_nodata;
    TextView txt_title;
    /**
     * Path returned by isRemovableSDCardAvailable; null when there is no second external files
     * directory.
     */
    public static String Sdcard_aval;
    Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywork_images);
        // A fresh VmPolicy.Builder has no detections enabled, so this replaces the process-wide VM
        // policy with one that checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        createFolder();
        findID();
        // Self-reference, set after findID, so it is assigned only once the views exist.
        myWorkSdAudioActivity=this;
        resources = getResources();
        appName = resources.getString(R.string.app_name);
    }

    private void createFolder() {
        Sdcard_aval = isRemovableSDCardAvailable();
        // mkdir creates one level only, so the app folder is made before the audio subfolder
        // inside it; the mkdir results are not checked.
        mediaStorageDir = new File(Sdcard_aval + "/" + getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        mediaStorageDir_aud = new File(mediaStorageDir + "/" + getString(R.string.folder_audio));
        if (!mediaStorageDir_aud.exists()) {
            mediaStorageDir_aud.mkdir();
        }
    }

    /**
     * Returns the absolute path of the second entry from getExternalFilesDirs(null), or null below
     * KitKat, when only one entry exists, or when the second is null.
     */
    public String isRemovableSDCardAvailable() {
        final String SECONDARY_STORAGE = System.getenv("SECONDARY_STORAGE");
        final String EXTERNAL_STORAGE_DOCOMO = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        final String EXTERNAL_SDCARD_STORAGE = System.getenv("EXTERNAL_SDCARD_STORAGE");
        final String EXTERNAL_SD_STORAGE = System.getenv("EXTERNAL_SD_STORAGE");
        final String EXTERNAL_STORAGE = System.getenv("EXTERNAL_STORAGE");
        Map map = new HashMap();
        map.put(0, SECONDARY_STORAGE);
        map.put(1, EXTERNAL_STORAGE_DOCOMO);
        map.put(2, EXTERNAL_SDCARD_STORAGE);
        map.put(3, EXTERNAL_SD_STORAGE);
        map.put(4, EXTERNAL_STORAGE);
        File[] file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = getExternalFilesDirs(null);
        }

        // The second external files dir, when present, lies on the removable card
        String SDCARD_STORAGE = null;
        // The loop runs map.size() times, which is five, but tests the same file[1] each time, so
        // the result equals a single check.
        for (int i = 0, mItemCount = map.size(); i < mItemCount; i++) {
            if (file != null && file.length > 1 && file[1] != null) {
                SDCARD_STORAGE = file[1].getAbsolutePath();
            }
        }
        return SDCARD_STORAGE;
    }

    private void findID() {
        txt_title=findViewById(R.id.txt_title);
        // The image-list layout is reused, so the title is set here to mark the audio list.
        txt_title.setText("Audios");
        rv_mywork = findViewById(R.id.rv_data);
        // Three columns; setHasFixedSize tells the RecyclerView that its own size does not change
        // with the adapter content.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(gridLayoutManager);
        // destination is copied from mediaStorageDir_aud, so createFolder has to run before findID
        // in onCreate.
        destination = mediaStorageDir_aud;
        rltv_nodata = findViewById(R.id.rltv_nodata);
    }

    public void getFromSdcard() {
        if (destination.exists()) {
            if (destination.isDirectory()) {
                listFile = destination.listFiles();
                // Sorting is skipped for zero or one entry; listFiles returns null when the
                // directory cannot be read, and then nothing is added.
                if (listFile != null && listFile.length > 1) {
                    // Newest files first
                    Arrays.sort(listFile, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            long t1 = f1.lastModified();
                            long t2 = f2.lastModified();
                            // Sorts by modification time, descending: with t1=200 and t2=100 it
                            // returns -1, so f1 (the newer) comes first; equal times return 0.
                            if (t2 < t1) {
                                return -1;
                            } else if (t1 < t2) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
                if (listFile != null) {
                    for (int i = 0; i < listFile.length; i++) {
                        // Only regular files are listed; subfolders are skipped.
                        if (listFile[i].isFile()) {
                            array_string_mywork.add(listFile[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onResume() {
        try {
            super.onResume();
            array_string_mywork.clear();
            getFromSdcard();
            // A new adapter is built on every resume, so files added or deleted meanwhile appear;
            // an empty list shows rltv_nodata and detaches the adapter.
            if (array_string_mywork.size() > 0) {
                rltv_nodata.setVisibility(View.GONE);
                myWorkAudiosAdapter = new MyWorkAudiosAdapter(MyWorkSdAudioActivity.this, array_string_mywork);
                rv_mywork.setAdapter(myWorkAudiosAdapter);
            } else {
                rltv_nodata.setVisibility(View.VISIBLE);
                rv_mywork.setAdapter(null);
            }

            activity=this;
            runOnUiThread(new Runnable() {
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }
    /**
     * The banner loads only when ads are not removed, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is set, and EEA users also need ADS_CONSENT_SET; otherwise
     * ad_layout is hidden or DoConsentProcess starts.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    }else {
                        eu_consent_Class.DoConsentProcess(MyWorkSdAudioActivity.this,activity);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                    } else {
                        Hide_Ad_Layout();
                    }
                }
            }else{
                Hide_Ad_Layout();
            }
        }else{
            Hide_Ad_Layout();
        }
    }
    private void Hide_Ad_Layout() {
        rel_ad_layout=findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    /**
     * Only a banner is loaded here, sized by getAdSize; removeAllViews keeps a single AdView in
     * ad_layout across resumes.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }
            AdView adView = new AdView(this);
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Width in dp, cast down: 720 px at density 2.0 gives 360.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        // Finishes without a transition animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
