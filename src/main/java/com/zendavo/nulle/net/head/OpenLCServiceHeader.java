package com.zendavo.nulle.net.head;

import android.content.Context;

/** Opens the Lechange camera service with the SMS code. */
public class OpenLCServiceHeader extends BaseHead {
    private final String family_id;
    private final String sms_code;

    public OpenLCServiceHeader(Context ct, String familyId, String smsCode) {
        super(ct);
        this.family_id = familyId;
        this.sms_code = smsCode;
    }
}
