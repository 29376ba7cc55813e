/*
 * Robolectric tests of the phone-side share screens: the hub that opens the scanners, the four
 * scanners that list files and hand the chosen ones to a Bluetooth activity, and two screens that
 * are started directly. setUp points external storage at a temporary storage/emulated/0, makes
 * AsyncTasks run as soon as they are executed, and registers MediaRows as the "media" provider.
 * phoneFiles can then put files on disk and answer MediaStore queries for them. The helpers open
 * screens from the intents they started, lay RecyclerViews out at a fixed size to read or tap
 * rows, and press Ok in the dialog the fab shows to get the send intent.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.apkshare.AppListActivity;
import com.syviza.tools.bluetoothtransfer.bc.cshare.AllContactActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The phone side's hub and its four file scanners, which send over Bluetooth; the two screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class PhoneShareTest {

    /**
     * The component a send intent is expected to name. bluetooth() registers it so that the
     * package manager resolves send intents to it.
     */
    static final ComponentName BLUETOOTH =
            new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");

    /**
     * A fresh folder for each test, removed afterwards, so files from one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The phone's external storage, /.../storage/emulated/0 as on a phone. */
    File phone;
    /**
     * The provider instance whose rows phoneFiles fills; MediaStore queries from the scanners
     * reach it.
     */
    MediaRows media;

    @Before
    public void setUp() throws Exception {
        Device.phone();
        // Three nested folders under tmp, so the external storage path ends in storage/emulated/0,
        // as it does on a phone.
        phone = tmp.newFolder("storage", "emulated", "0");
        ShadowEnvironment.setExternalStorageDirectory(phone.toPath());
        // With a direct executor, a task's background work runs inside execute, so scans have
        // finished by the time setup returns. screensFromTheOtherVersionOpen swaps the executor to
        // hold a task back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // create("media") registers the provider under MediaStore's authority, so URIs such as
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI resolve to MediaRows.
        media = Robolectric.buildContentProvider(MediaRows.class).create("media").get();
        // Home > Start backup > phone empties them on the way (BackupOptionActivity.PhoneScreen); they outlive a test.
        HomeActivity.imageDataArrayList.clear();
        HomeActivity.imageDataArrayList2.clear();
    }

    @Test
    @Config(shadows = Device.Volumes.class)
    public void hubMakesTheCardFoldersAndItsCardsOpenTheirScreens() throws Exception {
        // Under the Volumes shadow, the card is the second external files dir, which is where the
        // hub is expected to make its folders.
        File card = Device.sdCard();
        BackupOptionActivity backup = Device.start(BackupOptionActivity.class);
        backup.findViewById(R.id.rltv_phone).performClick();
        Device.idle();
        // The hub is built from the intent that the phone tap started.
        Activity hub = open(backup, PhoneBackupOptionActivity.class);

        File root = new File(card, hub.getString(R.string.app_name));
        // The hub is expected to have created these folders under the app's folder on the card,
        // with the contact folder nested in backup_contact.
        for (String folder : new String[] {hub.getString(R.string.folder_img), hub.getString(R.string.folder_video),
                hub.getString(R.string.folder_audio), hub.getString(R.string.folder_docs),
                "backup_contact/" + hub.getString(R.string.folder_contact)}) {
            assertTrue(folder, new File(root, folder).isDirectory());
        }
        // cards and screens are parallel, six to six. Each click starts one screen, and its intent
        // is read before the next click.
        int[] cards = {R.id.card_images, R.id.card_videoes, R.id.card_audioes, R.id.card_docs, R.id.card_contact, R.id.card_apk};
        Class<?>[] screens = {PhoneImageScannerActivity.class, PhoneVideoScannerActivity.class, PhoneAudioScannerActivity.class,
                PhoneDocumentScannerActivity.class, AllContactActivity.class, AppListActivity.class};
        for (int i = 0; i < cards.length; i++) {
            hub.findViewById(cards[i]).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    /**
     * Each scanner lists the phone's two files of its kind; select-all counts 2 on the fab, a tap on the first row
     * unselects it, and Ok sends the other one alone to the Bluetooth activity, as a content URI it may read.
     */
    @Test
    public void eachScannerListsItsFilesAndSendsTheSelectionToBluetooth() throws Exception {
        bluetooth(BLUETOOTH);
        // The files and MediaStore rows exist before the hub starts, so each scanner finds them
        // when it opens.
        Map<Integer, List<File>> kinds = phoneFiles();
        PhoneBackupOptionActivity hub = Device.start(PhoneBackupOptionActivity.class);

        // Each entry gives the hub card, the scanner class, its list id and the label it shows
        // when it finds no files.
        Object[][] scanners = {
                {R.id.card_images, PhoneImageScannerActivity.class, R.id.rv_images, R.id.lbl_no_images},
                {R.id.card_videoes, PhoneVideoScannerActivity.class, R.id.rv_videoes, R.id.lbl_no_videos},
                {R.id.card_audioes, PhoneAudioScannerActivity.class, R.id.rv_audios, R.id.lbl_no_audios},
                {R.id.card_docs, PhoneDocumentScannerActivity.class, R.id.rv_docs, R.id.lbl_no_documents}};
        for (Object[] s : scanners) {
            String name = ((Class<?>) s[1]).getSimpleName();
            List<File> files = kinds.get((Integer) s[0]);
            hub.findViewById((Integer) s[0]).performClick();
            Activity scanner = open(hub, ((Class<?>) s[1]).asSubclass(Activity.class));
            RecyclerView list = scanner.findViewById((Integer) s[2]);

            // Both sides are sorted, since the scanner's order isn't checked. For images this also
            // shows that readme.md, which sits beside the pictures, is not listed.
            assertEquals(name, names(files), sorted(rowNames(list)));
            assertEquals(name, View.GONE, scanner.findViewById((Integer) s[3]).getVisibility());

            scanner.findViewById(R.id.img_selectall).performClick();
            // Moves the main looper's clock on by a second, so work that select-all posts with a
            // delay has run before the fab text is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(name, "Next 2", fab(scanner));

            // Select-all had selected row 0, so tapping it unselects it and the count drops from 2
            // to 1.
            row(list, 0).performClick();
            assertEquals(name, "Next 1", fab(scanner));
            // The name of the unselected row decides which of the two files the send intent should
            // carry.
            String unselected = rowNames(list).get(0);

            Intent sent = okOnFab(scanner);
            assertEquals(name, Intent.ACTION_SEND_MULTIPLE, sent.getAction());
            assertEquals(name, BLUETOOTH, sent.getComponent());
            // other is whichever of the two files is not shown in row 0.
            File other = files.get(0).getName().equals(unselected) ? files.get(1) : files.get(0);
            // Exactly one URI is expected: the FileProvider URI of the file that stayed selected.
            assertEquals(name, Arrays.asList(shared(other)), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            assertTrue(name, (sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Back leaves the scanner before the loop taps the hub's next card.
            scanner.findViewById(R.id.img_back).performClick();
        }
    }

    @Test
    public void scannerShowsTheLabelWhenThePhoneHasNoPicturesAndAToastWithoutBluetooth() throws Exception {
        // No files exist yet, so the image scanner finds none and hides select-all.
        PhoneImageScannerActivity empty = Device.start(PhoneImageScannerActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lbl_no_images).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.img_selectall).getVisibility());

        // The only activity that takes send intents here is outside the com.android.bluetooth
        // package, so there is no Bluetooth target.
        bluetooth(new ComponentName("com.example.mail", "com.example.mail.ShareActivity"));
        // The files now exist, so select-all has rows to pick.
        phoneFiles();
        PhoneImageScannerActivity scanner = Device.start(PhoneImageScannerActivity.class);
        scanner.findViewById(R.id.img_selectall).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Ok starts nothing, and a toast is expected instead.
        assertNull(okOnFab(scanner));
        assertEquals("Bluetooth havn't been found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesPickedInOneScannerAreNotSentFromAnother() throws Exception {
        bluetooth(BLUETOOTH);
        Map<Integer, List<File>> kinds = phoneFiles();
        PhoneBackupOptionActivity hub = Device.start(PhoneBackupOptionActivity.class);

        hub.findViewById(R.id.card_images).performClick();
        Activity images = open(hub, PhoneImageScannerActivity.class);
        // One image is selected and the screen is closed with back, keeping that selection in the
        // image scanner only.
        row(images.findViewById(R.id.rv_images), 0).performClick();
        images.findViewById(R.id.img_back).performClick();
        assertTrue(images.isFinishing());

        hub.findViewById(R.id.card_videoes).performClick();
        Activity videos = open(hub, PhoneVideoScannerActivity.class);
        RecyclerView list = videos.findViewById(R.id.rv_videoes);
        // Row 0 is the only video picked; the image chosen earlier must not be added to it.
        row(list, 0).performClick();

        Intent sent = okOnFab(videos);
        // The picked file is found by its row name in Movies and must be one of the two videos
        // written by phoneFiles.
        File picked = new File(phone, "Movies/" + rowNames(list).get(0));
        assertTrue(kinds.get(R.id.card_videoes).contains(picked));
        assertEquals(Arrays.asList(shared(picked)), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // After sending, the fab still counts only this video, so the image picked in the other
        // scanner was never counted here.
        assertEquals("Next 1", fab(videos));
    }

    /** The image screen ignores select-all until its scan has ended, then sends content URIs; the backup list. */
    @Test
    @Config(shadows = Device.Volumes.class)
    public void screensFromTheOtherVersionOpen() throws Exception {
        bluetooth(BLUETOOTH);
        List<File> pictures = phoneFiles().get(R.id.card_images);
        // Tasks are collected rather than run, so the image scan stays pending while the screen
        // starts.
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        PhoneImageScanActivity scan = Device.start(PhoneImageScanActivity.class);
        // This tap comes while the scan task is still held unrun in scans.
        scan.findViewById(R.id.img_selectall).performClick();
        // The direct executor is restored first, so any task executed while the held scan runs
        // also runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The held scan runs now, and idling delivers its results to the list.
        scans.get(0).run();
        Device.idle();
        assertEquals(2, ((RecyclerView) scan.findViewById(R.id.rv_images)).getAdapter().getItemCount());
        scan.findViewById(R.id.img_selectall).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Uri> sent = okOnFab(scan).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Compared as sets, since the order of the sent URIs isn't checked.
        assertEquals(new HashSet<>(Arrays.asList(shared(pictures.get(0)), shared(pictures.get(1)))), new HashSet<>(sent));

        // Contact backups are read from the contact folder directly under the app's folder on the
        // card.
        File backups = new File(Device.sdCard(), Device.app().getString(R.string.app_name) + "/"
                + Device.app().getString(R.string.folder_contact));
        backups.mkdirs();
        // The content is 24 bytes: "BEGIN:VCARD" with CRLF is 13 and "END:VCARD" with CRLF is 11,
        // so the row is expected to read "Size: 24 B".
        Files.write(new File(backups, "2024_contacts.vcf").toPath(), "BEGIN:VCARD\r\nEND:VCARD\r\n".getBytes());
        PhoneContactBackupActivity contacts = Device.start(PhoneContactBackupActivity.class);
        RecyclerView list = contacts.findViewById(R.id.rv_contacts_backup);
        // Laid out so that getChildAt(0) returns the first row.
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("2024_contacts.vcf", ((TextView) list.getChildAt(0).findViewById(R.id.txt_data)).getText().toString());
        assertEquals("Size: 24 B", ((TextView) list.getChildAt(0).findViewById(R.id.txt_size)).getText().toString());
    }

    /**
     * Two files of each kind where a phone keeps them, the MediaStore rows of the pictures, videos and audio;
     * a note that is no picture beside the pictures. Returns the files by the hub card that lists them.
     */
    Map<Integer, List<File>> phoneFiles() throws IOException {
        Map<Integer, List<File>> kinds = new HashMap<>();
        // The four folders sit under phone, where a phone keeps each kind, and every file holds
        // 2048 bytes.
        kinds.put(R.id.card_images, files("DCIM/Camera", "beach.jpg", "cat.png"));
        kinds.put(R.id.card_videoes, files("Movies", "party.mp4", "trip.mkv"));
        kinds.put(R.id.card_audioes, files("Music", "song.mp3", "voice.wav"));
        kinds.put(R.id.card_docs, files("Documents", "invoice.pdf", "notes.txt"));
        // The note is not in kinds and has no MediaStore row, so no scanner is expected to list
        // it.
        files("DCIM/Camera", "readme.md");
        // Only images, video and audio get rows. Any other URI, documents included, gets an empty
        // cursor from MediaRows.
        media.rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, kinds.get(R.id.card_images));
        media.rows.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, kinds.get(R.id.card_videoes));
        media.rows.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, kinds.get(R.id.card_audioes));
        return kinds;
    }

    List<File> files(String folder, String... names) throws IOException {
        // folder is relative to the fake external storage root set in setUp.
        File dir = new File(phone, folder);
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        for (String name : names) {
            File file = new File(dir, name);
            // 2048 zero bytes, so every file has a real size on disk.
            Files.write(file.toPath(), new byte[2048]);
            files.add(file);
        }
        return files;
    }

    /** An activity of the given package that takes ACTION_SEND / ACTION_SEND_MULTIPLE of any type. */
    static void bluetooth(ComponentName target) throws Exception {
        // SEND and SEND_MULTIPLE with CATEGORY_DEFAULT, which implicit activity intents require to
        // resolve, and any MIME type.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        // The activity is registered first, then its filter, so queries for send intents return
        // target.
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    /** The activity the screen started, built from its intent. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        Device.idle();
        return activity;
    }

    /** Taps the fab, then Ok in the dialog it asks with; returns the intent started, or null. */
    static Intent okOnFab(Activity scanner) {
        scanner.findViewById(R.id.fab).performClick();
        // Ok is the positive button of the latest AlertDialog, which is the one the fab tap just
        // showed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        // This is null when Ok started nothing, as when no Bluetooth target exists.
        return shadowOf(scanner).getNextStartedActivity();
    }

    /** The app's FileProvider URI for a file, which the receiver may read. */
    static Uri shared(File file) {
        // The authority is the package name plus ".provider" and must match the app's FileProvider
        // declaration. getUriForFile throws IllegalArgumentException for a file outside its
        // configured paths.
        return FileProvider.getUriForFile(Device.app(), Device.app().getPackageName() + ".provider", file);
    }

    static String fab(Activity scanner) {
        return ((TextView) scanner.findViewById(R.id.fab)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        layout(list);
        // Returns the row's rltv_main view, the one the tests tap to toggle a selection.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rltv_main);
    }

    static List<String> rowNames(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_img_name))
                    .getText().toString());
        }
        return names;
    }

    static void layout(RecyclerView list) {
        assertNotNull("no adapter", list.getAdapter());
        // A fixed 1080x1920 measure and layout makes the list bind holders.
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return sorted(names);
    }

    static List<String> sorted(List<String> names) {
        // Sorts a copy, so the caller's list keeps its own order.
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    /** MediaStore's provider ("media"): for a content URI, rows whose every asked column holds a file's path. */
    public static class MediaRows extends Device.Rows {
        /**
         * Keyed by content URI; a URI with no entry gives an empty cursor.
         */
        final Map<Uri, List<File>> rows = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the columns asked for, and every column of a row holds the
            // file's path, so whichever column the app reads gives that path.
            MatrixCursor cursor = new MatrixCursor(projection);
            // For a URI with no entry, the cursor keeps its columns and has no rows.
            List<File> files = rows.get(uri);
            if (files != null) {
                for (File file : files) {
                    Object[] row = new Object[projection.length];
                    Arrays.fill(row, file.getAbsolutePath());
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
    }
}
