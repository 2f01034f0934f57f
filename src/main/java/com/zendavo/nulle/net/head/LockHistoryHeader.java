package com.zendavo.nulle.net.head;

import android.content.Context;

/** A lock's history of one kind: "alarm" or "temporary" (authorizations). */
public class LockHistoryHeader extends BaseHead {
    private final String lock_address;
    private final String where;

    public LockHistoryHeader(Context ct, String lockAddress, String where) {
        super(ct);
        this.lock_address = lockAddress;
        this.where = where;
    }
}
