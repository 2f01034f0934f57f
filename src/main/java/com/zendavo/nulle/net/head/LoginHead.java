/*
 * Sign-in body holding only phone and password. Unlike every other head here, it carries no
 * usercode or token.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Signs in with phone and password. */
public class LoginHead {
    private final String phone;
    private final String password;

    public LoginHead(Context ct, String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
