package com.zendavo.nulle.activity.device.lccamera.business.entity;

/** One channel (camera) of a Lechange device in the account. */
public class ChannelInfo {
    /** the channel's key: device serial and channel number */
    private String uuid;
    /** the device serial, the long address of the camera in the home */
    private String deviceCode;
    private int index;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
