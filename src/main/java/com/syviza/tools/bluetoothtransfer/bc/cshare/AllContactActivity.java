/*
 * Shows every contact that has a phone number in a searchable list, and manages a banner ad at the
 * bottom of the screen. onCreate fetches the contacts twice. listContacts stays as the full
 * source, while filterListContacts is handed to AllContactListAdapter, whose edit method replaces
 * that list's contents with the matches from filter on each keystroke. On every onResume,
 * AdMobConsent checks stored FastSave flags. It then hides the ad area, starts the consent
 * process, or loads a banner through AdsProcess and LoadAdMobBannerAd.
 */
package com.syviza.tools.bluetoothtransfer.bc.cshare;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.AppConstants;
import com.syviza.tools.bluetoothtransfer.bc.eu_consent_Class;
import com.syviza.tools.bluetoothtransfer.bc.eu_consent_Helper;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AllContactActivity extends AppCompatActivity {

    ImageView img_back;
    RecyclerView recycler_view_all_contact;
    /**
     * Full, unfiltered contact list. The search reads from this list, so it must stay a separate
     * object from the one the adapter owns.
     */
    ArrayList<Contact> listContacts = new ArrayList<>();
    /**
     * The list the adapter displays and changes in place; each search replaces its contents.
     */
    ArrayList<Contact> filterListContacts = new ArrayList<>();
    AllContactListAdapter allContactListAdapter;
    Animation push_animation;
    EditText edit_text;
    LottieAnimationView lottie_anim_view;
    TextView lbl_no_data;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    /**
     * Decision order: REMOVE_ADS set to true, or no connection, hides the ad area. An EEA user
     * whose consent is not yet recorded goes to the consent process. Everyone else goes on to
     * AdsProcess. This runs from onResume, so the decision is made again each time the screen
     * comes back to the foreground.
     */
    private void AdMobConsent() {

        boolean is_remove_ad = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!is_remove_ad) {

            boolean isOnline = eu_consent_Class.isOnline(AllContactActivity.this);
            if (isOnline == true) {

                boolean is_eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (is_eea_user == true) {

                    boolean is_ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (is_ads_consent_set == true) {

                        AdsProcess();

                    } else {

                        eu_consent_Class.DoConsentProcess(this, AllContactActivity.this);
                    }

                } else {

                    AdsProcess();
                }

            } else {

                HideViews();
            }

        } else {

            HideViews();
        }
    }

    private void AdsProcess() {

        // The banner loads only when this flag is true; otherwise the ad area is hidden.
        boolean is_billing_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
        if (is_billing_user == true) {

            LoadAdMobBannerAd();

        } else {

            HideViews();
        }
    }

    private void LoadAdMobBannerAd() {

        Bundle extras = new Bundle();
        // The npa extra asks AdMob for non-personalized ads. The bundle is attached to the request
        // only when SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");

        boolean show_non_persionalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (show_non_persionalize_ads == true) {

            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        } else {

            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView adView = new AdView(AllContactActivity.this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
        adView.loadAd(banner_adRequest);
        // Earlier views are removed first, so repeated onResume calls leave one banner in the
        // layout instead of stacking several.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    /**
     * Method : getAdSize
     * Description : This method will take the screen width in dp and return the ad size for it
     * @return AdSize object will return.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                getResources().getConfiguration().screenWidthDp);
    }

    private void HideViews() {

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        BackScreen();
    }

    /**
     * Sets the shared is_show_open_ad flag before finishing, then applies the exit transition from
     * AppConstants.
     */
    private void BackScreen() {

        eu_consent_Helper.is_show_open_ad = true;

        finish();
        AppConstants.overridePendingTransitionExit(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            AppConstants.overridePendingTransitionEnter(this);
            setContentView(R.layout.activity_all_contact);

            push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

            lottie_anim_view = findViewById(R.id.animation_view);
            lottie_anim_view.setVisibility(View.GONE);

            lbl_no_data = findViewById(R.id.lbl_no_contacts);
            lbl_no_data.setVisibility(View.GONE);

            recycler_view_all_contact = findViewById(R.id.recycler_view_all_contact);
            recycler_view_all_contact.hasFixedSize();
            recycler_view_all_contact.setLayoutManager(new LinearLayoutManager(this));

            img_back = findViewById(R.id.img_back);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(push_animation);
                    onBackPressed();
                }
            });

            lottie_anim_view.setVisibility(View.VISIBLE);
            filterListContacts.clear();
            // Both fetches run on this thread, between showing and hiding the animation. Two
            // separate lists are fetched because the adapter's edit clears and refills
            // filterListContacts. If that list were the same object as listContacts, the first
            // search would wipe out the full list.
            listContacts = new ContactFetcher(this).fetchAll();
            filterListContacts = new ContactFetcher(this).fetchAll();
            lottie_anim_view.setVisibility(View.GONE);

            // The empty-list label is chosen from the initial fetch.
            if (filterListContacts.size() > 0){

                lbl_no_data.setVisibility(View.GONE);
            } else {

                lbl_no_data.setVisibility(View.VISIBLE);
            }

            allContactListAdapter = new AllContactListAdapter(AllContactActivity.this, filterListContacts);
            recycler_view_all_contact.setAdapter(allContactListAdapter);

            edit_text = findViewById(R.id.edit_text);
            edit_text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Each change filters again from the full list, not from the current matches,
                    // so deleting characters widens the results again. Example: typing "an" keeps
                    // "Anna" and "Daniel".
                    List<Contact> filterdNames = filter(listContacts, s.toString());
                    allContactListAdapter.edit(filterdNames);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e){

            // Any exception during setup is printed, and the setup steps after it are skipped.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad decision runs here rather than in onCreate, so a consent or purchase change made
        // elsewhere takes effect when the user returns.
        AdMobConsent();
    }

    /**
     * Case-insensitive substring match on the name, using default-locale lowercasing. Matches keep
     * their order from contacts.
     */
    private static List<Contact> filter(List<Contact> contacts, String query) {
        query = query.toLowerCase();
        final List<Contact> filteredModelList = new ArrayList<>();
        for (Contact model : contacts) {
            final String text = model.name.toLowerCase();
            // Every string contains the empty query, so a cleared search field returns every
            // contact in its original order.
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
