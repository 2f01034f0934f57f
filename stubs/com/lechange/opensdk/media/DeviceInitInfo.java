/*
 * Stand-in for DeviceInitInfo of the Lechange open SDK, which no registry serves: what the LAN
 * search tells of a device. mStatus: 0 needs no key, 1 not initialised (a key is set by initDevice),
 * 2 initialised (bound with its key).
 */
package com.lechange.opensdk.media;

public class DeviceInitInfo {
    public String mMac;
    public String mIp;
    public int mStatus;
}
