/*
 * Body for reading a lock's fingerprint names; it sends only the lock address beside the shared
 * user and token.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** The names of a lock's fingerprints. */
public class FingerprintRecordsHeader extends BaseHead {
    private final String lock_address;

    public FingerprintRecordsHeader(Context ct, String lockAddress) {
        super(ct);
        this.lock_address = lockAddress;
    }
}
