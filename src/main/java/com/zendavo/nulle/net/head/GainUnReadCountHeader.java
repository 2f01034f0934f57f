package com.zendavo.nulle.net.head;

import android.content.Context;

/** How many messages of the family are unread. */
public class GainUnReadCountHeader extends BaseHead {
    private final String family_id;

    public GainUnReadCountHeader(Context ct, String familyId) {
        super(ct);
        this.family_id = familyId;
    }
}
