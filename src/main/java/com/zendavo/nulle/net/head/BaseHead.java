package com.zendavo.nulle.net.head;

import android.content.Context;

import com.zendavo.nulle.utils.SP_Utils;

/** What every request carries: the signed-in user and the access token. */
public class BaseHead {
    private final String usercode;
    private final String token;

    public BaseHead(Context ct) {
        usercode = SP_Utils.getString("usercode", "");
        token = SP_Utils.getString("accessToken", "");
    }
}
