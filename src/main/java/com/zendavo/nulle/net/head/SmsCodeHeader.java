package com.zendavo.nulle.net.head;

import android.content.Context;

/** Sends the SMS code for opening the Lechange camera service. */
public class SmsCodeHeader extends BaseHead {
    private final String family_id;

    public SmsCodeHeader(Context ct, String familyId) {
        super(ct);
        this.family_id = familyId;
    }
}
