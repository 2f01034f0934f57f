/*
 * Body for placing a device found on a gateway into a room. The gateway is named by host_code and
 * the device by position, along with its icon, type and subtype, target room, nickname and the
 * app's data_version. DeviceAddRoomEntity returns the device as the server recorded it.
 */
package com.zendavo.nulle.net.head;

import android.content.Context;

/** Adds a device found on a gateway (e.g. a radio-frequency slot) to a room. */
public class DeviceAddRoomHeader extends BaseHead {
    private final String family_id;
    private final String host_code;
    private final String position;
    private final String icon;
    private final String device_type;
    private final String device_small_type;
    private final String room_id;
    private final String nickname;
    private final String data_version;

    /**
     * All ten arguments are Strings, so swapping two of them still compiles; keep each call's
     * argument order matched to the parameter names.
     */
    public DeviceAddRoomHeader(Context ct, String familyId, String hostCode, String position, String icon, String deviceType,
                               String deviceSmallType, String roomId, String nickname, String dataVersion) {
        super(ct);
        this.family_id = familyId;
        this.host_code = hostCode;
        this.position = position;
        this.icon = icon;
        this.device_type = deviceType;
        this.device_small_type = deviceSmallType;
        this.room_id = roomId;
        this.nickname = nickname;
        this.data_version = dataVersion;
    }
}
