/*
 * Hub screen with four cards that lead to image, video, document and audio lists. A card tap
 * records its choice in clicked and runs a Dexter request for the contacts and storage
 * permissions. When that check returns, the screen either shows an interstitial or goes straight
 * to BackScreen, depending on the REMOVE_ADS flag. BackScreen turns clicked into either a screen
 * launch or finish(). Because the interstitial's close callback also calls BackScreen, clicked
 * must be set before the permission request starts. onResume runs the consent check, which loads a
 * banner and an interstitial, hides the ad container, or starts the consent process.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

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

public class MyWorkPhoneActivity extends AppCompatActivity {

    /**
     * Assigned in onResume and passed to eu_consent_Class.DoConsentProcess; it stays null until
     * the first onResume.
     */
    public Activity activity;


    CardView card_images, card_videoes, card_docs, card_audioes;
    /**
     * Route selector read by BackScreen: 0 finishes this screen, 1 opens images, 2 videos, 3
     * documents, 4 audio. It must hold the tapped card's value when the asynchronous permission or
     * ad callback fires.
     */
    int clicked = 0;

    // Banner
    RelativeLayout rel_ad_layout;
    /**
     * Rebuilt on every LoadAd call from the current SHOW_NON_PERSONALIZE_ADS flag.
     */
    AdRequest banner_adRequest;

    // Interstitial
    InterstitialAd admob_interstitial;
    /**
     * Stays null while LoadAd has not run, for example when ads are hidden. ShowInterstitialAd
     * treats null as "no ad" and navigates directly.
     */
    AdRequest interstitial_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work_phone);

        findID();
    }

    private void findID() {
        card_images = findViewById(R.id.card_images);
        card_videoes = findViewById(R.id.card_videoes);
        card_docs = findViewById(R.id.card_docs);
        card_audioes = findViewById(R.id.card_audioes);

        card_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is written before the permission request because every later step
                // reads it through BackScreen.
                clicked = 1;
                PermissionDilogImage();
            }
        });

        card_videoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked = 2;
                PermissionDilogVideo();
            }
        });

        card_docs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked = 3;
                PermissionDilogdocs();
            }
        });

        card_audioes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked = 4;
                PermissionDilogAudio();
            }
        });

    }

    //IMAGE
    private void PermissionDilogImage() {
        // The same four permissions are requested for every card. onPermissionsChecked runs once
        // the user answers the dialog, or at once if everything was already granted. The report is
        // not read, so the ad-or-navigate step follows whatever the outcome.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
                            ShowInterstitialAd();
                        else
                            BackScreen();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Without this call, or cancelPermissionRequest, Dexter leaves the request
                        // pending and onPermissionsChecked never fires, so the tap would lead
                        // nowhere.
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    private void ImageScreen() {
        startActivity(new Intent(MyWorkPhoneActivity.this, MyWorkPhoneImagesActivity.class));
        // Passing zero for both animations disables the transition. This has to come right after
        // startActivity to apply to it.
        overridePendingTransition(0, 0);
    }

    //VIDEOS
    private void PermissionDilogVideo() {
        // Same flow as the image card; only the earlier value of clicked (2) decides where
        // BackScreen goes.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
                            ShowInterstitialAd();
                        else
                            BackScreen();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    private void VideoScreen() {
        startActivity(new Intent(MyWorkPhoneActivity.this, MyWorkPhoneVideosActivity.class));
        overridePendingTransition(0, 0);
    }

    //AUDIO
    private void PermissionDilogAudio() {
        // Same flow as the other cards, with clicked set to 4 so BackScreen opens the audio list.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
                            ShowInterstitialAd();
                        else
                            BackScreen();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    private void AudioScreen() {
        startActivity(new Intent(MyWorkPhoneActivity.this, MyWorkPhoneAudioActivity.class));
        overridePendingTransition(0, 0);
    }

    //DOCUMENT
    private void PermissionDilogdocs() {
        // Same flow as the other cards; note that the docs card sets clicked to 3, not 4.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
                            ShowInterstitialAd();
                        else
                            BackScreen();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    private void DocsScreen() {
        startActivity(new Intent(MyWorkPhoneActivity.this, MyWorkPhoneDocumentActivity.class));
        overridePendingTransition(0, 0);
    }
    @Override
    public void onResume() {
        try {
            super.onResume();
            // The reference must be set before AdMobConsent, which passes it to the consent
            // process.
            activity = MyWorkPhoneActivity.this;
            // onResume already runs on the main thread, so runOnUiThread executes AdMobConsent
            // immediately instead of posting it.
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
     * Ads load only when REMOVE_ADS is false, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true; EEA users also need ADS_CONSENT_SET. Example: EEA_USER
     * true and ADS_CONSENT_SET false hands off to DoConsentProcess, which leaves the ad container
     * untouched here. Every other failing check hides the container.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(MyWorkPhoneActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                            LoadAd();
                        else
                            Hide_Ad_Layout();
                    } else
                        eu_consent_Class.DoConsentProcess(MyWorkPhoneActivity.this, activity);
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
        // The container is looked up on each call rather than cached, since this can run before
        // LoadAd ever assigns the field.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }


    //Load Admob_Ad
    private void LoadAd() {
        try {
            // The "npa" = "1" extra asks AdMob for non-personalized ads. It is attached only when
            // SHOW_NON_PERSONALIZE_ADS is set, and the banner and interstitial requests share the
            // same bundle.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");


            // Request non-personalized ads if so chosen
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

            // BANNER
            AdView adView = new AdView(this);
            // A fixed 300x250 dp medium rectangle is used here, not the adaptive size that
            // getAdSize computes.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clearing first keeps repeated onResume calls from stacking one banner per resume
            // inside the container.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, rel);

            //INTERSTATIAL
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // Only onAdClosed acts: after the user dismisses the interstitial, BackScreen sends
            // them to the screen their tap chose. A failed load does nothing, so isLoaded stays
            // false and ShowInterstitialAd navigates directly instead.
            admob_interstitial.setAdListener(new AdListener() {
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
    /**
     * The width in dp is pixels divided by density, truncated. Example: 1080 px at density 2.75
     * gives 392.7, cast to 392 dp. The adaptive banner height is then chosen for that width in the
     * current orientation.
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
        // super.onBackPressed already finishes the activity. Resetting clicked makes BackScreen
        // take its finish branch rather than opening a list screen.
        super.onBackPressed();
        clicked = 0;

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            BackScreen();
        } else {
            BackScreen();
        }

    }

    /**
     * If the interstitial is loaded, navigation waits for onAdClosed; if it is absent or not yet
     * loaded, BackScreen runs at once so the tap still reaches its screen.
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

    /**
     * Launched screens are started on top of this one, which stays in the back stack. A clicked
     * value outside 0 to 4 does nothing.
     */
    private void BackScreen() {
        if (clicked == 0) {
            finish();
            overridePendingTransition(0, 0);
        } else if (clicked == 1) {
            ImageScreen();
        } else if (clicked == 2) {
            VideoScreen();
        } else if (clicked == 3) {
            DocsScreen();
        } else if (clicked == 4)
            AudioScreen();
    }

}
