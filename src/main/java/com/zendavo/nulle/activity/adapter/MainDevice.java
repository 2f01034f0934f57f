/*
 * One cell of the home grid: string fields for a device's addresses, ids, gateway code, nickname,
 * room, type and state, plus the select flag. MyAdapter reads device_type, state, nickname and
 * select to draw the cell; the other fields are only carried along. toString is for logs.
 */
package com.zendavo.nulle.activity.adapter;

/** One cell of the home grid: a device row of the current room, and whether it is in edit mode. */
public class MainDevice {
    private String camera_pwd;
    private String device_address;
    private String long_address;
    private String device_id;
    private String device_small_type;
    /**
     * This value decides the icon and the kind of state text in MyAdapter.show and MyAdapter.icon.
     */
    private String device_type;
    private String family_id;
    private String floor_id;
    private String host_code;
    private String nickname;
    private String room_id;
    /**
     * State as text. MyAdapter reads null as "0" and treats "0" as off; for percentage types it
     * prints the value followed by "%".
     */
    private String state;
    /**
     * A long press in MyAdapter sets this on the pressed cell and clears it on all others, which
     * shows or hides that cell's edit label.
     */
    private boolean select;

    public String getCamera_pwd() {
        return camera_pwd;
    }

    public void setCamera_pwd(String camera_pwd) {
        this.camera_pwd = camera_pwd;
    }

    public String getDevice_address() {
        return device_address;
    }

    public void setDevice_address(String device_address) {
        this.device_address = device_address;
    }

    public String getLong_address() {
        return long_address;
    }

    public void setLong_address(String long_address) {
        this.long_address = long_address;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_small_type() {
        return device_small_type;
    }

    public void setDevice_small_type(String device_small_type) {
        this.device_small_type = device_small_type;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getFamily_id() {
        return family_id;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public String getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(String floor_id) {
        this.floor_id = floor_id;
    }

    public String getHost_code() {
        return host_code;
    }

    public void setHost_code(String host_code) {
        this.host_code = host_code;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        // Only a subset of the fields goes into the log string; camera_pwd, the ids and the room
        // are left out.
        return "MainDevice{nickname=" + nickname + ", device_type=" + device_type + ", long_address=" + long_address
                + ", device_address=" + device_address + ", host_code=" + host_code + ", state=" + state + "}";
    }
}
