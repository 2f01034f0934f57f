package com.zendavo.nulle.net.head;

import android.content.Context;

import com.zendavo.nulle.utils.SP_Utils;

/** Trades the refresh token for a new access token. */
public class RefreshTokenHead extends BaseHead {
    private final String refresh_token;

    public RefreshTokenHead(Context ct) {
        super(ct);
        refresh_token = SP_Utils.getString("refreshToken", "");
    }
}
