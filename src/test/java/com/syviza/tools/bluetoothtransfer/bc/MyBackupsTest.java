/*
 * Robolectric tests of the backup lists for phone storage and the SD card. Each list test opens
 * the hub through MyWorkActivity. checkLists then, for each of the four cards, creates backup
 * files in the card's folder, taps the card, builds the opened list from its intent and reads the
 * rows its RecyclerView binds. It then deletes the files and resumes the list, expecting the
 * no-data view. The three arrays are parallel: each index gives a card, its folder name resource
 * and the extension of its files. Other tests cover a folder whose listing fails and the size text
 * of the four adapters.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.adapter.MyWorkAudiosAdapter;
import com.syviza.tools.bluetoothtransfer.bc.adapter.MyWorkDocumentAdapter;
import com.syviza.tools.bluetoothtransfer.bc.adapter.MyworkImagesAdapter;
import com.syviza.tools.bluetoothtransfer.bc.adapter.MyworkVideosAdapter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyBackupsTest {

    /**
     * Index i of these arrays and of the list classes passed to checkLists must all name the same
     * kind: images, videos, documents, audio.
     */
    static final int[] CARDS = {R.id.card_images, R.id.card_videoes, R.id.card_docs, R.id.card_audioes};
    static final int[] FOLDERS = {R.string.folder_img, R.string.folder_video, R.string.folder_docs, R.string.folder_audio};
    static final String[] EXTENSIONS = {"jpg", "mp4", "pdf", "mp3"};

    @Before
    public void setUp() throws Exception {
        Device.phone();
    }

    @Test
    public void phoneBackupListsShowFilesNewestFirstWithSizesAndNoDataWhenEmpty() throws Exception {
        // Phone backups sit in a folder named after the app at the external storage root;
        // checkLists creates the folder of each kind under it.
        File root = new File(Environment.getExternalStorageDirectory(), Device.app().getString(R.string.app_name));
        MyWorkActivity myWork = Device.start(MyWorkActivity.class);

        myWork.findViewById(R.id.rltv_phone_backup).performClick();
        // open consumes the intent that the click started and builds that screen.
        Activity phone = open(myWork, MyWorkPhoneActivity.class).get();

        checkLists(phone, root, MyWorkPhoneImagesActivity.class, MyWorkPhoneVideosActivity.class,
                MyWorkPhoneDocumentActivity.class, MyWorkPhoneAudioActivity.class);
    }

    @Test
    @Config(shadows = Device.Volumes.class)
    public void sdCardBackupListsShowFilesNewestFirstWithSizesAndNoDataWhenEmpty() throws Exception {
        // The card's files dir comes from sdCard, which only shows up as a second volume under the
        // Volumes shadow.
        File root = new File(Device.sdCard(), Device.app().getString(R.string.app_name));
        MyWorkActivity myWork = Device.start(MyWorkActivity.class);

        myWork.findViewById(R.id.rltv_sd_backup).performClick();
        Activity sd = open(myWork, MyWorkSdActivity.class).get();
        assertEquals("Sd card Backup", ((TextView) sd.findViewById(R.id.txt_title)).getText().toString());

        checkLists(sd, root, MyWorkSdImagesActivity.class, MyWorkSdVideosActivity.class,
                MyWorkSdDocumentActivity.class, MyWorkSdAudioActivity.class);
    }

    /** A folder that can't be listed, as without the storage permission, shows the no-data view. */
    @Test
    @Config(shadows = Device.Volumes.class)
    public void listsOfAFolderThatCannotBeListedShowNoData() {
        Device.sdCard();
        // A File whose listFiles returns null, which is what File.listFiles gives for a directory
        // it can't read, even though the path exists.
        File unlisted = new File(Device.app().getFilesDir().getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        for (Class<? extends Activity> type : Arrays.asList(MyWorkPhoneAudioActivity.class,
                MyWorkSdDocumentActivity.class, MyWorkSdImagesActivity.class)) {
            // Only create() here, so the destination assigned on the next line is in place before
            // start() and resume() run.
            ActivityController<? extends Activity> list = Robolectric.buildActivity(type).create();
            // One chained assignment sets the static destination of all three types, so each pass
            // sees it whichever type it builds.
            MyWorkPhoneAudioActivity.destination = MyWorkSdDocumentActivity.destination = MyWorkSdImagesActivity.destination = unlisted;
            list.start().resume();
            Device.idle();
            assertEquals(type.getSimpleName(), View.VISIBLE, list.get().findViewById(R.id.rltv_nodata).getVisibility());
        }
    }

    @Test
    public void sizeTextMovesToMbAndGbAtTheirFirstByteAndIsBlankFromATerabyte() {
        // 2^20 = 1048576 bytes is the first count shown in Mb and 2^30 the first in Gb. 2^40, one
        // terabyte, is expected to give an empty string.
        long mb = 1L << 20, gb = 1L << 30, tb = 1L << 40;
        List<String> expected = Arrays.asList("1.00 Mb", "1.00 Gb", "");
        // Each adapter has its own static getStringSizeLengthFile, and all four are held to the
        // same three expectations.
        assertEquals(expected, Arrays.asList(MyworkImagesAdapter.getStringSizeLengthFile(mb),
                MyworkImagesAdapter.getStringSizeLengthFile(gb), MyworkImagesAdapter.getStringSizeLengthFile(tb)));
        assertEquals(expected, Arrays.asList(MyworkVideosAdapter.getStringSizeLengthFile(mb),
                MyworkVideosAdapter.getStringSizeLengthFile(gb), MyworkVideosAdapter.getStringSizeLengthFile(tb)));
        assertEquals(expected, Arrays.asList(MyWorkDocumentAdapter.getStringSizeLengthFile(mb),
                MyWorkDocumentAdapter.getStringSizeLengthFile(gb), MyWorkDocumentAdapter.getStringSizeLengthFile(tb)));
        assertEquals(expected, Arrays.asList(MyWorkAudiosAdapter.getStringSizeLengthFile(mb),
                MyWorkAudiosAdapter.getStringSizeLengthFile(gb), MyWorkAudiosAdapter.getStringSizeLengthFile(tb)));
    }

    /**
     * For each card of the hub (images, videos, documents, audio): backups in its folder, a tap on the card,
     * the rows of the list it opens; then the folder emptied and the list resumed: the no-data view and no rows.
     */
    private static void checkLists(Activity hub, File root, Class<?>... lists) throws Exception {
        for (int i = 0; i < CARDS.length; i++) {
            File folder = new File(root, Device.app().getString(FOLDERS[i]));
            List<String> expected = backups(folder, EXTENSIONS[i]);

            // The tap starts the list screen; idling runs any posted work before open reads the
            // started intent.
            hub.findViewById(CARDS[i]).performClick();
            Device.idle();
            ActivityController<? extends Activity> list = open(hub, lists[i].asSubclass(Activity.class));

            // The expected rows leave out the subfolder, so a directory, even the newest entry,
            // must not become a row.
            assertEquals(lists[i].getSimpleName(), expected, rows(list.get()));
            assertEquals(View.GONE, list.get().findViewById(R.id.rltv_nodata).getVisibility());

            RecyclerView recycler = list.get().findViewById(R.id.rv_data);
            recycler.requestLayout(); // back to the window's own layout, after rows' fixed size
            Device.idle();
            // listFiles here also returns the empty sub folder, which delete removes too, leaving
            // the folder empty.
            for (File file : folder.listFiles()) {
                file.delete();
            }
            // Resuming is expected to list the folder again; nothing else tells the screen that
            // the files are gone.
            list.pause().resume();
            Device.idle();
            assertEquals(lists[i].getSimpleName(), View.VISIBLE, list.get().findViewById(R.id.rltv_nodata).getVisibility());
            // Zero children means the reloaded adapter binds no row at all.
            assertEquals(lists[i].getSimpleName(), 0, recycler.getChildCount());
        }
    }

    /**
     * Three files and a subfolder (the newest entry), made in an order that is neither their name nor their time
     * order. Returns the rows the list should show, newest first.
     */
    private static List<String> backups(File folder, String extension) throws IOException {
        folder.mkdirs();
        // 3 << 20 = 3145728 bytes gives "3.00 Mb", 512 bytes gives "0.50 Kb" and 1536 gives "1.50
        // Kb". The times 1e12 < 2e12 < 3e12 ms put b, c, a newest first, while the files are
        // created in the order c, a, b.
        file(folder, "c_middle." + extension, 3L << 20, 2_000_000_000_000L);
        file(folder, "a_oldest." + extension, 512, 1_000_000_000_000L);
        file(folder, "b_newest." + extension, 1536, 3_000_000_000_000L);
        File sub = new File(folder, "sub");
        sub.mkdir();
        // The subfolder gets the latest time, 4e12 ms, so a list that kept folders would show it
        // first.
        sub.setLastModified(4_000_000_000_000L);
        return Arrays.asList("b_newest." + extension + " 1.50 Kb", "c_middle." + extension + " 3.00 Mb",
                "a_oldest." + extension + " 0.50 Kb");
    }

    private static void file(File folder, String name, long length, long modified) throws IOException {
        File file = new File(folder, name);
        // setLength gives the file its size without writing content, and try-with-resources closes
        // it before the time is set.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        // The time is set after the file is closed so that nothing changes it later; the lists are
        // expected to sort by it.
        file.setLastModified(modified);
    }

    /** The activity the screen started, built from its intent. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity returns null when nothing was started; the message names the
        // screen that was expected.
        assertNotNull(type.getSimpleName() + " not started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume; the idle that follows runs what they posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        Device.idle();
        return controller;
    }

    /** "name size" of each row the list's RecyclerView binds, laid out at a fixed size. */
    private static List<String> rows(Activity list) {
        RecyclerView recycler = list.findViewById(R.id.rv_data);
        assertNotNull(list.getClass().getSimpleName() + " shows no rows", recycler.getAdapter());
        // A fixed 1080x1920 measure and layout makes the RecyclerView bind holders.
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            // Name and size are joined by a space, for example "b_newest.jpg 1.50 Kb".
            rows.add(((TextView) row.findViewById(R.id.txt_img_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txt_img_size)).getText());
        }
        return rows;
    }
}
