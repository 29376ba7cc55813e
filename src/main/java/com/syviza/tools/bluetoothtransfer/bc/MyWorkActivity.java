/*
 * Shows two entries that open the phone and SD-card backup screens, plus a native ad card that is
 * reloaded on every resume. onCreate wires the two entries through findID. onResume runs the
 * consent chain, which either hides ad_layout or shows it and starts LoadUnifiedNativeAd. When an
 * ad arrives, PopulateUnifiedNativeAdView fills a template, and the template is swapped into
 * native_ad_layout.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class MyWorkActivity extends AppCompatActivity {

    /**
     * Containers used as buttons; findID attaches their click listeners.
     */
    RelativeLayout rltv_phone_backup,rltv_sd_backup;
    /**
     * Keeps the most recently displayed native ad.
     */
    UnifiedNativeAd unified_native_ad;
    RelativeLayout rel_native_ad;
    AdRequest native_ad_request;
    Activity home_activity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        findID();
    }

    /**
     * Must run after setContentView, since it looks the views up in the inflated layout.
     */
    private void findID() {
        rltv_phone_backup=findViewById(R.id.rltv_phone_backup);
        rltv_sd_backup=findViewById(R.id.rltv_sd_backup);

        rltv_phone_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneBackupScreen();
            }
        });

        rltv_sd_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDCardBackupScreen();
            }
        });
    }

    /**
     * Opens the phone backup screen without a transition animation, leaving this activity on the
     * back stack.
     */
    private void PhoneBackupScreen()
    {
        startActivity(new Intent(MyWorkActivity.this,MyWorkPhoneActivity.class));
        overridePendingTransition(0,0);
    }

    /**
     * Opens the SD-card backup screen the same way, without animation and without finishing this
     * activity.
     */
    private void SDCardBackupScreen()
    {
        startActivity(new Intent(MyWorkActivity.this,MyWorkSdActivity.class));
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        // Because this runs on every resume, returning from either backup screen requests a fresh
        // ad.
        super.onResume();
        AdMobConsent();
    }

    /**
     * Every flag defaults to false. For example, an online EEA user with ADS_CONSENT_SET and
     * GOOGLE_PLAY_STORE_USERS_ONLY both true reaches LoadAd. An EEA user with no consent set goes
     * to the consent process, and the ad layout keeps its current visibility.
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
                        eu_consent_Class.DoConsentProcess(this, home_activity);
                    }
                } else {
                    if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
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
        rel_native_ad=findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    /**
     * Makes the container visible first, since an earlier resume may have set it to GONE through
     * Hide_Ad_Layout.
     */
    private void LoadAd() {
        try {
            rel_native_ad=findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a loader for the native ad unit whose callback inflates a fresh template for each
     * loaded ad. A failure is only logged, which leaves the frame's current content in place.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);

                // Inflated with no parent; it is attached below with addView.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                // Removes the earlier ad view so only the newest ad is shown.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // Video assets start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                 Log.e("Unified Native:", "Failed to load native ad!");

            }
        }).build();


        Bundle extras = new Bundle();
        // Added to the request only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain
        // request is sent.
        extras.putString("npa", "1");
        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
        {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        else
            {
                native_ad_request = new AdRequest.Builder().build();
            }

        adLoader.loadAd(native_ad_request);

    }

    /**
     * Keeps the ad, binds each asset view of the template to the ad view, and fills the text and
     * image assets. Optional assets are shown or hidden depending on whether they are null.
     * setNativeAd comes last, after every asset view is assigned and populated.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        unified_native_ad=unifiedNativeAd;
        VideoController videoController = unifiedNativeAd.getVideoController();

        // The end-of-video callback only calls the default behaviour.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // Assign views to the UnifiedNativeAdView.
        View iconView = unifiedNativeAdView.findViewById(R.id.ad_app_icon);
        View headlineView = unifiedNativeAdView.findViewById(R.id.ad_headline);
        View bodyView = unifiedNativeAdView.findViewById(R.id.ad_body);
        View starRatingView = unifiedNativeAdView.findViewById(R.id.ad_stars);
        View priceView = unifiedNativeAdView.findViewById(R.id.ad_price);
        View storeView = unifiedNativeAdView.findViewById(R.id.ad_store);
        View advertiserView = unifiedNativeAdView.findViewById(R.id.ad_advertiser);
        View callToActionView = unifiedNativeAdView.findViewById(R.id.ad_call_to_action);

        // Set views to the UnifiedNativeAdView.
        unifiedNativeAdView.setIconView(iconView);
        unifiedNativeAdView.setHeadlineView(headlineView);
        unifiedNativeAdView.setBodyView(bodyView);
        unifiedNativeAdView.setStarRatingView(starRatingView);
        unifiedNativeAdView.setPriceView(priceView);
        unifiedNativeAdView.setStoreView(storeView);
        unifiedNativeAdView.setAdvertiserView(advertiserView);
        unifiedNativeAdView.setCallToActionView(callToActionView);
        unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));

        // Populate views
        ((TextView) headlineView).setText(unifiedNativeAd.getHeadline());
        ((TextView) bodyView).setText(unifiedNativeAd.getBody());
        ((Button) callToActionView).setText(unifiedNativeAd.getCallToAction());

        // The icon takes no space when the ad has none; a missing price, store, rating or
        // advertiser below only becomes INVISIBLE and keeps its space.
        if (unifiedNativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            ((ImageView) iconView).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getPrice() == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(unifiedNativeAd.getPrice());
        }
        if (unifiedNativeAd.getStore() == null) {
            storeView.setVisibility(View.INVISIBLE);
        } else {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) storeView).setText(unifiedNativeAd.getStore());
        }
        if (unifiedNativeAd.getStarRating() == null) {
            starRatingView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) starRatingView).setRating(unifiedNativeAd.getStarRating().floatValue());
            starRatingView.setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getAdvertiser() == null) {
            advertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiserView).setText(unifiedNativeAd.getAdvertiser());
            advertiserView.setVisibility(View.VISIBLE);
        }

        // These lines set the final visibility after the checks above: headline, stars and
        // advertiser are visible, while store and price are always GONE.
        headlineView.setVisibility(View.VISIBLE);
        starRatingView.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);

        // Registers the ad with the populated view.
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
    }
}
