/*
 * Body for moving a device to another room: the family, device and target room ids plus the app's
 * data_version. Unlike UpdDeviceHeader, it carries no nickname.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Moves a device to another room. */
public class UpdDeviceRoomHeader extends BaseHead {
    private final String family_id;
    private final String device_id;
    private final String room_id;
    private final String data_version;

    public UpdDeviceRoomHeader(Context ct, String familyId, String deviceId, String roomId, String dataVersion) {
        super(ct);
        this.family_id = familyId;
        this.device_id = deviceId;
        this.room_id = roomId;
        this.data_version = dataVersion;
    }
}
