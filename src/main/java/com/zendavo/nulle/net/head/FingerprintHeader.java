/*
 * Body for naming one fingerprint of a lock by its index. FingerprintEntity then returns the
 * lock's whole name list.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Names one fingerprint of a lock. */
public class FingerprintHeader extends BaseHead {
    private final String lock_address;
    private final String index;
    private final String name;

    public FingerprintHeader(Context ct, String lockAddress, String index, String name) {
        super(ct);
        this.lock_address = lockAddress;
        this.index = index;
        this.name = name;
    }
}
