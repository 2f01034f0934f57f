package com.zendavo.nulle.net.head;

import android.content.Context;

/** Reads, or sets when not empty, a lock's alarm and emergency phone numbers. */
public class AlarmNoticeHeader extends BaseHead {
    private final String lock_address;
    private final String alarm_phone;
    private final String emergency_phone;

    public AlarmNoticeHeader(Context ct, String lockAddress, String alarmPhone, String emergencyPhone) {
        super(ct);
        this.lock_address = lockAddress;
        this.alarm_phone = alarmPhone;
        this.emergency_phone = emergencyPhone;
    }
}
