package com.zendavo.nulle.net.head;

import android.content.Context;

/** The family's whole data (floors, rooms, devices, hosts). */
public class UpdataDataHeader extends BaseHead {
    private final String family_id;

    public UpdataDataHeader(Context ct, String familyId) {
        super(ct);
        this.family_id = familyId;
    }
}
