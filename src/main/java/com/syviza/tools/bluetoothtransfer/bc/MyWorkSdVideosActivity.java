/*
 * Lists the files in the app's video folder on the chosen storage volume as a three-column grid,
 * newest first, and manages a banner ad under it. onCreate resolves and creates the folder with
 * createFolder, then findID wires the views and copies that folder into the static destination.
 * Each onResume clears the path list, rescans the folder with getFromSdcard, and either attaches a
 * fresh adapter or shows the no-data layout. The same resume runs a consent check that hides the
 * ad layout, starts the consent process, or builds an adaptive banner sized to the screen width.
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
import com.syviza.tools.bluetoothtransfer.bc.adapter.MyworkVideosAdapter;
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

public class MyWorkSdVideosActivity extends AppCompatActivity {
    RecyclerView rv_mywork;
    /**
     * Absolute paths shown in the grid. getFromSdcard only appends to it, so onResume clears it
     * before each rescan.
     */
    ArrayList<String> array_string_mywork=new ArrayList<>();
    MyworkVideosAdapter myworkVideosAdapter;
    public MyWorkSdVideosActivity myWorkSdVideosActivity;
    public Activity activity;
    /**
     * Static, so every instance of this screen shares it. findID sets it to the video folder and
     * getFromSdcard reads it.
     */
    static File destination;
    Resources resources;
    static String appName;
    TextView txt_title;
    /**
     * listFile holds the last listing of destination, after getFromSdcard has sorted it.
     */
    File mediaStorageDir, mediaStorageDir_vid, listFile[];
    RelativeLayout rltv_nodata;
    /**
     * Public static result of isRemovableSDCardAvailable. It is null when no second external files
     * directory exists.
     */
    public static String Sdcard_aval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywork_images);

        // A builder with no detect calls yields a VM policy with no checks enabled, and it
        // replaces whatever VM policy the process had.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Must run before findID, because findID copies mediaStorageDir_vid into the static
        // destination.
        createFolder();

        findID ();

        myWorkSdVideosActivity = this;
        resources = this.getResources();
        // appName is static, so the value from the latest onCreate is the one every instance sees.
        appName = resources.getString(R.string.app_name);
    }

    /**
     * mkdir makes one level at a time, so the app folder is made before the video folder inside
     * it. If either mkdir fails, destination does not exist, getFromSdcard adds nothing, and
     * onResume shows the no-data layout.
     */
    private void createFolder() {
        Sdcard_aval=isRemovableSDCardAvailable();

        mediaStorageDir = new File(Sdcard_aval + "/" + getString(R.string.app_name));
        if(!mediaStorageDir.exists()){
            mediaStorageDir.mkdir();
        }

        mediaStorageDir_vid = new File(mediaStorageDir + "/" + getString(R.string.folder_video));
        if(!mediaStorageDir_vid.exists()){
            mediaStorageDir_vid.mkdir();
        }
    }

    /**
     * getExternalFilesDirs lists primary storage first and any secondary volumes after it. Each
     * pass of the loop makes the same check, so the result is the absolute path of the second
     * entry when there are at least two non-null entries, and null otherwise.
     */
    public String isRemovableSDCardAvailable() {
        final String SECONDARY_STORAGE = System.getenv("SECONDARY_STORAGE");
        final String EXTERNAL_STORAGE_DOCOMO = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        final String EXTERNAL_SDCARD_STORAGE = System.getenv("EXTERNAL_SDCARD_STORAGE");
        final String EXTERNAL_SD_STORAGE = System.getenv("EXTERNAL_SD_STORAGE");
        final String EXTERNAL_STORAGE = System.getenv("EXTERNAL_STORAGE");

        Map<Integer, String> possibleSdCard = new HashMap<Integer, String>();
        possibleSdCard.put(0, SECONDARY_STORAGE);
        possibleSdCard.put(1, EXTERNAL_STORAGE_DOCOMO);
        possibleSdCard.put(2, EXTERNAL_SDCARD_STORAGE);
        possibleSdCard.put(3, EXTERNAL_SD_STORAGE);
        possibleSdCard.put(4, EXTERNAL_STORAGE);

        File[] storageDirs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            storageDirs = getExternalFilesDirs(null);
        }

        String path = null;
        for (int j = 0; j < possibleSdCard.size(); j++) {
            if (storageDirs != null) {
                if (storageDirs.length > 1) {
                    if (storageDirs[1] != null) {
                        path = storageDirs[1].getAbsolutePath();
                    }
                }
            }
        }
        return path;
    }

    private void findID () {
        txt_title = findViewById (R.id.txt_title);
        txt_title.setText ("Videos");

        rv_mywork = findViewById (R.id.rv_data);
        // Three columns. setHasFixedSize tells the RecyclerView that adapter changes do not alter
        // its own size.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(gridLayoutManager);

        destination= mediaStorageDir_vid;

        rltv_nodata = findViewById (R.id.rltv_nodata);
    }

    /**
     * Appends the path of each regular file in destination and skips subdirectories. A missing
     * folder or a non-directory adds nothing, and so does a null result from listFiles, which it
     * returns on an I/O error.
     */
    public void getFromSdcard() {
        if(destination.exists()){
            if(destination.isDirectory()) {
                listFile = destination.listFiles();

                // Sort, newest first
                if(listFile!=null && listFile.length>1) {
                    Arrays.sort(listFile, new Comparator<File>()
                    {
                        public int compare(File f1, File f2)
                        {
                            long t1 = f1.lastModified();
                            long t2 = f2.lastModified();
                            // Later lastModified sorts first. For example, t1=200 and t2=100 give
                            // -1, so f1 comes before f2. Equal times give 0.
                            return ((t2 <t1)?-1: ((t1 < t2 )?1 : 0));
                        } });
                }

                if (listFile == null) {
                    return;
                }

                for (int i = 0; i < listFile.length; i++) {

                    if (listFile[i].isFile()) {
                        array_string_mywork.add (listFile[i].getAbsolutePath());
                    }

                }

            }

        }
    }

    @Override
    public void onResume()
    {
        try {
            super.onResume();
            array_string_mywork.clear();
            getFromSdcard();
            // A new adapter is attached on each resume that finds files. With no files, the
            // no-data layout is shown and the earlier adapter and its rows are removed.
            if (array_string_mywork.size() > 0) {
                rltv_nodata.setVisibility(View.GONE);
                myworkVideosAdapter = new MyworkVideosAdapter(MyWorkSdVideosActivity.this, array_string_mywork);
                rv_mywork.setAdapter(myworkVideosAdapter);
            } else {
                rltv_nodata.setVisibility(View.VISIBLE);
                rv_mywork.setAdapter(null);
            }

            //------------------ Show Ads if its needed ------
            activity = MyWorkSdVideosActivity.this;
            // onResume already runs on the main thread, so runOnUiThread executes the Runnable at
            // once instead of queuing it.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    AdMobConsent();
                }
            });
            //------------------ Show Ads if its needed ------
        }
        catch(Exception e){
            e.toString();
        }
    }

    //---------------- Check for Admob Consent ----------------------
    private void AdMobConsent()
    {
        // REMOVE_ADS or no connection hides the ad layout. An EEA user whose consent is not yet
        // set goes to the consent process. In every other case the banner loads only when
        // GOOGLE_PLAY_STORE_USERS_ONLY is true. For example, a non-EEA user who is online, with
        // that flag false, gets the layout hidden.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if (eu_consent_Class.isOnline(MyWorkSdVideosActivity.this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER",false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false))
                    {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false))
                        {
                            LoadAd ();
                        }
                        else
                        {
                            Hide_Ad_Layout ();
                        }
                    }
                    else
                    {
                        // Both arguments are this activity, because onResume assigned activity
                        // just before this runs.
                        eu_consent_Class.DoConsentProcess(MyWorkSdVideosActivity.this, activity);
                    }
                }
                else
                {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                    {
                        LoadAd ();
                    }
                    else
                    {
                        Hide_Ad_Layout ();
                    }
                }
            }
            else
            {
                Hide_Ad_Layout ();
            }
        }
        else
        {
            Hide_Ad_Layout ();
        }
    }

    /**
     * Hiding the layout leaves any AdView added earlier inside it, but that AdView is no longer
     * visible.
     */
    private void Hide_Ad_Layout() {
        rel_ad_layout=findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    //---------------- Check for Admob Consent ----------------------

    //----------------- Show Ads ---------------------
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    private void LoadAd()
    {
        try {
            Bundle extras = new Bundle();
            // The "npa"="1" extra asks for non-personalized ads. It is attached only when
            // SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }

            AdView mAdView = new AdView(MyWorkSdVideosActivity.this);
            mAdView.setAdSize(getAdSize());
            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);

            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // onResume reaches this on every resume, and each call replaces the AdView in
            // ad_layout.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, adParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdSize getAdSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The banner width is given in dp, so pixels are divided by density and the result is
        // truncated. For example, 1080 px at density 2.75 gives 392.7, which becomes 392.
        int adWidth = (int)(widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MyWorkSdVideosActivity.this, adWidth);
    }
    //----------------- Show Ads ---------------------

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. BackScreen then calls finish again and
        // removes the exit animation.
        super.onBackPressed();

        BackScreen ();
    }

    /**
     * Closes this screen without a transition animation.
     */
    private void BackScreen () {

        // Passing 0 for both animations makes the screen close with no transition.
        MyWorkSdVideosActivity.this.finish();
        MyWorkSdVideosActivity.this.overridePendingTransition(0, 0);
    }
}
