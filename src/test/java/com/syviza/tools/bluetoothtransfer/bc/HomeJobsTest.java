/*
 * Robolectric tests of what the home screen starts: the backup menu, the remove-ads and consent
 * dialogs, the ad banner and the back key. setUp gives each test a phone with mounted storage,
 * granted permissions, StatFs figures and a connected Wi-Fi network. The tests then change the
 * network and the FastSave booleans through online and flag before they start or resume a screen.
 * A started screen is read back from the shadow as an intent and, where needed, built from that
 * intent with Robolectric.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() throws Exception {
        Device.phone();
        Device.storage(1000, 375);
        online(true);
    }

    /** The device's network: connected Wi-Fi, or none. */
    static void online(boolean on) {
        // online(false) sets the active network info to null, which is what a device with no
        // connection reports.
        ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void flag(String key, boolean value) {
        FastSave.getInstance().saveBoolean(key, value);
    }

    /**
     * A key that was never written reads as false, so each flag starts off until a test sets it.
     */
    static boolean flag(String key) {
        return FastSave.getInstance().getBoolean(key, false);
    }

    static HomeActivity home() throws Exception {
        return (HomeActivity) Device.start(Device.launcher());
    }

    /**
     * The intents read here name their target component, so this gives the class of the screen
     * that was started.
     */
    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Idles the main looper after the click so that any work the click posts has run before the
     * test asserts.
     */
    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Device.idle();
    }

    static String header(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString();
    }

    @Test
    @Config(shadows = Device.Volumes.class)
    public void startBackupOpensPhoneMyBackupAndCardAtOnce() throws Exception {
        // The card has 2000 blocks with 1500 free. With the Volumes shadow it appears as a second
        // external files dir.
        ShadowStatFs.registerStats(Device.sdCard(), 2000, 1500, 1500);
        flag("GOOGLE_PLAY_STORE_USERS_ONLY", true); // an interstitial is requested, the stand-in never loads one
        HomeActivity home = home();

        home.findViewById(R.id.rltv_startbackup).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BackupOptionActivity.class.getName(), screen(intent));
        BackupOptionActivity backup = Robolectric.buildActivity(BackupOptionActivity.class, intent).setup().get();
        Device.idle();

        // A row is added first, so the assertion after the phone tap shows that the tap empties
        // the static list.
        HomeActivity.imageDataArrayList.add(new ImageData());
        backup.findViewById(R.id.rltv_phone).performClick();
        assertEquals(PhoneBackupOptionActivity.class.getName(), screen(shadowOf(backup).getNextStartedActivity()));
        assertTrue(HomeActivity.imageDataArrayList.isEmpty());

        flag("REMOVE_ADS", true);
        backup.findViewById(R.id.rltv_mybackup).performClick();
        assertEquals(MyWorkActivity.class.getName(), screen(shadowOf(backup).getNextStartedActivity()));
        // The card option opens FunctionActivity because the card registered above exists;
        // cardWithoutSdCardAsksToInsertOne covers the case without a card.
        backup.findViewById(R.id.rltv_card).performClick();
        assertEquals(FunctionActivity.class.getName(), screen(shadowOf(backup).getNextStartedActivity()));
    }

    @Test
    public void cardWithoutSdCardAsksToInsertOne() {
        // Without the Volumes shadow, Robolectric reports only the first external files dir, so
        // the screen sees no card.
        BackupOptionActivity backup = Device.start(BackupOptionActivity.class);

        backup.findViewById(R.id.rltv_card).performClick();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Please Intert SD card", shadowOf(alert).getMessage().toString());
        // The alert is the only result, and no screen is started.
        assertNull(shadowOf(backup).getNextStartedActivity());
    }

    @Test
    public void removeAdsDialogCancelsAndUnpaidBuyChangesNothing() throws Exception {
        flag("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        HomeActivity home = home();

        home.findViewById(R.id.img_remove_ads).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Confirm Your In-App Purchase", header(dialog));
        // No only dismisses the dialog.
        click(dialog, R.id.dialog_conform_btn_no);
        assertFalse(dialog.isShowing());

        home.findViewById(R.id.img_remove_ads).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Yes also closes the dialog, but no purchase completes here. REMOVE_ADS therefore stays
        // false, and both the banner and the remove-ads button stay visible.
        click(dialog, R.id.dialog_conform_btn_yes);
        assertFalse(dialog.isShowing());
        assertFalse(flag("REMOVE_ADS"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_remove_ads).getVisibility());
    }

    @Test
    public void infoOpensSettingsWithNameAndVersionAndBack() throws Exception {
        HomeActivity home = home();

        home.findViewById(R.id.img_info).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), screen(intent));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        // innerText gathers the text of every view under the content root, so the name and version
        // may sit in any view. The assertion message prints that text on failure.
        String shown = shadowOf((View) settings.findViewById(android.R.id.content)).innerText();
        assertTrue(shown, shown.contains(settings.getString(R.string.app_name)));
        assertTrue(shown, shown.contains("Version 1.0"));
        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void adLayoutFollowsNetworkRemoveAdsAndPlayStoreFlags() throws Exception {
        flag("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        // Built through a controller rather than Device.start so the same activity can be paused
        // and resumed. Each resume is expected to recompute the banner's visibility from the
        // network and the flags.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Device.idle(); // the native ad fails to load
        HomeActivity home = controller.get();
        View ad = home.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());

        online(false);
        // Offline, the banner is expected to hide.
        controller.pause().resume();
        assertEquals(View.GONE, ad.getVisibility());

        online(true);
        // Back online as an EEA user whose consent is already stored, the banner shows again.
        // Because ADS_CONSENT_SET is set, no consent dialog comes up on this resume.
        flag("EEA_USER", true);
        flag("ADS_CONSENT_SET", true);
        controller.pause().resume();
        assertEquals(View.VISIBLE, ad.getVisibility());

        // With GOOGLE_PLAY_STORE_USERS_ONLY off, the banner hides even when online; turning it
        // back on shows it again.
        flag("GOOGLE_PLAY_STORE_USERS_ONLY", false);
        controller.pause().resume();
        assertEquals(View.GONE, ad.getVisibility());

        flag("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        controller.pause().resume();
        assertEquals(View.VISIBLE, ad.getVisibility());

        // REMOVE_ADS hides the banner even though every other condition that shows it still holds.
        flag("REMOVE_ADS", true);
        controller.pause().resume();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    @Config(shadows = Device.Volumes.class)
    public void returningToAScreenLeavesOneBanner() throws Exception {
        // Adds the card dir, so the Sd screens in the list find a card when they are built.
        Device.sdCard();
        flag("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(BackupOptionActivity.class,
                PhoneBackupOptionActivity.class, PhoneAudioScannerActivity.class, PhoneVideoScannerActivity.class,
                PhoneDocumentScannerActivity.class, PhoneImageScanActivity.class, MyWorkPhoneActivity.class,
                MyWorkPhoneAudioActivity.class, MyWorkPhoneDocumentActivity.class, MyWorkPhoneImagesActivity.class,
                MyWorkPhoneVideosActivity.class, MyWorkSdActivity.class, MyWorkSdDocumentActivity.class,
                MyWorkSdImagesActivity.class, MyWorkSdVideosActivity.class,
                com.syviza.tools.bluetoothtransfer.bc.cshare.AllContactActivity.class)) {
            ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(screen).setup();
            Device.idle();
            // Two more pause/resume cycles. A banner added on each resume without the previous one
            // being removed would leave ad_layout with more than one child.
            controller.pause().resume().pause().resume();
            Device.idle();
            assertEquals(screen.getSimpleName(), 1,
                    ((android.view.ViewGroup) controller.get().findViewById(R.id.ad_layout)).getChildCount());
        }
    }

    @Test
    public void eeaUserWithoutConsentIsAskedAndTheAnswerStored() throws Exception {
        // An EEA user with ADS_CONSENT_SET still false by default, so setup is expected to show
        // the consent dialog.
        flag("EEA_USER", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ads Consent", header(dialog));
        // No stores the consent as answered and chooses non-personalized ads.
        click(dialog, R.id.dialog_conform_btn_no);
        assertTrue(flag("ADS_CONSENT_SET"));
        assertTrue(flag("SHOW_NON_PERSONALIZE_ADS"));

        controller.pause().resume();
        // Getting the same dialog object back means this resume opened no new dialog once the
        // answer was stored.
        assertEquals(dialog, ShadowDialog.getLatestDialog()); // not asked again

        // Clearing the stored answer makes the next resume ask again. Yes then turns
        // non-personalized ads off.
        flag("ADS_CONSENT_SET", false);
        controller.pause().resume();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, R.id.dialog_conform_btn_yes);
        assertTrue(flag("ADS_CONSENT_SET"));
        assertFalse(flag("SHOW_NON_PERSONALIZE_ADS"));
    }

    @Test
    public void backWithAdsRemovedOrOfflineAsksBeforeExit() throws Exception {
        // Offline before the screen starts.
        online(false);
        HomeActivity home = home();

        // Offline, back is expected to ask with the Exit dialog, and No keeps the activity
        // running.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit", header(dialog));
        click(dialog, R.id.dialog_conform_btn_no);
        assertFalse(home.isFinishing());

        // Online but with ads removed, back also asks. Yes then finishes the activity.
        online(true);
        flag("REMOVE_ADS", true);
        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit", header(dialog));
        click(dialog, R.id.dialog_conform_btn_yes);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnlineWithAdsLeavesThroughTheExitScreen() throws Exception {
        HomeActivity home = home();

        // Online with ads on, back shows no dialog, and the activity is finishing right after it.
        home.onBackPressed();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(home.isFinishing());
    }
}
