/*
 * A plain holder for one scene as shown in a scene list, with no logic of its own. position is
 * kept as a string, and type and deviceId tell where the scene lives.
 */
package com.zendavo.nulle.activity.sightmodel.model;

/** A scene: "zig" (kept by a gateway, deviceId = its host code) or "air" (kept by the cloud). */
public class Model {
    private String position;
    private int icon;
    private String name;
    private String deviceId;
    /**
     * A selection flag with no effect inside this class.
     */
    private boolean select;
    private String type;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
