/*
 * Shows the regular files in an app-named images folder on the removable storage volume, newest
 * first, as a three-column grid with a banner ad area below. onCreate resolves the volume, creates
 * the folder chain and stores the images folder in the static destination. Every onResume clears
 * and refills the path list via getFromSdcard, then attaches a new MyworkImagesAdapter or reveals
 * the no-data layout. The same resume then decides whether to load a banner, start the consent
 * flow or hide the ad container. Back navigation closes the activity with no transition animation.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MyWorkSdImagesActivity extends AppCompatActivity {
    File mediaStorageDir;
    TextView txt_title;
    RelativeLayout rltv_nodata;
    /**
     * Paths handed to MyworkImagesAdapter; it is appended to by getFromSdcard and must be cleared
     * before each refill.
     */
    ArrayList<String> array_string_mywork = new ArrayList<>();
    RecyclerView rv_mywork;
    MyworkImagesAdapter myworkImagesAdapter;
    boolean isPresent;
    Resources resources;
    static String appName;
    /**
     * Class-level, so it is shared by all instances of this activity and holds the images folder
     * of the latest one created.
     */
    static File destination;
    File[] listFile;
    File mediaStorageDir_img;
    /**
     * Removable volume path from isRemovableSDCardAvailable, possibly null; it is the root that
     * createFolder builds on.
     */
    public static String Sdcard_aval;
    public Activity activity;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;

    public MyWorkSdImagesActivity myWorkSdImagesActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywork_images);
        // Installs a VM policy with no detections, clearing any process-wide VM StrictMode checks
        // set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // createFolder must precede findID, because findID copies mediaStorageDir_img into
        // destination, which getFromSdcard later reads.
        createFolder();
        findID();
        myWorkSdImagesActivity = this;

        resources = getResources();
        appName = resources.getString(R.string.app_name);

    }

    /**
     * Creates volume/app_name/folder_img parent first, since mkdir makes just one level; a failed
     * mkdir is ignored here and later appears as an empty grid.
     */
    private void createFolder() {
        Sdcard_aval = isRemovableSDCardAvailable();
        mediaStorageDir = new File(Sdcard_aval + "/" + getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        mediaStorageDir_img = new File(mediaStorageDir + "/" + getString(R.string.folder_img));
        if (!mediaStorageDir_img.exists()) {
            mediaStorageDir_img.mkdir();
        }
    }

    /**
     * Yields the absolute path of the second entry of getExternalFilesDirs(null), or null when
     * that entry is absent or null or the release predates KitKat. pathMap's contents are never
     * read; its size only sets the loop to run five identical assignments.
     */
    public String isRemovableSDCardAvailable() {

        File[] externalFilesDirs = null;
        String sdPath = null;
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        String extDocomo = System.getenv("EXTERNAL_STORAGE_DOCOMO");  // Docomo devices
        String extSDCard = System.getenv("EXTERNAL_SDCARD_STORAGE");
        String extSDCard1 = System.getenv("EXTERNAL_SD_STORAGE");
        String extStorage = System.getenv("EXTERNAL_STORAGE");

        Map<Integer, String> pathMap = new HashMap<>();
        pathMap.put(0, secondaryStorage);
        pathMap.put(1, extDocomo);
        pathMap.put(2, extSDCard);
        pathMap.put(3, extSDCard1);
        pathMap.put(4, extStorage);


        // Below API 19 getExternalFilesDirs is unavailable, so externalFilesDirs stays null and
        // the result is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            externalFilesDirs = this.getExternalFilesDirs(null);
        }
        // the second external files dir, if present, lies on the removable sdcard
        for (int i = 0, il = pathMap.size(); i < il; i++) {
            if (externalFilesDirs != null && externalFilesDirs.length > 1 && externalFilesDirs[1] != null) {
                sdPath = externalFilesDirs[1].getAbsolutePath();
            } else {
                sdPath = null;
            }
        }
        return sdPath;
    }


    private void findID() {
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText("Images");

        rv_mywork = findViewById(R.id.rv_data);

        // Three columns; a fixed size lets RecyclerView skip relayout of itself when adapter
        // content changes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MyWorkSdImagesActivity.this, 3);
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(gridLayoutManager);

        destination = mediaStorageDir_img;

        rltv_nodata = findViewById(R.id.rltv_nodata);
    }

    /**
     * Adds the absolute path of each regular file directly in destination, ignoring
     * subdirectories. When the folder is missing or listFiles returns null, nothing is added.
     */
    public void getFromSdcard() {
        if (destination.exists() && destination.isDirectory()) {
            listFile = destination.listFiles();
            if (listFile != null && listFile.length > 1) {
                // newest files first
                Collections.sort(Arrays.asList(listFile), new Comparator<File>() {
                    public int compare(File o1, File o2) {

                        if (o1.lastModified() > o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() < o2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }

                });
            }

            for (int i = 0; listFile != null && i < listFile.length; i++) {
                if (listFile[i].isFile()) {
                    array_string_mywork.add(listFile[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Refills the list on each resume so the grid reflects files added or removed elsewhere,
     * creating a fresh adapter every time.
     */
    @Override
    public void onResume() {
        try {

            super.onResume();
            array_string_mywork.clear();

            getFromSdcard();

            if (array_string_mywork.size() > 0) {
                rltv_nodata.setVisibility(View.GONE);

                myworkImagesAdapter = new MyworkImagesAdapter(MyWorkSdImagesActivity.this, array_string_mywork);

                rv_mywork.setAdapter(myworkImagesAdapter);
            } else {
                rltv_nodata.setVisibility(View.VISIBLE);
                // Clearing the adapter stops a previous resume's items from lingering behind the
                // no-data layout.
                rv_mywork.setAdapter(null);
            }

            // Assigned before AdMobConsent because DoConsentProcess is passed this
            // reference.
            activity=this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            // Exceptions from the refill or view calls are caught and their text dropped, which
            // also skips the ad check for that resume.
            e.toString();
        }
    }

    /**
     * Loads a banner only when ads are not removed, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is set; an EEA_USER additionally needs ADS_CONSENT_SET,
     * otherwise DoConsentProcess runs. All remaining cases hide the ad container, with unset flags
     * read as false.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(MyWorkSdImagesActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        }else{
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(MyWorkSdImagesActivity.this, activity);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                    }else{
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

    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {
            // Passing npa as 1 through the AdMob extras requests non-personalized ads.
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }

            AdView adView = new AdView(MyWorkSdImagesActivity.this);
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams adParams = new
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clears prior banners so each resume leaves exactly one ad view in the container.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, adParams);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Computes the banner width in dp as pixels divided by density, truncated: 720 px at density
     * 2.0 gives 360, and 1440 at 3.5 gives 411.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * After default back handling, finish plus overridePendingTransition(0, 0) closes the screen
     * without an exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();

    }

    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
}
