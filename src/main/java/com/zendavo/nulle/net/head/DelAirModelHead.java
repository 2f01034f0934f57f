/*
 * Body for deleting one air scene, naming it by position next to the shared user and token.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Deletes an air-conditioner scene. */
public class DelAirModelHead extends BaseHead {
    private final String position;

    public DelAirModelHead(Context ct, String position) {
        super(ct);
        this.position = position;
    }
}
