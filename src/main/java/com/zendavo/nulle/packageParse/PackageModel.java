/*
 * Holds the fields of one gateway frame as plain getters and setters with no checks. PackageParse
 * writes it into bytes and fills it when reading. The defaults give an unset model empty ids, an
 * all-zero long address and empty data and extend arrays, so it can be encoded without setting
 * them.
 */
package com.zendavo.nulle.packageParse;

/** One gateway frame, as PackageParse builds and reads it. */
public class PackageModel {
    /**
     * headType, frameType, port, deviceAddress and deviceType are ints, but in the frame they take
     * one byte (frameType, port) or two bytes (the others). Higher bits are dropped when the frame
     * is encoded.
     */
    private int headType;
    private int frameType;
    private String deviceId = "";
    private String userId = "";
    private int port;
    private int deviceAddress;
    /** the device's 8-byte long address as text "d:d:d:d:d:d:d:d" */
    private String longAddress = "0:0:0:0:0:0:0:0";
    private int deviceType;
    private byte[] data = new byte[0];
    private byte[] extend = new byte[0];

    public int getHeadType() {
        return headType;
    }

    public void setHeadType(int headType) {
        this.headType = headType;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(int deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getLongAddress() {
        return longAddress;
    }

    public void setLongAddress(String longAddress) {
        this.longAddress = longAddress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // The array is stored, not copied, so changing it after the call also changes this model.
        this.data = data;
    }

    public byte[] getExtend() {
        return extend;
    }

    public void setExtend(byte[] extend) {
        this.extend = extend;
    }
}
