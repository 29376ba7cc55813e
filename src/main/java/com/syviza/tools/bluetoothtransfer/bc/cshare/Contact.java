package com.syviza.tools.bluetoothtransfer.bc.cshare;

import java.util.ArrayList;

/**
 * One contact. photoUri holds a photo URI string, or "" when there is none. numbers starts empty and
 * is filled by ContactFetcher.
 */
public class Contact {

    public String id, name, photoUri;

    public ArrayList<ContactPhone> numbers;

    public Contact(String id, String name, String photoUri) {
        this.id = id;
        this.name = name;
        this.numbers = new ArrayList<>();
        this.photoUri = photoUri;
    }

    public void addNumber(String number, String type) {

        this.numbers.add(new ContactPhone(number, type));
    }

    @Override
    public String toString() {

        // Shows the name plus the first number and its type, for example "Name (555 - Mobile)".
        String str = name;

        if (numbers.size() > 0) {

            ContactPhone contactPhone = numbers.get(0);
            str += " (" + contactPhone.number + " - " + contactPhone.type + ")";
        }

        return str;
    }
}
