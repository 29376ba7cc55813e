/*
 * Scans folders that hold device images, shows the image files it finds in a three-column grid,
 * and copies the ones the user selects into the app's image folder before closing. onCreate
 * prepares the folders and the progress dialog, then starts ShiftDataTask, which runs getFilePaths
 * on a background thread and attaches the adapter only when the scan ends. All scanned items live
 * in HomeActivity.imageDataArrayList and the selected ones in HomeActivity.imageDataArrayList2.
 * The select-all toggle, showSelectButton and copyTask all read or rewrite these shared lists. The
 * static counterFab shows the selected count, and each onResume runs an ad consent chain that
 * either loads ads or hides the ad container.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andremion.counterfab.CounterFab;
import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.adapter.ImagesAdapterOther;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

public class ImageScanActivityOther extends AppCompatActivity {
    /**
     * Holds the paths returned by the latest scan; ShiftDataTask assigns it from its background
     * thread.
     */
    public static ArrayList<String> stringArrayList = new ArrayList<>();
    /**
     * Stays null until ShiftDataTask.onPostExecute runs, which is why the select-all handler
     * checks it first.
     */
    public ImagesAdapterOther imagesAdapter;
    /**
     * Static so the static showSelectButton can reach it; it points at the button of the most
     * recently created instance.
     */
    static CounterFab counterFab;
    RecyclerView rv_images;
    /**
     * Set by createFolder; dir_images is where copyTask writes the copies.
     */
    File dir_app, dir_images;
    ImageView img_selectall;
    boolean isPresent;
    Dialog dialog;
    AdRequest interstitial_adRequest, banner_adRequest;
    InterstitialAd admob_interstitial;
    RelativeLayout rel_ad_layout;
    /**
     * Next id handed to a scanned ImageData, so ids run 0, 1, 2… in scan order for this instance.
     */
    int count = 0;
    /**
     * Set in onResume and passed to the consent process as its activity argument.
     */
    public static Activity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scan);

        rv_images = findViewById(R.id.rv_images);
        GridLayoutManager  gridLayoutManager= new GridLayoutManager(this,3);
        rv_images.setHasFixedSize(true);
        rv_images.setLayoutManager(gridLayoutManager);
        img_selectall = findViewById(R.id.img_selectall);

        // Runs before any copy can start, so dir_images is set by the time copyTask uses it.
        createFolder();

        counterFab = findViewById(R.id.fab);
        counterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ImageScanActivityOther.this);
                // With setCancelable(false), the dialog closes only through Ok, which starts the
                // copy, or Cancel.
                dialogBuilder.setMessage("Share Via Bluetooth").setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new copyTask().execute();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = dialogBuilder.create();
                alert.show();
            }
        });

        // Full-screen, transparent, untitled progress dialog; copyTask shows it for the whole copy
        // and dismisses it just before finishing.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_process);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The scan runs off the main thread, and the grid stays empty until the adapter is
        // attached at the end of the task.
        new ShiftDataTask().execute();

        //Set Select All
        img_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter exists once the scan has finished; until then the list is still being filled.
                if (imagesAdapter == null) return;
                // The selection list is rebuilt on every tap, so after selecting it holds exactly
                // the full list once, with no duplicates from earlier taps.
                HomeActivity.imageDataArrayList2.clear();
                // The toggle state lives in the view's tag, compared case-insensitively; any tag
                // other than "notselect" is handled as the selected state and switches back to
                // "notselect".
                if (img_selectall.getTag().toString().equalsIgnoreCase("notselect")) {
                    img_selectall.setTag("select");
                    img_selectall.setImageResource(R.drawable.fic_checkbox_select);
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(true);
                        HomeActivity.imageDataArrayList2.add(HomeActivity.imageDataArrayList.get(i));
                    }
                    imagesAdapter.notifyDataSetChanged();

                    // The counter is refreshed after a delay, 1000 ms after selecting all and 100
                    // ms after clearing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectButton();
                        }
                    },1000);
                } else {
                    img_selectall.setTag("notselect");
                    img_selectall.setImageResource(R.drawable.fic_checkbox_notselect);
                    HomeActivity.imageDataArrayList2.clear();
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(false);
                    }
                    imagesAdapter.notifyDataSetChanged();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectButton();
                        }
                    },100);
                }
            }
        });
    }

    /**
     * With mounted external storage it uses <storage root>/<app_name>/<folder_img>, creating each
     * level when absent. Otherwise it falls back to two private directories from getDir, where the
     * image folder sits beside the app folder rather than inside it.
     */
    private void createFolder() {
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            dir_app = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!dir_app.exists())
                dir_app.mkdirs();

            dir_images = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_img));
            if (!dir_images.exists())
                dir_images.mkdirs();

        } else {
            dir_app = getDir(getString(R.string.app_name), MODE_PRIVATE);
            dir_images = getDir(getString(R.string.folder_img), MODE_PRIVATE);
        }
    }

    /**
     * Returns without creating the destination when the source is missing. An existing destination
     * is truncated and overwritten by FileOutputStream, and I/O errors propagate to the caller.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            if (destination != null && source != null) {
                // A single transferFrom call starting at position 0 asks for all source.size()
                // bytes.
                destination.transferFrom(source, 0, source.size());
            }
        } finally {
            // Both channels are closed in finally, so a failed transfer still releases the files.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }

    }

    /**
     * The count always equals the selected list's size; at zero the button is hidden but its count
     * is still set to 0.
     */
    public static void showSelectButton() {
        Log.e("imgsize",HomeActivity.imageDataArrayList2.size()+"");
        if(HomeActivity.imageDataArrayList2.size()>0)
        {
            counterFab.setVisibility(View.VISIBLE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        }
        else
        {
            counterFab.setVisibility(View.GONE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        }
    }

    /**
     * Queries the DATA column of MediaStore images, reduces each path to its parent directory and
     * keeps those in a sorted set, which removes duplicates. It then lists each directory's
     * entries and keeps names containing one of the image extensions as a substring. Each match is
     * returned as a path and also appended to the shared HomeActivity.imageDataArrayList.
     */
    public ArrayList<String> getFilePaths() {
        Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Images.ImageColumns.DATA};

        SortedSet<String> dirList = new TreeSet<>();
        ArrayList<String> paths = new ArrayList<>();

        String[] directories = null;
        if (u != null) {
            // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
            Cursor c = managedQuery(u, projection, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // This extra directory is added only when the query returned at least one row.
                    dirList.add("storage/sdcard1");
                    do {
                        String tempDir = c.getString(0);
                        // Strips the file name: "/a/b/c.jpg" becomes "/a/b".
                        tempDir = tempDir.substring(0, tempDir.lastIndexOf("/"));
                        try {
                            // Directories under the primary emulated storage are skipped, e.g.
                            // "/storage/emulated/0/DCIM/Camera".
                            if (tempDir.contains("storage/emulated/0"))
                                continue;
                            dirList.add(tempDir);
                        } catch (Exception ignored) {
                        }
                    } while (c.moveToNext());

                    // The array is built only when the cursor had rows. Otherwise dirList stays
                    // empty, so the loop below never indexes the null array.
                    directories = new String[dirList.size()];
                    dirList.toArray(directories);
                }
            }
        }

        for (int i = 0; i < dirList.size(); i++) {
            File imageDir = new File(directories[i]);
            File[] imageList = imageDir.listFiles();
            // listFiles returns null for a path that is not a readable directory, so such entries
            // are passed over.
            if (imageList == null)
                continue;
            for (File imagePath : imageList) {
                try {

                    if (imagePath.isDirectory()) {
                        imageList = imagePath.listFiles();
                    }

                    if (imagePath.getName().contains(".jpg") || imagePath.getName().contains(".JPG")
                            || imagePath.getName().contains(".jpeg") || imagePath.getName().contains(".JPEG")
                            || imagePath.getName().contains(".png") || imagePath.getName().contains(".PNG")
                            || imagePath.getName().contains(".gif") || imagePath.getName().contains(".GIF")
                            || imagePath.getName().contains(".bmp") || imagePath.getName().contains(".BMP")) {

                        String path = imagePath.getAbsolutePath();
                        paths.add(path);


                        // With count at 5, this image gets id 5 and the next match gets 6.
                        ImageData imageData = new ImageData();
                        imageData.setId(count);
                        imageData.setPath(path);
                        imageData.setSelect(false);
                        HomeActivity.imageDataArrayList.add(imageData);
                        count++;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return paths;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Stored before the consent chain runs, because DoConsentProcess receives it.
            activity=this;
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
     * REMOVE_ADS or being offline hides the ad layout. An EEA user whose consent is not yet set
     * goes to the consent process, and the layout is left as it is. In every other case ads load
     * only when GOOGLE_PLAY_STORE_USERS_ONLY is true. All flags default to false, so an online
     * device with nothing saved takes the non-EEA branch and hides the layout.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();

                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this, activity);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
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

    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Builds the banner and interstitial requests, adding the "npa" = "1" extra when
     * SHOW_NON_PERSONALIZE_ADS is set. It puts a new banner into ad_layout and preloads an
     * interstitial whose close finishes the activity. Any exception is logged and the screen
     * carries on without ads.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(getAdSize());
            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clears the container first so that repeated onResume calls replace the banner
            // instead of stacking banners.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, adParams);

            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Converts the screen width to density-independent units for the adaptive banner, e.g. 1080 px
     * at density 3.0 gives 360.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private class ShiftDataTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {

            // Runs on the background thread, so the shared image list is filled off the main
            // thread.
            stringArrayList = getFilePaths();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The adapter gets the shared full list itself, so select-all changes to its items
            // show up after notifyDataSetChanged.
            imagesAdapter = new ImagesAdapterOther(ImageScanActivityOther.this, HomeActivity.imageDataArrayList);
            rv_images.setAdapter(imagesAdapter);
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(ImageScanActivityOther.this, "Started..", Toast.LENGTH_SHORT).show();
            // Both shared lists are emptied before the scan fills them, so a rescan lists each file once.
            HomeActivity.imageDataArrayList.clear();
            HomeActivity.imageDataArrayList2.clear();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Toast.makeText(ImageScanActivityOther.this, "progress..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies each selected file into dir_images under its own name, so two selected files with the
     * same name end up as one file, the later one in list order. An IOException is logged for that
     * file and the loop moves on.
     */
    private class copyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            ArrayList<ImageData> itemList = HomeActivity.imageDataArrayList2;
            for (int i = 0; i < itemList.size(); i++) {
                String fileName = new File(itemList.get(i).getPath()).getName();


                try {
                    copyFile(new File(itemList.get(i).getPath()), new File(dir_images + "/" + fileName));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The activity closes once the loop ends, whether or not every file copied.
            dialog.dismiss();
            finish();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background copy starts.
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the shared lists are then cleared so the next
        // screen starts with no scanned or selected items.
        super.onBackPressed();
        // Both shared lists are cleared on leaving.
        HomeActivity.imageDataArrayList2.clear();
        HomeActivity.imageDataArrayList.clear();
        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        BackScreen();
    }

    /**
     * Shows the interstitial when it has loaded, and its close listener then finishes the
     * activity; otherwise the activity finishes at once.
     */
    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }

    }

    private void BackScreen() {
        finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }
}
