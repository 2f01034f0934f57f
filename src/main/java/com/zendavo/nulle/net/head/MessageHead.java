/*
 * Body for one page of the user's messages. page and rows go as strings beside the shared user and
 * token, and no family id is sent.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** One page of the user's messages. */
public class MessageHead extends BaseHead {
    private final String page;
    private final String rows;

    public MessageHead(Context ct, String page, String rows) {
        super(ct);
        this.page = page;
        this.rows = rows;
    }
}
