/*
 * Body for deleting a device: the family and device ids, the app's data_version, and a type string
 * passed through unchanged. DelDeviceEntity returns the new data version.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Deletes a device. */
public class DelDeviceHeader extends BaseHead {
    private final String family_id;
    private final String device_id;
    private final String data_version;
    private final String type;

    public DelDeviceHeader(Context ct, String familyId, String deviceId, String dataVersion, String type) {
        super(ct);
        this.family_id = familyId;
        this.device_id = deviceId;
        this.data_version = dataVersion;
        this.type = type;
    }
}
