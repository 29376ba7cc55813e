/*
 * Covers vCard backups of contacts: writing one from the phone book, listing it with its size, and
 * opening, sending and deleting it from a row's menu. The nested Contacts provider is registered
 * under the contacts authority. It serves lookup keys and per-key vCards from its own fields, and
 * keeps each descriptor it opens so assertClosed can check that all were closed. SdCardBackupTest
 * supplies the backup root and card screens, and share installs activities that accept
 * text/x-vcard. row, menu and assertShared read the single row, pick a popup item and check
 * FileProvider sharing. One test changes the default time zone; tearDown resets it after every
 * test.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers Device.Volumes as a shadow, so storage volumes come from Device for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Volumes.class)
public class ContactBackupTest {

    /**
     * Each vCard ends in CRLF, so a full backup is simply the strings joined with nothing between
     * them.
     */
    static final String ANN = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:555-0101\r\nEND:VCARD\r\n";
    static final String BOB = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Ray\r\nTEL;TYPE=HOME:555-0202\r\nEND:VCARD\r\n";
    /**
     * Cid has no TEL line: a contact with no number.
     */
    static final String CID = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Cid Roe\r\nEND:VCARD\r\n";

    Contacts contacts;
    /**
     * The card screen writes its backups into this folder.
     */
    File folder = new File(SdCardBackupTest.backup(), "backup_contact");

    @Before
    public void setUp() throws Exception {
        Device.phone();
        // Creates the provider and registers it under the contacts authority, so the app's contact
        // queries and vCard opens reach it.
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        // A null default makes the JVM fall back to the system zone, undoing the zone set in the
        // first test.
        TimeZone.setDefault(null);
    }

    /** Ann has two numbers, Cid none; "gone" was deleted meanwhile: its vCard can't be read, it is left out. */
    void phoneBook() {
        contacts.vcards.put("ann", ANN);
        // A null vCard makes openFile throw FileNotFoundException for "gone", the case the backup
        // must skip.
        contacts.vcards.put("gone", null);
        contacts.vcards.put("bob", BOB);
        contacts.vcards.put("cid", CID);
        // The phone rows list Ann twice and "gone" once, and Cid not at all.
        contacts.phones = new String[] {"ann", "ann", "gone", "bob"};
    }

    @Test
    public void backupWritesEachContactsVcardOnceIntoADatedVcfAndListsItWithItsSize() throws Exception {
        phoneBook();
        Device.sdCard();

        ContactBackupActivity screen = SdCardBackupTest.openCard(R.id.card_contact, ContactBackupActivity.class);
        // When the folder holds no backup, opening the screen shows a toast.
        assertEquals("No Backup Available", ShadowToast.getTextOfLatestToast());

        // a zone where it is now 18:30
        int offset = Math.floorMod(18 * 60 + 30 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60, 24 * 60);
        // Picks the offset where the local time is 18:30. For example, at 20:00 UTC: 1110 - 1200 =
        // -90, floorMod 1440 gives 1350 minutes, so GMT+22:30.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
        screen.findViewById(R.id.img_backup).performClick();
        // The animation overlay shows while the backup runs; after three seconds of main-looper
        // time it is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_anim).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, screen.findViewById(R.id.rel_anim).getVisibility());

        File[] backups = folder.listFiles();
        // Exactly one file, so the backup wrote once.
        assertEquals(1, backups.length);
        // The 18 in the name proves the timestamp uses the default zone set above; minutes and
        // seconds are not checked.
        assertTrue(backups[0].getName(),
                backups[0].getName().matches("\\d{4}-\\d{2}-\\d{2} 18:\\d{2}:\\d{2}_contacts\\.vcf"));
        // Ann appears once despite her two phone rows, "gone" is skipped and Cid is kept without a
        // number. The order is the provider's insertion order.
        assertEquals(ANN + BOB + CID, new String(Files.readAllBytes(backups[0].toPath()), StandardCharsets.UTF_8));
        // Each vCard descriptor the backup opened must have been closed.
        contacts.assertClosed();

        View row = row(screen);
        assertEquals(backups[0].getName(), ((TextView) row.findViewById(R.id.txt_data)).getText().toString());
        // The vCards are ASCII, so string length equals the byte size shown.
        assertEquals("Size: " + (ANN + BOB + CID).length() + " B", ((TextView) row.findViewById(R.id.txt_size)).getText().toString());
    }

    @Test
    public void aBackupsMenuOpensItSendsItAndDeletesItAfterAsking() throws Exception {
        Device.sdCard();
        // A backup written directly, so this test does not depend on the backup step.
        File backup = SdCardBackupTest.write(folder, "2024-05-01 18:04:51_contacts.vcf", ANN);
        // The registered importer is the only text/x-vcard viewer; the open intent must name its
        // package.
        ComponentName importer = share("com.android.contacts", "com.android.contacts.vcard.ImportVCardActivity", Intent.ACTION_VIEW);
        share("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity", Intent.ACTION_SEND);

        ContactBackupActivity screen = SdCardBackupTest.openCard(R.id.card_contact, ContactBackupActivity.class);
        assertEquals("Size: " + ANN.length() + " B", ((TextView) row(screen).findViewById(R.id.txt_size)).getText().toString());

        menu(row(screen), R.id.it_open);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Open passes the FileProvider URI as the intent's data, not as a stream extra.
        assertShared(backup, open, open.getData());
        assertEquals("text/x-vcard", open.getType());
        assertEquals(importer.getPackageName(), open.getPackage());

        menu(row(screen), R.id.it_send);
        Intent send = shadowOf(screen).getNextStartedActivity();
        // Fails with this message when no activity was started.
        assertNotNull("nothing sent", send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertShared(backup, send, send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(row(screen), R.id.it_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the delete and the list refresh that follow the confirm run on the main looper.
        Device.idle();
        assertFalse(backup.exists());
        // The deleted file's row is gone from the adapter too.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_contacts_backup)).getAdapter().getItemCount());
    }

    @Test
    public void theOtherVersionsBackupWithoutACardIsListedOncePerContactAndItsRowsFollowADelete() throws Exception {
        phoneBook();
        // This folder already holds one backup holding BOB before the screen is opened.
        File contactsFolder = new File(SdCardBackupTest.backup(), "Contacts");
        File older = SdCardBackupTest.write(contactsFolder, "2024-05-01 18:04:51_contacts.vcf", BOB);
        share("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity", Intent.ACTION_SEND);

        // Started directly, without Device.sdCard().
        PhoneContactBackupActivity screen = Device.start(PhoneContactBackupActivity.class);
        screen.findViewById(R.id.img_backup).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        File[] backups = contactsFolder.listFiles();
        assertEquals(2, backups.length);
        // listFiles has no fixed order, so the new file is whichever one is not the pre-written
        // one.
        File made = backups[0].equals(older) ? backups[1] : backups[0];
        assertEquals(ANN + BOB + CID, new String(Files.readAllBytes(made.toPath()), StandardCharsets.UTF_8));
        contacts.assertClosed();

        RecyclerView list = screen.findViewById(R.id.rv_contacts_backup);
        // Deletes whichever backup is first in the list; the checks that follow accept either one.
        menu(list.findViewHolderForAdapterPosition(0).itemView, R.id.it_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        View row = row(screen);
        // The remaining row must name a file that still exists, so the delete removed the other
        // file and the list followed.
        File kept = new File(contactsFolder, ((TextView) row.findViewById(R.id.txt_data)).getText().toString());
        assertTrue(kept.exists());
        // The size comes from the real file, since either backup may be the one kept.
        assertEquals("Size: " + kept.length() + " B", ((TextView) row.findViewById(R.id.txt_size)).getText().toString());
        menu(row, R.id.it_send);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertShared(kept, send, send.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(row, R.id.it_open);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertShared(kept, open, open.getData());
    }

    static View row(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_contacts_backup);
        // Precondition: exactly one backup is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    static void menu(View row, int item) {
        row.findViewById(R.id.img_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the popup's item listener with the chosen item, as a user pick would, without
        // touching the menu's views.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** The intent hands {@code file} out through the app's FileProvider, readable by the receiver. */
    static void assertShared(File file, Intent intent, Uri uri) {
        // The authority is the package name plus ".provider".
        assertEquals(FileProvider.getUriForFile(Device.app(), Device.app().getPackageName() + ".provider", file), uri);
        // The flags go into the message, so a failure shows which bits were set.
        assertTrue(intent.getFlags() + "", (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** An installed activity that takes a vCard with {@code action}. */
    static ComponentName share(String pkg, String cls, String action) throws Exception {
        ComponentName component = new ComponentName(pkg, cls);
        // The activity is added first, then given a filter for the action and the vCard type, so
        // an implicit intent resolves to it.
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so a filter without it would
        // not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/x-vcard");
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /**
     * The contacts provider: a contact row per lookup key, a phone row per number, and each key's vCard (none for a
     * null one). It keeps the descriptors it opens.
     */
    static class Contacts extends Device.Rows {
        /**
         * Insertion order sets the order of contact rows, and so the order of vCards in a backup.
         */
        final Map<String, String> vcards = new LinkedHashMap<>();
        /**
         * One lookup key per phone row; a key may repeat.
         */
        String[] phones = {};
        final List<ParcelFileDescriptor> opened = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only a LOOKUP_KEY column, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.LOOKUP_KEY});
            // Any other URI gives an empty cursor.
            Iterable<String> keys = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? vcards.keySet()
                    : uri.equals(Phone.CONTENT_URI) ? Arrays.asList(phones) : new ArrayList<String>();
            for (String key : keys) {
                cursor.addRow(new Object[] {key});
            }
            return cursor;
        }

        void assertClosed() {
            // Also fails when nothing was opened, so a backup that read no vCard cannot pass.
            assertFalse(opened.isEmpty());
            for (ParcelFileDescriptor descriptor : opened) {
                // A ParcelFileDescriptor's FileDescriptor stops being valid once it is closed.
                assertFalse("descriptor left open", descriptor.getFileDescriptor().valid());
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only URIs under CONTENT_VCARD_URI followed by a slash are served, keyed by the last
            // segment. A missing key and a null vCard both give null.
            String vcard = uri.toString().startsWith(ContactsContract.Contacts.CONTENT_VCARD_URI + "/")
                    ? vcards.get(uri.getLastPathSegment()) : null;
            if (vcard == null) {
                throw new FileNotFoundException(uri.toString());
            }
            try {
                // The vCard is written to a cache file named after the key and opened read-only;
                // opening the same key again rewrites that file.
                File file = new File(Device.app().getCacheDir(), uri.getLastPathSegment() + ".vcf");
                Files.write(file.toPath(), vcard.getBytes(StandardCharsets.UTF_8));
                opened.add(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                return opened.get(opened.size() - 1);
            } catch (java.io.IOException e) {
                // openFile may only throw FileNotFoundException, so an IOException is wrapped in
                // one.
                throw new FileNotFoundException(e.toString());
            }
        }
    }
}
