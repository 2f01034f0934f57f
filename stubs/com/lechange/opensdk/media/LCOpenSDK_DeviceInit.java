/*
 * Stand-in for the Lechange open SDK's LAN device search and init, which no registry serves.
 * A demo-home Lechange camera is found on the LAN as a new device (status 1: not initialised);
 * initDevice takes its MAC and IP from the search and a non-empty key. Other serials are not found.
 */
package com.lechange.opensdk.media;

import com.lechange.opensdk.LCStandIn;
import com.zendavo.nulle.stub.Home;

public class LCOpenSDK_DeviceInit {

    /** null when no device with that serial answers */
    public static DeviceInitInfo searchDeviceInitInfo(String deviceId, int timeout) {
        Home.Dev d = deviceId == null ? null : LCStandIn.camera(deviceId);
        if (d == null) {
            return null;
        }
        DeviceInitInfo info = new DeviceInitInfo();
        info.mMac = LCStandIn.mac(d.longAddress);
        info.mIp = LCStandIn.ip(d.longAddress);
        info.mStatus = 1;
        return info;
    }

    /** 0 when the device at that MAC and IP took the key; -1 no such device; -2 empty key */
    public static int initDevice(String mac, String ip, String key) {
        for (Home.Dev d : LCStandIn.cameras()) {
            if (LCStandIn.mac(d.longAddress).equals(mac) && LCStandIn.ip(d.longAddress).equals(ip)) {
                return key == null || key.isEmpty() ? -2 : 0;
            }
        }
        return -1;
    }
}
