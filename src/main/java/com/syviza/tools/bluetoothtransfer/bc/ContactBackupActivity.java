package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.adapter.ContactAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the .vcf files in <external storage>/<app_name>/backup_contact. On tap it writes a new
 * vCard file built from every contact.
 */
public class ContactBackupActivity extends AppCompatActivity {
    // Creating Separate Directory for saving Generated .vcf File.
    File mediaStorageDir;
    // Name of the .vcf file being written.
    String vfile;
    // Creating an object of FileOutPutStream to Write into the .vcf file.
    FileOutputStream mFileOutputStream = null;
    /**
     * writeVcard appends one vCard per row. The list is never cleared, so it grows with every backup
     * made while the screen is open.
     */
    ArrayList<String> contactList;
    // Creating a cursor to get the contact's Data from Contacts Content Provider.
    Cursor cursor;

    ArrayList<String> contact_array;
    RecyclerView list_restore;
    ContactAdapter mRecyclerViewAdapter;
    RelativeLayout rel_anim;
    ImageView btn_addbackup;

    public static Activity activity;
    RelativeLayout rel_ad_layout;
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest, banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_scanner);


        contact_array = new ArrayList<>();
        contactList = new ArrayList<>();
        list_restore = findViewById(R.id.rv_contacts_backup);
        list_restore.hasFixedSize();
        list_restore.setLayoutManager(new LinearLayoutManager(this));
        // Backups live one level below this folder, in backup_contact.
        mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));


        rel_anim=findViewById(R.id.rel_anim);

        btn_addbackup=findViewById(R.id.img_backup);

        btn_addbackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rel_anim.setVisibility(View.VISIBLE);
                // Posting the work lets the overlay draw before the backup runs. The backup then
                // runs on the main thread after 3000 ms and blocks it until it finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contact_array.clear();
                        contactBackup();

                        File f = new File(mediaStorageDir.toString() + "/backup_contact");
                        File[] files = f.listFiles();

                        // listFiles is null when the folder could not be made; the list is then
                        // left empty.
                        for (int i = 0; files != null && i < files.length; i++) {
                            contact_array.add(files[i].getName());
                        }

                        mRecyclerViewAdapter = new ContactAdapter(ContactBackupActivity.this, contact_array);
                        list_restore.setAdapter(mRecyclerViewAdapter);

                        rel_anim.setVisibility(View.GONE);
                    }
                },3000);

            }
        });

        File f = new File(mediaStorageDir.toString() + "/backup_contact");
        File[] files = f.listFiles();

        // When the folder does not exist yet, listFiles returns null. The resulting exception
        // shows the toast and no adapter is set. An existing empty folder shows an empty list
        // instead.
        try {
            for (int i = 0; i < files.length; i++) {
                contact_array.add(files[i].getName());
            }

            mRecyclerViewAdapter = new ContactAdapter(this, contact_array);
            list_restore.setAdapter(mRecyclerViewAdapter);
        }

        catch (Exception e)
        {
            Toast.makeText(this, "No Backup Available", Toast.LENGTH_LONG).show();

        }

    }



    /**
     * mkdir creates only one level, so the app folder must exist before backup_contact can be
     * made.
     */
    private void contactBackup() {


        mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            //create our directory
            mediaStorageDir.mkdir();
        }
        File mediaStorageDir1 = new File(mediaStorageDir.toString() + "/backup_contact");
        if (!mediaStorageDir1.exists()) {
            //create our directory
            mediaStorageDir1.mkdir();
        }
        final Date currentTime = new Date();

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        vfile = sdf.format(currentTime) + "_" + "contacts" + ".vcf";

        // Create Path to save Vcard.
        File vcfile = new File(mediaStorageDir1.toString() + "/" + vfile);
        // Creating a new file and also deleting the previous file if exists.
        try {
            // Each backup starts from an empty file.
            if (!vcfile.exists()) {
                vcfile.createNewFile();

            } else if (vcfile.exists()) {
                // Deleting existing file and creating new one
                vcfile.delete();
                vcfile.createNewFile();

            }
            // If file creation throws, the error is only printed and getVcardString still runs.
            mFileOutputStream = new FileOutputStream(mediaStorageDir1.toString() + "/" + vfile, false);

        } catch (IOException e) {
            e.printStackTrace();
        }

        getVcardString();
    }

    /**
     * Contacts.CONTENT_URI has one row per contact, so each contact is written once, with or
     * without a phone number.
     */
    private void getVcardString() {

        cursor = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        // A null cursor or zero rows only logs. The file is still closed, leaving a zero-byte
        // backup that will appear in the list.
        if (cursor != null && cursor.getCount() > 0) {

            // Move the cursor to first. Also Check whether the cursor is empty or not.
            if (cursor.moveToFirst()) {

                // Iterate through the cursor
                for (int i = 0; i < cursor.getCount(); i++) {

                    // Write the vCard of the current contact
                    writeVcard(cursor);

                    // Now Move the cursor to next contact.
                    cursor.moveToNext();
                }

            }

        } else {

            Log.d("TAG", "No Contacts in Your Phone");
        }

        // Closed whether or not anything was written.
        try {

            // Closing the file output stream.
            if (mFileOutputStream != null) {
                mFileOutputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // Defining writeVcard() function to create and write the VCF file.
    public void writeVcard(Cursor cursor) {
        // Get  the  Lookup Key.
        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        // Create the Uri.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);


        try {
            // The lookup-key vCard URI yields the whole contact's vCard. Any failure here is
            // caught, and that row adds nothing to the file or the list.
            FileInputStream fis = getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream();

            byte[] buf = readBytes(fis);

            fis.read(buf);

            // Decoding and getBytes both use the default charset, so the bytes written match the
            // bytes read.
            String VCard = new String(buf);

            // Adding VCard to Contact List.
            contactList.add(VCard);

            // Writing the contacts to vfile.
            mFileOutputStream.write(VCard.getBytes());
            // Closing the stream also closes the asset file descriptor.
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Defining readBytes() function.
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // This dynamically extends to take the bytes you read.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // This is storing the file data(Contact details) in buffers.
        int bufferSize = 1024;
        // Reads in 1024-byte chunks. A 2500-byte vCard takes reads of 1024, 1024 and 452 bytes,
        // then -1.
        byte[] buffer = new byte[bufferSize];

        // Number of bytes read in each pass.
        int len = 0;
        // Storing each chunk retrieved into byteBuffer.
        while ((len = inputStream.read(buffer)) != -1) {

            // Only `len` bytes are copied, because the final read fills the buffer only partly.
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Opens a .vcf with ACTION_VIEW. Every exception is swallowed, so nothing happens if no app
     * can handle the file.
     */
    private void openBackup(File file) {
        // Open the backup file, preferring the contacts app's vCard importer.
        try {
            // Creating an intent to show the restore or update contacts option while clicked on the backup file.
            String extension = "vcf";
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            try {
                if (getPackageManager() != null) {
                    List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(intent, 0);
                    if (resInfos != null) {
                        for (ResolveInfo resInfo : resInfos) {
                            ActivityInfo info = resInfo.activityInfo;
                            if (info != null) {
                                String pack = info.packageName;
                                String className = info.name;
                                if (pack != null && pack.equals("com.android.contacts")
                                        && className != null && className.contains("ImportVCardActivity")) {

                                    // Pins the intent to the stock contacts vCard importer at its
                                    // first match. When none is found, normal resolution picks the
                                    // handler.
                                    intent.setPackage(pack);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
            startActivity(intent);


            } catch(Exception anyException)

            {

            }
        }


    @Override
    public void onResume() {
        try {
            super.onResume();
            // Must be assigned before AdMobConsent, because the consent process receives it.
            activity = ContactBackupActivity.this;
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
     * Same rules as the other screens: REMOVE_ADS or offline hides the ad area, an EEA user
     * without consent is sent to consent, and otherwise GOOGLE_PLAY_STORE_USERS_ONLY decides
     * whether to load.
     */
    private void AdMobConsent() {

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            Hide_Ad_Layout();
        } else {

            if (eu_consent_Class.isOnline(ContactBackupActivity.this)) {   //Check Internet Connection


                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {  //  IF User From EEA Country

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {  //  If Ad Consent Set

                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {  //  IF User Only PlaystoreUsers
                            LoadAd();
                        } else {  // IF User Not Only PlaystoreUsers
                            Hide_Ad_Layout();
                        }

                    } else {  //  ELse Ad Consent Not Set For EEA Country Then Do Consent Process

                        eu_consent_Class.DoConsentProcess(ContactBackupActivity.this, activity);
                    }

                } else {  //  User Is Not From EEA Country

                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {  //  IF User Only PlaystoreUsers
                        LoadAd();
                    } else {  // IF User Not Only PlaystoreUsers
                        Hide_Ad_Layout();
                    }

                }


            } else {  //  If No Internet Connection
                Hide_Ad_Layout();

            }


        }
    }

    private void Hide_Ad_Layout() {

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");  //"0" for Personalized ads. "1" for Non Personalized Ads

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            AdView adView = new AdView(this);
            // Adaptive banner sized to the screen width in dp from getAdSize.
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, adParams);

            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Dismissing the interstitial finishes this screen.
                    BackScreen();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Width in dp is pixels divided by density, e.g. 720 px at density 2.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // super already finishes the screen. BackScreen then also turns off the exit animation.
        super.onBackPressed();
        BackScreen();
    }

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
        overridePendingTransition(0, 0);

    }
}
