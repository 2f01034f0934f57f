package com.zendavo.nulle.net.head;

import android.content.Context;

/** The newest version of the app. */
public class AppVersionHead extends BaseHead {

    public AppVersionHead(Context ct) {
        super(ct);
    }
}
