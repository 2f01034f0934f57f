/*
 * Plain holder for one P2P camera: its id, uid, password, names, room, type, a state text and the
 * last snapshot. Fields are only set and read through the accessors; the class has no logic of its
 * own.
 */
package com.ht.video.dao;

import android.graphics.Bitmap;

/** A P2P camera as the home screen and the video list show it. */
public class Video {
    private String id;
    private String uid;
    private String password;
    private String roonName;
    private String vedioName;
    private String deviceName;
    private String roomId;
    private String deviceType;
    /**
     * This text is shown as it stands in the state column of VedioListAdapter's row.
     */
    private String state;
    /**
     * Null means there is no snapshot, and the adapter then clears the row's image.
     */
    private Bitmap cameBitmap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRoonName(String roonName) {
        this.roonName = roonName;
    }

    public String getVedioName() {
        return vedioName;
    }

    public void setVedioName(String vedioName) {
        this.vedioName = vedioName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Bitmap getCameBitmap() {
        return cameBitmap;
    }

    public void setCameBitmap(Bitmap cameBitmap) {
        this.cameBitmap = cameBitmap;
    }
}
