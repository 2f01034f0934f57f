/*
 * Body for listing the family's gateways; it adds only family_id to the shared user and token.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** The family's gateways. */
public class GetHostListHeader extends BaseHead {
    private final String family_id;

    public GetHostListHeader(Context ct, String familyId) {
        super(ct);
        this.family_id = familyId;
    }
}
