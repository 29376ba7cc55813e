package com.syviza.tools.bluetoothtransfer.bc.cshare;

/**
 * One phone number of a contact with its type label, e.g. "Mobile".
 */
public class ContactPhone {

    public String number, type;

    public ContactPhone(String number, String type) {
        this.number = number;
        this.type = type;
    }
}
