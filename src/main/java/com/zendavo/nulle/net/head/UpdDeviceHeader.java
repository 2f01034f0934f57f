/*
 * Body for renaming a device: the family and device ids, the app's data_version and the new
 * nickname. Its answer type, UpdDeviceEntity, is also used for moving a device between rooms.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Renames a device. */
public class UpdDeviceHeader extends BaseHead {
    private final String family_id;
    private final String device_id;
    private final String data_version;
    private final String nickname;

    public UpdDeviceHeader(Context ct, String familyId, String deviceId, String dataVersion, String nickname) {
        super(ct);
        this.family_id = familyId;
        this.device_id = deviceId;
        this.data_version = dataVersion;
        this.nickname = nickname;
    }
}
