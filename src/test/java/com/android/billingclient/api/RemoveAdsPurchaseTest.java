/*
 * Drives the remove-ads purchase on HomeActivity under Robolectric, with BillingClient's static
 * fields deciding the store's answers. flowPurchase is what a purchase flow returns,
 * ownedPurchases is what a query for owned items returns, and acknowledgedTokens collects each
 * token the app acknowledged. Each test fills those fields and builds the home screen, then taps
 * the remove-ads icon and confirms the dialog. It then checks the REMOVE_ADS flag in FastSave and
 * the visibility of the ad views. The fields are cleared before and after every test, so no
 * purchase carries over.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.Device;
import com.syviza.tools.bluetoothtransfer.bc.HomeActivity;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.eu_consent_Helper;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The billing stand-in set to paid from here: the remove-ads purchase as the Play store would answer it. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsPurchaseTest {
    /** Play Billing's Purchase.PurchaseState.PENDING (the stand-in names only PURCHASED). */
    static final int PENDING = 2;

    @Before
    public void setUp() throws Exception {
        Device.phone();
        Device.storage(1000, 375);
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        // unpaid is also the @After method; calling it here too means a test starts empty even if
        // an earlier run left purchases behind.
        unpaid();
    }

    @After
    public void unpaid() {
        BillingClient.flowPurchase = null;
        BillingClient.ownedPurchases.clear();
        BillingClient.acknowledgedTokens.clear();
    }

    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs whatever start-up posted to the main looper, so the screen already reflects its
        // billing answers when the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void buyingRemovesAdsAcknowledgesAndIsRestoredOnTheNextStart() {
        // The purchase flow will answer with a PURCHASED remove-ads item carrying token-1.
        BillingClient.flowPurchase =
                new Purchase(eu_consent_Helper.remove_ads_sku, Purchase.PurchaseState.PURCHASED, "token-1", false);
        HomeActivity home = home();
        // Before buying, the ad area is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_layout).getVisibility());

        home.findViewById(R.id.img_remove_ads).performClick();
        // The icon opens a confirm dialog; only its yes button starts the purchase.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.img_remove_ads).getVisibility());
        // Joining the tokens shows the count: a second acknowledgement would read
        // "token-1,token-1".
        assertEquals("token-1", String.join(",", BillingClient.acknowledgedTokens));

        // The flag is lost (new install); the next start asks the store what the account owns.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        // A second start with no tap must set the flag again from what the store reports.
        HomeActivity next = home();
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.GONE, next.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void onlyAPurchasedRemoveAdsItemRemovesAds() {
        // Neither owned item may count: the first is remove_ads but only pending, the second is
        // purchased but under another product id.
        BillingClient.ownedPurchases.add(new Purchase(eu_consent_Helper.remove_ads_sku, PENDING, "pending", false));
        BillingClient.ownedPurchases.add(new Purchase("other_item", Purchase.PurchaseState.PURCHASED, "other", true));
        BillingClient.flowPurchase = new Purchase(eu_consent_Helper.remove_ads_sku, PENDING, "pending-2", false);
        HomeActivity home = home();

        home.findViewById(R.id.img_remove_ads).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_layout).getVisibility());
        // No token was acknowledged, neither the pending ones nor the other item's.
        assertTrue(BillingClient.acknowledgedTokens.isEmpty());
    }
}
