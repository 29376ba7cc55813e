/*
 * Reads the device contacts in two provider queries and builds Contact objects with their phone
 * numbers. fetchAll queries the contacts table sorted by upper-cased display name and keeps only
 * rows whose HAS_PHONE_NUMBER is "1". Each kept Contact goes both into the returned list and into
 * a map keyed by contact id. matchContactNumbers then walks the phone table and appends each
 * number, with a localized type label, to the mapped Contact. Because the list and the map hold
 * the same objects, the returned list sees those numbers.
 */
package com.syviza.tools.bluetoothtransfer.bc.cshare;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactFetcher {

    private final Context context;

    public ContactFetcher(final Context context) {
        this.context = context;
    }

    public ArrayList<Contact> fetchAll() {
        final String contactPhotoUri = ContactsContract.Contacts.PHOTO_URI;

        final String[] projectionFields = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.PHOTO_URI
        };

        ArrayList<Contact> contactsList = new ArrayList<>();

        // Get all contacts
        final CursorLoader cursorLoader = new CursorLoader(context,
                ContactsContract.Contacts.CONTENT_URI,
                projectionFields, // the columns to retrieve
                null, // the selection criteria (none)
                null, // the selection args (none)
                "UPPER(DISPLAY_NAME) ASC" // the sort order
        );
        // loadInBackground runs the query on the calling thread and returns the cursor directly.
        final Cursor c = cursorLoader.loadInBackground();

        // Sized to the cursor's row count, which is an upper bound on the entries, since contacts
        // without phones are skipped.
        Map<String, Contact> contactNumbersMap = new HashMap<String, Contact>(c.getCount());

        if(  c.moveToFirst()  )
        {
            final int contactIdIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
            final int displayNameIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            final int hasPhoneIndex = c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);

            do
            {
                final String contactId = c.getString(contactIdIndex);
                final String displayName = c.getString(displayNameIndex);
                final String hasPhone = c.getString(hasPhoneIndex);

                // A null photo URI becomes "", the value the adapter checks for.
                String photoUri = c.getString(c.getColumnIndex(contactPhotoUri));
                if (photoUri == null){

                    photoUri = "";
                }

                if (hasPhone.equals("1")){

                    // Create the contact object
                    Contact contact = new Contact(contactId, displayName, photoUri);

                    // Save the contact in the map
                    contactNumbersMap.put(contactId, contact);
                    // The list keeps cursor order, so contacts come out sorted by upper-cased
                    // display name.
                    contactsList.add(contact);
                }
            }
            while (  c.moveToNext()  );
        }
        c.close();

        // Get all contacts numbers
        matchContactNumbers(contactNumbersMap);

        return contactsList;
    }

    /**
     * Phone rows are skipped when their contact id is not in the map or their HAS_PHONE_NUMBER is
     * not "1". A contact with several numbers gets them appended in the phone cursor's order. So
     * numbers.get(0), which the adapter shows and shares, is the first phone row seen for that
     * contact.
     */
    public void matchContactNumbers(Map<String, Contact> contactNumbersMap)
    {
        // Content provider for querying the Phone number
        final Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; // The content URI of the phone contacts
        final String phoneContactId = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        final String hasPhone = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        final String phoneNumber = ContactsContract.CommonDataKinds.Phone.NUMBER;
        final String displayName = ContactsContract.Contacts.DISPLAY_NAME;
        final String phoneTypeColumn = ContactsContract.CommonDataKinds.Phone.DATA2;
        final String phoneUserLabelColumn = ContactsContract.CommonDataKinds.Phone.DATA3;

        final String[] phoneProjectionField = new String[] { phoneNumber, phoneTypeColumn, phoneContactId, hasPhone, displayName, phoneTypeColumn, phoneUserLabelColumn};
        CursorLoader phoneCursorLoader = new CursorLoader(context,
                phoneUri,
                phoneProjectionField, //the columns to retrieve
                null, // the selection criteria
                null, // the selection args
                "UPPER(DISPLAY_NAME) ASC" // the sort order
        );

        Cursor phonesCursor = phoneCursorLoader.loadInBackground();
        int phonesCount = phonesCursor.getCount();

        // Move to the first contact
        if(  phonesCursor.moveToFirst()  )
        {
            int numberIndex = phonesCursor.getColumnIndex(phoneNumber);
            final int contactIdIndex = phonesCursor.getColumnIndex(phoneContactId);
            final int hasPhoneindex = phonesCursor.getColumnIndex(hasPhone);
            int displayNameIndex = phonesCursor.getColumnIndex(displayName);
            final int nameIndex = phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
            final int typeIndex = phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2);
            final int labelIndex = phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA3);

            do
            {
                // Get the displayName
                final String dispName = phonesCursor.getString(displayNameIndex);
                final String phNumber = phonesCursor.getString(numberIndex);
                final String contactId = phonesCursor.getString(contactIdIndex);
                final String hasPhn = phonesCursor.getString(hasPhoneindex);

                final String name = phonesCursor.getString(nameIndex);
                final String type = phonesCursor.getString(typeIndex);
                final String label = phonesCursor.getString(labelIndex);

                if (hasPhn.equals("1")){

                    Contact contact = contactNumbersMap.get(contactId);
                    if (contact != null){

                        // getTypeLabel turns the numeric type into a localized label; for example,
                        // TYPE_MOBILE (2) gives "Mobile" in English. A custom type uses the
                        // "Custom" label passed here.
                        int phoneType = phonesCursor.getInt(typeIndex); // get type
                        String customLabel = "Custom"; // label for custom type
                        CharSequence phoneTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                this.context.getResources(),
                                phoneType, customLabel);

                        contactNumbersMap.get(contactId).addNumber(phNumber, phoneTypeLabel.toString());
                    }
                }
                // The loop moves on with moveToNext and stops once isAfterLast is true, so each
                // row from the first onward is read once.
                phonesCursor.moveToNext();
            }
            while (  !phonesCursor.isAfterLast()  );
        }

        phonesCursor.close();
    }
}
