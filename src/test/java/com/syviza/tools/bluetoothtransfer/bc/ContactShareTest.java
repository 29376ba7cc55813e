/*
 * Checks the all-contacts screen reached from the phone hub: it lists contacts that have a number,
 * filters them by name as text is typed, and shares one as a vCard file. The nested Contacts
 * provider is built for the contacts authority and answers queries from two fixed row lists. It
 * fills in only the columns each query asks for, so the screen reads names, photo URIs and numbers
 * through its normal queries. setUp copies the fic_vcf drawable into the file Ann's photo URI
 * points at. rows lays the list out and reads each row's two texts.
 */
package com.syviza.tools.bluetoothtransfer.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.cshare.AllContactActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowDialog;

/** Phone hub > contact: the contacts with a number, filtered by name; one shared as a vCard file. */
@RunWith(RobolectricTestRunner.class)
public class ContactShareTest {

    @Before
    public void setUp() throws Exception {
        Device.phone();
        // Creates the provider and registers it under the contacts authority for the app's
        // queries.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        try (InputStream photo = Device.app().getResources().openRawResource(R.drawable.fic_vcf)) {
            // Ann's PHOTO_URI names this file, so it must exist; its bytes come from the app's own
            // drawable.
            Files.copy(photo, Contacts.photo().toPath());
        }
    }

    @Test
    public void contactsWithANumberAreListedFilteredAndOneSharedAsAVCard() throws Exception {
        PhoneBackupOptionActivity hub = Device.start(PhoneBackupOptionActivity.class);
        hub.findViewById(R.id.card_contact).performClick();
        AllContactActivity screen = PhoneShareTest.open(hub, AllContactActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view_all_contact);

        // Cid is left out because HAS_PHONE_NUMBER is "0"; the order follows the provider's rows.
        assertEquals(Arrays.asList("Ann Lee 555-0101", "Bob Stone 555-0202"), rows(list));
        // The empty-list label stays hidden while contacts are shown.
        assertEquals(View.GONE, screen.findViewById(R.id.lbl_no_contacts).getVisibility());

        ((EditText) screen.findViewById(R.id.edit_text)).setText("STON");
        // Lets the filter run. "STON" matches "Bob Stone" despite case, and Cid Stone was never
        // listed.
        Device.idle();
        assertEquals(Arrays.asList("Bob Stone 555-0202"), rows(list));
        // Bob, who has no photo, now has the row that showed Ann's: it shows the default icon.
        ImageView icon = list.getChildAt(0).findViewById(R.id.img_icon);
        // The icon must be drawn from the fic_vcf resource, not from Ann's photo file.
        assertEquals(R.drawable.fic_vcf, shadowOf(icon.getDrawable()).getCreatedFromResId());

        list.getChildAt(0).findViewById(R.id.lay_main_row).performClick();
        // Confirming in the dialog writes the vCard file and starts the send.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Device.idle();

        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/x-vcard", sent.getType());
        // The file goes under external files, in the trimmed app folder name plus /vcf_demonuts,
        // and there must be exactly one.
        File[] written = screen.getExternalFilesDir(AppConstants.app_folder_name.trim() + "/vcf_demonuts").listFiles();
        assertEquals(1, written.length);
        // Phone.TYPE "1" is TYPE_HOME, giving HOME,VOICE; the provider has no email, so the EMAIL
        // line is empty.
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Stone\r\nTEL;TYPE=HOME,VOICE:555-0202\r\n"
                        + "EMAIL;TYPE=PREF,INTERNET:\r\nEND:VCARD\r\n",
                new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8));
        // The shared stream is the FileProvider URI for the written file, under the ".provider"
        // authority.
        assertEquals(FileProvider.getUriForFile(screen, screen.getPackageName() + ".provider", written[0]),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** "name number" of each row, laid out at a fixed size. */
    static List<String> rows(RecyclerView list) {
        // Without a layout pass the list has no child rows to read.
        PhoneShareTest.layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.text1)).getText() + " " + ((TextView) row.findViewById(R.id.text2)).getText());
        }
        return rows;
    }

    /**
     * The contacts provider: three contacts, sorted by name, of which Ann has a photo and Cid has no number; the phone
     * rows of the other two. Each row holds the columns a query asks for.
     */
    public static class Contacts extends Device.Rows {

        static Map<String, Object> row(Object... pairs) {
            Map<String, Object> row = new HashMap<>();
            // Pairs alternate key, value; an odd count throws on the last key.
            for (int i = 0; i < pairs.length; i += 2) {
                row.put((String) pairs[i], pairs[i + 1]);
            }
            return row;
        }

        /**
         * Ids are strings; HAS_PHONE_NUMBER "0" marks Cid as having no number.
         */
        final List<Map<String, Object>> contacts = Arrays.asList(
                row(ContactsContract.Contacts._ID, "1", ContactsContract.Contacts.DISPLAY_NAME, "Ann Lee",
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, "1",
                        ContactsContract.Contacts.PHOTO_URI, Uri.fromFile(photo()).toString()),
                row(ContactsContract.Contacts._ID, "2", ContactsContract.Contacts.DISPLAY_NAME, "Bob Stone",
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, "1"),
                row(ContactsContract.Contacts._ID, "3", ContactsContract.Contacts.DISPLAY_NAME, "Cid Stone",
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, "0"));
        /**
         * CONTACT_ID links each phone row to a contact's _ID; TYPE "2" is mobile and "1" home.
         * Name and HAS_PHONE_NUMBER are repeated so phone queries that ask for them get values.
         */
        final List<Map<String, Object>> phones = Arrays.asList(
                row(Phone.CONTACT_ID, "1", Phone.NUMBER, "555-0101", Phone.TYPE, "2",
                        Phone.DISPLAY_NAME, "Ann Lee", ContactsContract.Contacts.HAS_PHONE_NUMBER, "1"),
                row(Phone.CONTACT_ID, "2", Phone.NUMBER, "555-0202", Phone.TYPE, "1",
                        Phone.DISPLAY_NAME, "Bob Stone", ContactsContract.Contacts.HAS_PHONE_NUMBER, "1"));

        static File photo() {
            // Lives in the app's files dir; setUp writes it before any query reads the URI.
            return new File(Device.app().getFilesDir(), "ann.png");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the projected columns; a column a row lacks gets null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection and sort are ignored: the lists are already in name order, and other URIs
            // give no rows.
            List<Map<String, Object>> rows = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? contacts
                    : uri.equals(Phone.CONTENT_URI) ? phones : new ArrayList<>();
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }
}
