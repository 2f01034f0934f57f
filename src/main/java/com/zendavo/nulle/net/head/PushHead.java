package com.zendavo.nulle.net.head;

import android.content.Context;

/** Binds the push client id to the user. */
public class PushHead extends BaseHead {
    private final String cid;

    public PushHead(Context ct, String cid) {
        super(ct);
        this.cid = cid;
    }
}
