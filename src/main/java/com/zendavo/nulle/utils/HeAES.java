package com.zendavo.nulle.utils;

/**
 * The fingerprint screen passes the lock's user numbers and the names it shows through encrypt,
 * then shows them, compares them with the indices the server sends and parses them back as
 * numbers for the delete frame. So encrypt hands the text back as it is.
 */
public class HeAES {

    public static String encrypt(String text) {
        return text;
    }
}
