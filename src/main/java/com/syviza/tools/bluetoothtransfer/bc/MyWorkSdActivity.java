/*
 * Shows four cards for SD-card backups of images, videos, documents and audio, and opens the
 * matching list screen after a permission check and, when ads are on, an interstitial ad. Each
 * card click stores a code from 1 to 4 in clicked and asks Dexter for contacts and storage
 * permissions. When that check completes, either ShowInterstitialAd or BackScreen runs. BackScreen
 * reads clicked to pick the next screen, or finishes when it is 0, and is reached either directly
 * or from the interstitial's onAdClosed. onResume runs the consent decision each time, which
 * either hides the ad area or calls LoadAd to build a banner and preload the interstitial.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class MyWorkSdActivity extends AppCompatActivity {
    public Activity activity;
    CardView card_audioes, card_videoes, card_docs, card_images;
    /**
     * Both requests are rebuilt by LoadAd, and carry the npa extras only when
     * SHOW_NON_PERSONALIZE_ADS is set.
     */
    AdRequest interstitial_adRequest,   banner_adRequest;
    /**
     * Null until LoadAd runs; ShowInterstitialAd treats null, or an ad that has not finished
     * loading, as no ad and calls BackScreen straight away.
     */
    InterstitialAd admob_interstitial;
    RelativeLayout  rel_ad_layout;
    TextView txt_title;
    /**
     * Which card was chosen last: 0 means none (BackScreen finishes the activity), 1 images, 2
     * videos, 3 documents, 4 audio. It is set before the permission request so the value is in
     * place when the callback or onAdClosed later calls BackScreen.
     */
    int   clicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work_phone);
        findID();
    }

    private void findID() {
        txt_title=findViewById(R.id.txt_title);
        // The layout is shared with another screen, so the title text is overwritten here.
        txt_title.setText("Sd card Backup");
        card_images = findViewById(R.id.card_images);
        card_videoes = findViewById(R.id.card_videoes);
        card_docs = findViewById(R.id.card_docs);
        card_audioes = findViewById(R.id.card_audioes);

        // Each listener stores its code in clicked before asking for permissions; that code alone
        // decides the target screen in BackScreen (note docs use 3 and audio 4).
        card_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked=1;
                PermissionDilogImage();
            }
        });
        card_videoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked=2;
                PermissionDilogVideo();
            }
        });
        card_docs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked=3;
                PermissionDilogdocs();
            }
        });
        card_audioes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked=4;
                PermissionDilogAudio();
            }
        });
    }
    ///////////////////////////////////////////////////  Image /////////////////////////////////////////////////////
    private void PermissionDilogImage() {
        // Contacts and storage permissions are requested together. onPermissionsChecked does not
        // read the report, so the flow continues the same way whatever was granted or denied.
        Dexter.withActivity(MyWorkSdActivity.this)
                .withPermissions(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)

                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // With ads not removed, the interstitial may appear first and BackScreen
                        // then runs from its onAdClosed; with REMOVE_ADS set, the next screen
                        // opens at once.
                        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
                            ShowInterstitialAd();
                        }else {
                            BackScreen();
                        }
                    }

                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing any rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }
    private void ImageScreen() {
        // This activity is not finished, so it stays in the back stack below the list screen;
        // animations are turned off for the switch.
        startActivity(new Intent(MyWorkSdActivity.this, MyWorkSdImagesActivity.class));
        overridePendingTransition(0, 0);
    }
    ///////////////////////////////////////////////////  Video /////////////////////////////////////////////////////
    private void PermissionDilogVideo() {
        // Same request and listener as the image one, as are the audio and document methods below;
        // only the clicked value stored by the card listener differs.
        Dexter.withActivity(MyWorkSdActivity.this)
                .withPermissions(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)

                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
                            ShowInterstitialAd();
                        }else {
                            BackScreen();
                        }
                    }
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }
    private void VideoScreen() {
        startActivity(new Intent(MyWorkSdActivity.this, MyWorkSdVideosActivity.class));
        overridePendingTransition(0, 0);
    }
    ///////////////////////////////////////////////////  Audio /////////////////////////////////////////////////////
    private void PermissionDilogAudio() {
        Dexter.withActivity(MyWorkSdActivity.this)
                .withPermissions(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)

                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
                            ShowInterstitialAd();
                        }else {
                            BackScreen();
                        }
                    }
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }
    private void AudioScreen() {
        startActivity(new Intent(MyWorkSdActivity.this, MyWorkSdAudioActivity.class));
        overridePendingTransition(0, 0);
    }
    ///////////////////////////////////////////////////  Docs /////////////////////////////////////////////////////

    private void PermissionDilogdocs() {
        Dexter.withActivity(MyWorkSdActivity.this)
                .withPermissions(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)

                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
                            ShowInterstitialAd();
                        }else {
                            BackScreen();
                        }
                    }
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }
    private void DocsScreen() {
        startActivity(new Intent(MyWorkSdActivity.this, MyWorkSdDocumentActivity.class));
        overridePendingTransition(0, 0);
    }
    ////////////////////// Ad Mob /////////////////////
    @Override
    public void onResume() {
        // Any exception from the resume work is caught and dropped without logging.
        try {
            super.onResume();
            // The reference is refreshed on each resume and passed to the consent process.
            activity=this;
            // onResume already runs on the UI thread, so runOnUiThread executes AdMobConsent
            // immediately.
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
     * Ads load only when REMOVE_ADS is false, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true; an EEA user also needs ADS_CONSENT_SET. An EEA user
     * without consent goes to DoConsentProcess, and every other path hides the ad area.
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
                        eu_consent_Class.DoConsentProcess(MyWorkSdActivity.this,activity);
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
    /**
     * Only hides the container; on these paths LoadAd is not called, so admob_interstitial keeps
     * its previous value, null on a first resume.
     */
    private void Hide_Ad_Layout() {
        rel_ad_layout=findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The npa=1 extra is attached only in the SHOW_NON_PERSONALIZE_ADS branch; the plain
            // requests carry no extras.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            AdView adView = new AdView(this);
            // A fixed medium-rectangle size is used here, not the adaptive size that getAdSize
            // computes.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The earlier banner is removed first, so each LoadAd call leaves one AdView in ad_layout.
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, params);
            // A new interstitial is created and preloaded on every LoadAd call, so each resume
            // replaces the previous instance.
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                }
                // A failed load leaves isLoaded false, so ShowInterstitialAd falls back to calling
                // BackScreen directly.
                @Override
                public void onAdFailedToLoad(int i) {
                }
                // Closing the ad is what moves the user on: BackScreen opens the screen for the
                // stored clicked value, or finishes when it is 0.
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Converts the screen width to density-independent pixels for an adaptive banner; for example
     * 1080 px at density 3.0 gives 360, and 1080 at 2.625 gives 411.43, cast down to 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already begun finishing the activity; resetting clicked to 0
        // makes BackScreen take the finish branch instead of reopening the last chosen screen.
        clicked = 0;
        BackScreen();
    }
    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            // Shows the ad only when it has finished loading; the next step then waits for
            // onAdClosed.
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            }else {
                BackScreen();
            }
        }else {
            BackScreen();
        }
    }
    private void BackScreen() {
        // A value outside 0 to 4 matches no branch, and nothing happens.
        if (clicked == 0) {
            finish();
            overridePendingTransition(0, 0);
        }else if(clicked == 1){
            ImageScreen();
        }else if(clicked == 2){
            VideoScreen();
        }else if(clicked == 3){
            DocsScreen();
        }else if(clicked == 4){
            AudioScreen();
        }
    }
}
