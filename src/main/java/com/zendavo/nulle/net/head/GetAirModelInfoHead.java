/*
 * Body for reading one air scene, picked by its position, alongside the shared user and token.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Reads an air-conditioner scene. */
public class GetAirModelInfoHead extends BaseHead {
    private final String position;

    public GetAirModelInfoHead(Context ct, String position) {
        super(ct);
        this.position = position;
    }
}
