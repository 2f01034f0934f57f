/*
 * Body for setting a gateway's clock. It names the gateway by host_code, and the request itself
 * carries no time value.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Sets a gateway's clock. */
public class TimeServiceHead extends BaseHead {
    private final String host_code;

    public TimeServiceHead(Context ct, String hostCode) {
        super(ct);
        this.host_code = hostCode;
    }
}
