package com.zendavo.nulle.net.head;

import android.content.Context;

/** Whether the app's copy of the family data (data_version) is current. */
public class ValidationVersionHeader extends BaseHead {
    private final String family_id;
    private final String data_version;

    public ValidationVersionHeader(Context ct, String familyId, String dataVersion) {
        super(ct);
        this.family_id = familyId;
        this.data_version = dataVersion;
    }
}
