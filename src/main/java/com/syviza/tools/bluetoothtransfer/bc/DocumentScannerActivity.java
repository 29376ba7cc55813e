/*
 * Scans the folders that hold indexed images for document files, shows them in a grid, and copies
 * the ones the user picks into the app's documents folder. Creation prepares the storage folders
 * and a progress dialog, then ShiftDataTask runs getFilePaths off the main thread to fill
 * HomeActivity.imageDataArrayList before the grid adapter is attached. Selections are kept in
 * HomeActivity.imageDataArrayList2, and showSelectButton mirrors its size on the counter button.
 * Confirming that button's dialog runs copyTask, which copies every selected file and then
 * finishes the activity. Each onResume decides through AdMobConsent whether to load ads or hide
 * the ad area.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.ViewGroup;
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
import com.syviza.tools.bluetoothtransfer.bc.adapter.DocumentAdapterOther;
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

public class DocumentScannerActivity extends AppCompatActivity {

    RecyclerView rv_docs;
    /**
     * Static so that the static showSelectButton can reach it; it holds the button of whichever
     * instance last ran onCreate.
     */
    static  CounterFab counterFab;
    /**
     * Both are set by createFolder; dir_doc is the target folder that copyTask writes into.
     */
    File dir_app, dir_doc;
    boolean isPresent;
    /**
     * Receives the absolute paths returned by getFilePaths; the grid itself is built from
     * HomeActivity.imageDataArrayList instead.
     */
    ArrayList<String> stringArrayList = new ArrayList<>();
    /**
     * Stays null until ShiftDataTask.onPostExecute runs, which the select-all handler checks
     * before touching it.
     */
    DocumentAdapterOther documentAdapterOther;
    /**
     * Next id handed to a found document, so ids run 0, 1, 2 in the order files are discovered.
     */
    int count = 0;
    ImageView img_selectall;
    Dialog dialog;
    /**
     * Set on every onResume and passed on to the consent flow as the current activity.
     */
    public static Activity activity;
    // Admob MediaAdvertise
    InterstitialAd admob_interstitial;
    AdRequest banner_adRequest,interstitial_adRequest;
    RelativeLayout rel_ad_layout;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_document_scanner);
        this.rv_docs = findViewById(R.id.rv_docs);
        // Three columns per row in the document grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        this.rv_docs.setHasFixedSize(true);
        this.rv_docs.setLayoutManager(gridLayoutManager);
        img_selectall = findViewById(R.id.img_selectall);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Runs before any copy can start, because copyTask builds each destination path from
        // dir_doc.
        this.createFolder();
        counterFab = findViewById(R.id.fab);


        // Built once here and reused by copyTask, which shows it for the whole copy and dismisses
        // it when done; the layout fills the screen over a transparent background.
        dialog = new Dialog(DocumentScannerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_process);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Starts the background scan; until it finishes the grid has no adapter.
        new ShiftDataTask().execute();

        counterFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(DocumentScannerActivity.this);
                builder1.setMessage("Share Via Bluetooth");
                builder1.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        // Copying happens on a background thread; the activity closes when it
                        // completes.
                        new copyTask().execute();

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        img_selectall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The adapter exists once the scan has finished; until then the list is still being filled.
                if (documentAdapterOther == null) return;
                // The selection list is emptied first so both branches rebuild it from scratch
                // rather than appending to an earlier selection.
                HomeActivity.imageDataArrayList2.clear();
                // The tag records the toggle state; any tag text other than "notselect" is handled
                // as the already-selected state and leads to deselecting.
                if (img_selectall.getTag().toString().equalsIgnoreCase("notselect"))
                {
                    img_selectall.setTag("select");
                    img_selectall.setImageResource(R.drawable.fic_checkbox_select);
                    // After this loop the selection holds every listed document in grid order, so
                    // with 12 files the counter will show 12.
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(true);
                        HomeActivity.imageDataArrayList2.add(HomeActivity.imageDataArrayList.get(i));
                    }
                    documentAdapterOther.notifyDataSetChanged();
                    // The counter is refreshed after a delay rather than at once; 1000 ms here
                    // against 100 ms in the deselect branch.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectButton();
                        }
                    }, 1000);
                }
                else
                {
                    img_selectall.setTag("notselect");
                    img_selectall.setImageResource(R.drawable.fic_checkbox_notselect);
                    HomeActivity.imageDataArrayList2.clear();
                    // Clearing the flags on every item makes the adapter redraw all cells as
                    // unchecked after the notify call.
                    for (int i = 0; i < HomeActivity.imageDataArrayList.size(); i++) {
                        HomeActivity.imageDataArrayList.get(i).setSelect(false);
                    }
                    documentAdapterOther.notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectButton();
                        }
                    }, 100);

                }
            }
        });
    }

    private void createFolder() {
        // External storage is used only when it reports MEDIA_MOUNTED; otherwise both folders fall
        // back to app-private directories from getDir.
        isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            dir_app = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!dir_app.exists()) {
                dir_app.mkdirs();
            }

            // The documents folder nests inside the app folder, giving <external storage>/<app
            // name>/<docs folder name>.
            dir_doc = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + getString(R.string.folder_docs));
            if (!dir_doc.exists()) {
                dir_doc.mkdirs();
            }

        } else {
            dir_app = this.getDir(getString(R.string.app_name), Context.MODE_PRIVATE);
            dir_doc = this.getDir(getString(R.string.folder_docs), Context.MODE_PRIVATE);
        }
    }

    /**
     * Copies one file through NIO channels; a missing source returns without creating the
     * destination, and an existing destination is truncated and overwritten.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }
        FileInputStream fileInputStream = new FileInputStream(sourceFile);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(destFile);
            FileChannel source = null;
            FileChannel destination = fileOutputStream != null ? fileOutputStream.getChannel() : null;
            if (fileInputStream != null) {
                source = fileInputStream.getChannel();
            }
            if (!(destination == null || source == null)) {
                // Transfers the whole source from position 0 to its current size in a single call.
                destination.transferFrom(source, 0, source.size());
            }
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    public static void showSelectButton()
    {
        // Logs the current selection size each time the counter is refreshed.
        Log.e("imgsize", HomeActivity.imageDataArrayList2.size() + "");
        if (HomeActivity.imageDataArrayList2.size() > 0)
        {
            counterFab.setVisibility(View.VISIBLE);
            // The counter is visible only while at least one document is selected; the count is
            // still set when hiding so it is correct once shown again.
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        }
        else
        {
            counterFab.setVisibility(View.GONE);
            counterFab.setCount(HomeActivity.imageDataArrayList2.size());
        }
    }

    // Collects document files from the folders that contain indexed images
    public ArrayList<String> getFilePaths() {
        // Each image row only contributes its folder; the files inside those folders are then
        // listed and filtered by name, and every match is also appended to
        // HomeActivity.imageDataArrayList as a side effect.
        Uri uri;
        Cursor cursor;
        ArrayList<String> paths = new ArrayList<String>();
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA};
        cursor = null;
        if (uri != null) {
            // managedQuery ties the cursor's lifetime to the activity, so it is not closed in this
            // method.
            cursor = this.managedQuery(uri, projection,
                    null, null, null);
        }


        // A TreeSet keeps each folder once and in sorted order, so a folder with 50 images is
        // listed only once.
        SortedSet<String> dirList = new TreeSet<String>();

        String[] directories = null;

        if (cursor != null && cursor.moveToFirst()) {

            // This fixed path is added to the set whenever the query returns at least one row.
            dirList.add("storage/sdcard1");
            do {
                String tempDir = cursor.getString(0);
                // Cuts the file name off the stored path, e.g. "/a/b/photo.jpg" becomes "/a/b".
                tempDir = tempDir.substring(0, tempDir.lastIndexOf("/"));

                try {
                    // Folders whose path contains this fixed text are not scanned.
                    if (!tempDir.contains("storage/emulated/0")) {
                        dirList.add(tempDir);
                    }
                } catch (Exception e) {

                }

            }
            while (cursor.moveToNext());

            // The array is filled only when the cursor had rows; with no rows dirList stays empty,
            // so the loop below never indexes the null array.
            directories = new String[dirList.size()];
            dirList.toArray(directories);

        }


        for (int i = 0; i < dirList.size(); i++) {
            File imageDir = new File(directories[i]);
            // listFiles returns null for unreadable or missing folders, which are skipped; only
            // the direct children of each folder are checked.
            File[] imageList = imageDir.listFiles();
            if (imageList == null)
                continue;

            for (File imagePath : imageList) {
                try {

                    if (imagePath.isDirectory()) {
                        imagePath.listFiles();

                    }
                    // Matching uses contains on the whole name, all lower case or all upper case,
                    // so "report.docx" also matches ".doc", "data.xlsx" matches ".xls", and
                    // "notes.pdf.bak" matches too, while "File.Pdf" does not.
                    if ((imagePath.getName().contains(".pdf") || imagePath.getName().contains(".PDF")
                            || imagePath.getName().contains(".doc") || imagePath.getName().contains(".DOC")
                            || imagePath.getName().contains(".docx") || imagePath.getName().contains(".DOCX")
                            || imagePath.getName().contains(".xlsx") || imagePath.getName().contains(".XLSX")
                            || imagePath.getName().contains(".ppt") || imagePath.getName().contains(".PPT")
                            || imagePath.getName().contains(".xls") || imagePath.getName().contains(".XLS")
                            || imagePath.getName().contains(".epub") || imagePath.getName().contains(".EPUB")
                            || imagePath.getName().contains(".txt") || imagePath.getName().contains(".TXT")
                            || imagePath.getName().contains(".vcf") || imagePath.getName().contains(".VCF")) )

                    {
                        String mFilePath = imagePath.getAbsolutePath();
                        paths.add(mFilePath);


                        // Each found document becomes an unselected grid item carrying its path
                        // and the running count as id.
                        ImageData imageData = new ImageData();
                        imageData.setId(count);
                        imageData.setPath(mFilePath);
                        imageData.setSelect(false);
                        HomeActivity.imageDataArrayList.add(imageData);
                        count++;

                    }
                } catch (Exception e) {
                    // A failure on one entry is logged and the scan continues with the next file.
                    e.printStackTrace();
                }
            }
        }
        return paths;
    }
    // Loads the document list in the background and shows it in the grid
    private class ShiftDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            Toast.makeText(DocumentScannerActivity.this, "Started..", Toast.LENGTH_SHORT).show();
            // Both shared lists are emptied before the scan fills them, so a rescan lists each file once.
            HomeActivity.imageDataArrayList.clear();
            HomeActivity.imageDataArrayList2.clear();

        }


        @Override
        protected String doInBackground(String... voids) {

            // The scan runs here, off the main thread; the shared list it fills is not yet bound
            // to any adapter, so nothing redraws while it grows.
            stringArrayList = getFilePaths();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            Toast.makeText(DocumentScannerActivity.this, "progress..", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(String result) {
            // The adapter is created only now, over the fully filled list, and from then on the
            // select-all toggle can use it.
            documentAdapterOther = new DocumentAdapterOther(DocumentScannerActivity.this,HomeActivity.imageDataArrayList);
            rv_docs.setAdapter(documentAdapterOther);

        }
    }



    // Copies the selected documents into the app's documents folder
    private class copyTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected String doInBackground(String... voids) {

            String fileName = "";
            File sourceFile, destFile;
            // Works on the shared selection list directly, so it copies whatever is selected at
            // the moment the task runs.
            ArrayList<ImageData> itemList = HomeActivity.imageDataArrayList2;
            for (int i = 0; i < itemList.size(); i++) {
                fileName = new File(itemList.get(i).getPath()).getName();
                try {

                    sourceFile = new File(itemList.get(i).getPath());
                    // Keeps only the file name, so two selected files named "a.pdf" from different
                    // folders end up as one file, the later copy replacing the earlier.
                    destFile = new File(dir_doc + "/" + fileName);
                    copyFile(sourceFile, destFile);

                } catch (IOException e) {
                    // A failed copy is logged and the loop moves on to the remaining files.
                    e.printStackTrace();
                }
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissing and finishing run on the main thread after every copy has been attempted,
            // whether or not each one succeeded.
            dialog.dismiss();
            finish();

        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Refreshed on every resume so the consent process always receives the activity
            // currently in front.
            activity = this;

            //Admob Ads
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
    private void AdMobConsent()
    {
        // Ads load only when ads are not removed, the device is online and
        // GOOGLE_PLAY_STORE_USERS_ONLY is true; for EEA users consent must also be set, otherwise
        // the consent process starts, and every other case hides the ad area.
        Boolean REMOVE_ADS = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (REMOVE_ADS == false)
        {
            // Check Internet Connection
            boolean checkinternet = eu_consent_Class.isOnline(DocumentScannerActivity.this);
            if (checkinternet == true) {
                Boolean EEA_USER = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (EEA_USER == true) {
                    Boolean CONSENT_SET = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (CONSENT_SET == true)
                    {
                        Boolean GOOGLE_PLAY_USERS_ONLY = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
                        if (GOOGLE_PLAY_USERS_ONLY == true) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    }
                    else
                    {
                        // Starts the consent process instead of deciding between loading ads and
                        // hiding them.
                        eu_consent_Class.DoConsentProcess(DocumentScannerActivity.this,activity);
                    }
                }
                else
                {
                    Boolean GOOGLE_PLAY_USERS_ONLY = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
                    if (GOOGLE_PLAY_USERS_ONLY == true)
                    {
                        LoadAd();
                    }
                    else
                    {
                        Hide_Ad_Layout();
                    }
                }
            }
            else
            {
                Hide_Ad_Layout();
            }
        }
        else
        {
            Hide_Ad_Layout();
        }
    }
    private void Hide_Ad_Layout()
    {
        // The ad container is looked up again here since this can run before LoadAd ever assigned
        // it.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    private void LoadAd()
    {
        try {
            // Load Admob Banner
            Bundle extras = new Bundle();
            extras.putString("npa","1");

            // When the non-personalized flag is set, both the banner and the interstitial requests
            // carry the extras bundle for AdMobAdapter; otherwise both are plain requests.
            Boolean SHOW_NON_PERSONALIZE_ADS = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (SHOW_NON_PERSONALIZE_ADS == true)
            {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                interstitial_adRequest = new AdRequest
                        .Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            else
            {
                banner_adRequest = new AdRequest.Builder()
                        .build();

                interstitial_adRequest = new AdRequest
                        .Builder()
                        .build();
            }

            AdView mAdView = new AdView(this);

            // Uses an adaptive banner sized from the current screen width by getAdSize.
            mAdView.setAdSize(getAdSize());

            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Earlier banners are removed first, so repeated resumes leave exactly one banner in
            // the container.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, adParams);
            //Interstial
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // Closing the interstitial also closes this screen through BackScreen.
            admob_interstitial.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width from pixels to density-independent units, e.g. 1080 px at density
        // 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        BackScreen();

    }
    private void ShowInterstitialAd()
    {
        // If the interstitial is missing or not yet loaded, the screen closes at once instead of
        // waiting for an ad.
        if (admob_interstitial != null)
        {
            if (admob_interstitial.isLoaded())
            {
                admob_interstitial.show();
            }
            else
            {
                BackScreen();
            }
        }
        else
        {
            BackScreen();
        }
    }
    private void BackScreen()
    {
        finish();
        // Passing 0 for both animations makes the closing happen without a transition.
        overridePendingTransition(0, 0);
    }
}
