/*
 * Drives the SD-card backup flow from the home screen through the options screen to
 * FunctionActivity and then into each scanner screen. The tests check which card files each screen
 * lists, how taps and select-all change the counter fab, and that confirming copies exactly the
 * chosen files into a subfolder of the backup folder. MediaRows answers MediaStore queries with
 * the files a test puts into it, and AsyncTask work runs inline unless a test swaps the executor.
 * The helpers chain in order: openCard or follow builds a screen, row finds an entry to tap,
 * confirm runs the copy and assertCopies checks the result.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Volumes.class)
public class SdCardBackupTest {

    /**
     * Rebuilt for each test by setUp; a test fills its rows before opening a screen, because that
     * screen's scan reads them during setup and the idle that follows it.
     */
    MediaRows media;

    @Before
    public void setUp() throws Exception {
        Device.phone();
        // Runs each AsyncTask's background work at once on the calling thread, so a scan started
        // while a screen is set up has finished when setup returns;
        // selectAllTappedWhileTheScanRunsIsIgnored swaps this executor out again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers MediaRows under the authority media, the one MediaStore content uris use, so
        // the screens' MediaStore queries reach it.
        media = Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    @Test
    public void cardHubFromHomeMakesBackupFoldersAndOpensItsFiveScreens() throws Exception {
        // With only one external dir registered, the hub starts with its function panel gone;
        // adding sdcard1 below is what makes it visible.
        ShadowEnvironment.addExternalDir("emulated");
        FunctionActivity noCard = Device.start(FunctionActivity.class);
        assertEquals(View.GONE, noCard.findViewById(R.id.rltv_function).getVisibility());

        ShadowEnvironment.addExternalDir("sdcard1");
        Device.storage(1000, 375);
        // sdcard1 becomes the second entry of getExternalFilesDirs, index 1, and gets StatFs
        // figures of 2000 blocks with 1500 free and 1500 available.
        ShadowStatFs.registerStats(Device.app().getExternalFilesDirs(null)[1], 2000, 1500, 1500);
        Activity home = Device.start(Device.launcher());
        home.findViewById(R.id.rltv_startbackup).performClick();
        Activity options = follow(home, BackupOptionActivity.class);
        options.findViewById(R.id.rltv_card).performClick();
        Activity hub = follow(options, FunctionActivity.class);

        assertEquals(View.VISIBLE, hub.findViewById(R.id.rltv_function).getVisibility());
        // Opening the hub must already have created these four subfolders under backup().
        for (String folder : new String[] {"Images", "Videos", "Audios", "Documents"}) {
            assertTrue(folder, new File(backup(), folder).isDirectory());
        }
        // cards and screens are parallel arrays: the card at index i must start the screen at the
        // same index, checked against the hub's started-intent queue one tap at a time.
        int[] cards = {R.id.card_images, R.id.card_videoes, R.id.card_audioes, R.id.card_docs, R.id.card_contact};
        Class<?>[] screens = {ImageScanActivityOther.class, VideoScannerActivity.class, AudioScannerActivity.class,
                DocumentScannerActivity.class, ContactBackupActivity.class};
        for (int i = 0; i < cards.length; i++) {
            hub.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void picturesOfTheCardAllSelectedAreCopiedIntoImages() throws Exception {
        File card = Device.sdCard();
        File a = write(new File(card, "DCIM"), "a.jpg", "picture a");
        File b = write(new File(card, "DCIM"), "b.png", "picture b");
        write(new File(card, "DCIM"), "notes.txt", "not a picture");
        // This file lies outside the card, so although MediaStore returns it the image list must
        // leave it out, giving two rows; notes.txt is in no MediaStore row at all.
        File phone = write(new File(Device.app().getCacheDir(), "storage/emulated/0/DCIM"), "p.jpg", "phone picture");
        media.rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File[] {a, b, phone});

        ImageScanActivityOther screen = openCard(R.id.card_images, ImageScanActivityOther.class);
        RecyclerView list = screen.findViewById(R.id.rv_images);
        assertEquals(2, list.getAdapter().getItemCount());

        TextView fab = screen.findViewById(R.id.fab);
        // Picking one row shows the fab and sets its count to 1.
        row(list, "a.jpg").performClick();
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals("Next 1", fab.getText().toString());
        // With a.jpg already picked, select all ends at two picks rather than toggling a.jpg off,
        // so it picks every row.
        screen.findViewById(R.id.img_selectall).performClick();
        // Moves the paused main looper's clock on by one second so work posted with a delay of up
        // to a second runs before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Next 2", fab.getText().toString());

        // Only a.jpg and b.png may land in Images, and the screen must finish after the copy.
        confirm(fab);
        assertCopies(new File(backup(), "Images"), a, b);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oneTappedVideoOfTheCardIsCopiedIntoVideos() throws Exception {
        File card = Device.sdCard();
        File clip = write(new File(card, "Movies"), "clip.mp4", "video clip");
        File film = write(new File(card, "Movies"), "film.mkv", "video film");
        // film.srt is on the card but not among MediaStore's video rows, so the list holds only
        // clip and film.
        write(new File(card, "Movies"), "film.srt", "subtitles");
        media.rows.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File[] {clip, film});

        VideoScannerActivity screen = openCard(R.id.card_videoes, VideoScannerActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_videoes);
        assertEquals(2, list.getAdapter().getItemCount());

        TextView fab = screen.findViewById(R.id.fab);
        // One tap picks only film.mkv, so the copy must leave clip.mp4 out.
        row(list, "film.mkv").performClick();
        assertEquals("Next 1", fab.getText().toString());

        confirm(fab);
        assertCopies(new File(backup(), "Videos"), film);
    }

    @Test
    public void audioTappedOnAndOffAgainIsLeftOutOfTheCopyIntoAudios() throws Exception {
        File card = Device.sdCard();
        File song = write(new File(card, "Music"), "song.mp3", "song");
        File memo = write(new File(card, "Music"), "memo.m4a", "memo");
        write(new File(card, "Music"), "cover.jpg", "cover");
        media.rows.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File[] {song, memo});

        AudioScannerActivity screen = openCard(R.id.card_audioes, AudioScannerActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_audios);
        assertEquals(2, list.getAdapter().getItemCount());

        TextView fab = screen.findViewById(R.id.fab);
        // A second tap on the same row undoes the pick, and at zero picks the fab is hidden.
        row(list, "song.mp3").performClick();
        row(list, "song.mp3").performClick();
        assertEquals(View.GONE, fab.getVisibility());
        row(list, "memo.m4a").performClick();
        assertEquals("Next 1", fab.getText().toString());

        confirm(fab);
        assertCopies(new File(backup(), "Audios"), memo);
    }

    @Test
    public void documentsBesideTheCardsPicturesAreCopiedIntoDocuments() throws Exception {
        File card = Device.sdCard();
        // photo.jpg is both on the card and a MediaStore image row, and tune.mp3 is audio; neither
        // may be listed, so three of the five files remain.
        File photo = write(new File(card, "Download"), "photo.jpg", "photo");
        File pdf = write(new File(card, "Download"), "report.pdf", "pdf");
        File xlsx = write(new File(card, "Download"), "sheet.xlsx", "xlsx");
        File vcf = write(new File(card, "Download"), "people.vcf", "vcf");
        write(new File(card, "Download"), "tune.mp3", "mp3");
        media.rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File[] {photo});

        DocumentScannerActivity screen = openCard(R.id.card_docs, DocumentScannerActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_docs);
        assertEquals(3, list.getAdapter().getItemCount());

        TextView fab = screen.findViewById(R.id.fab);
        screen.findViewById(R.id.img_selectall).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Next 3", fab.getText().toString());

        confirm(fab);
        // Argument order does not matter, as assertCopies sorts the names before comparing.
        assertCopies(new File(backup(), "Documents"), pdf, vcf, xlsx);
    }

    @Test
    public void backArrowLeavesTheCardsDocumentsScreen() throws Exception {
        Device.sdCard();
        DocumentScannerActivity screen = openCard(R.id.card_docs, DocumentScannerActivity.class);

        screen.findViewById(R.id.img_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screensOpenWhileSharedStorageIsNotMounted() throws Exception {
        // Each screen must still start and not finish itself while shared storage reports
        // unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        for (Class<? extends Activity> type : Arrays.asList(FunctionActivity.class, ImageScanActivityOther.class,
                VideoScannerActivity.class, DocumentScannerActivity.class)) {
            assertFalse(type.getSimpleName(), Device.start(type).isFinishing());
        }
    }

    @Test
    public void selectAllTappedWhileTheScanRunsIsIgnored() throws Exception {
        Device.sdCard();
        List<Runnable> scans = new ArrayList<>();
        // Queues every AsyncTask runnable without running it, so each scan stays unfinished while
        // select all is tapped.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        for (Class<? extends Activity> type : Arrays.asList(ImageScanActivityOther.class, DocumentScannerActivity.class)) {
            Device.start(type).findViewById(R.id.img_selectall).performClick();
            // imageDataArrayList2 is a static list on HomeActivity shared by both screens; staying
            // empty shows the tap added nothing while no scan had finished.
            assertTrue(type.getSimpleName(), HomeActivity.imageDataArrayList2.isEmpty());
        }
    }

    /** Turning the phone builds the screen again: its files are listed once and the earlier pick is dropped. */
    @Test
    public void aRecreatedScreenListsEachFileOnceAndCountsOnlyNewPicks() throws Exception {
        File card = Device.sdCard();
        File a = write(new File(card, "DCIM"), "a.jpg", "picture a");
        File b = write(new File(card, "DCIM"), "b.png", "picture b");
        // The documents screen must list only report.pdf and notes.txt here, leaving out the two
        // pictures and the two videos under Movies.
        write(new File(card, "DCIM"), "report.pdf", "pdf");
        write(new File(card, "DCIM"), "notes.txt", "txt");
        media.rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File[] {a, b});
        media.rows.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File[] {
                write(new File(card, "Movies"), "clip.mp4", "clip"), write(new File(card, "Movies"), "film.mkv", "film")});

        // Each row holds the screen class, its list id, the name picked before the rebuild and the
        // name picked after it.
        Object[][] screens = {{ImageScanActivityOther.class, R.id.rv_images, "a.jpg", "b.png"},
                {VideoScannerActivity.class, R.id.rv_videoes, "clip.mp4", "film.mkv"},
                {DocumentScannerActivity.class, R.id.rv_docs, "notes.txt", "report.pdf"}};
        for (Object[] s : screens) {
            // Builds without an intent and runs the lifecycle to resume; the controller is kept so
            // recreate can rebuild the same screen.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(((Class<?>) s[0]).asSubclass(Activity.class)).setup();
            Device.idle();
            row(screen.get().findViewById((Integer) s[1]), (String) s[2]).performClick();
            // recreate destroys the activity and builds a new one, which scans again; the idle
            // lets that scan's posted work finish before counting.
            screen.recreate();
            Device.idle();
            RecyclerView list = screen.get().findViewById((Integer) s[1]);
            // A count of two rather than four shows the rows of the first scan were not kept
            // alongside those of the second.
            assertEquals(s[0].toString(), 2, list.getAdapter().getItemCount());
            row(list, (String) s[3]).performClick();
            assertEquals(s[0].toString(), "Next 1", ((TextView) screen.get().findViewById(R.id.fab)).getText().toString());
        }
    }

    /** The phone's backup folder, <external storage>/<app_name>. */
    static File backup() {
        return new File(Environment.getExternalStorageDirectory(), "Backup and Restore");
    }

    /** Opens FunctionActivity, taps a card and builds the screen it starts. */
    static <T extends Activity> T openCard(int cardId, Class<T> type) {
        // Each call starts its own hub instance and consumes the intent its card tap starts.
        FunctionActivity hub = Device.start(FunctionActivity.class);
        hub.findViewById(cardId).performClick();
        return follow(hub, type);
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the oldest activity intent started by from that no one has consumed yet, and fails
        // if it targets another class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with that intent hands its extras to the new screen; the idle then runs
        // whatever setup posted to the main looper.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Device.idle();
        return activity;
    }

    static File write(File dir, String name, String text) throws Exception {
        // Creates missing parent folders and overwrites any existing file with the UTF-8 bytes of
        // text.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The list row whose name reads {@code name}. */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Needs every position already bound to a holder, since it reads itemView directly;
            // the returned view is rltv_main inside the matching row.
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(R.id.txt_img_name)).getText().toString().equals(name)) {
                return item.findViewById(R.id.rltv_main);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the counter fab and Ok in the dialog it opens, then lets the copy finish. */
    static void confirm(View fab) {
        fab.performClick();
        // The latest dialog Robolectric recorded, which must be the one the fab just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the copy started by Ok finish on the main looper before the caller checks files.
        Device.idle();
    }

    /**
     * Checks each source byte for byte against the same name in folder, then that folder holds
     * exactly those names and no others; both arrays are sorted because File.list gives no fixed
     * order, so for pdf, vcf and xlsx the found list must read people.vcf, report.pdf, sheet.xlsx.
     */
    static void assertCopies(File folder, File... sources) throws Exception {
        String[] names = new String[sources.length];
        for (int i = 0; i < sources.length; i++) {
            names[i] = sources[i].getName();
            assertArrayEquals(Files.readAllBytes(sources[i].toPath()), Files.readAllBytes(new File(folder, names[i]).toPath()));
        }
        String[] found = folder.list();
        Arrays.sort(found);
        Arrays.sort(names);
        assertArrayEquals(names, found);
    }

    /** MediaStore's provider: one DATA row per file for each content uri. */
    static class MediaRows extends Device.Rows {
        final Map<Uri, File[]> rows = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            File[] files = rows.get(uri);
            for (int i = 0; files != null && i < files.length; i++) {
                cursor.addRow(new Object[] {files[i].getAbsolutePath()});
            }
            return cursor;
        }
    }
}
