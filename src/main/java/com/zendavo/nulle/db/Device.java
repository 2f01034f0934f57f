/*
 * Stores one family device as a LitePal table row; each private field maps to a column. The scene
 * editors query all rows and filter in memory: by host_code and device_type for gateway scenes,
 * and by type "2561" for infrared hubs. long_address is the key that joins a device to scene
 * entries and to an air action's hiId. The no-argument constructor lets LitePal build instances
 * when it loads rows.
 */
package com.zendavo.nulle.db;

import org.litepal.crud.DataSupport;

/** A device of the family; device_address is the short (network) address, long_address the "d:d:d:d:d:d:d:d" text, with "_k" per channel. */
public class Device extends DataSupport {
    private String family_id;
    /**
     * Matched against the hostId extra to list one gateway's devices.
     */
    private String host_code;
    private String nickname;
    /**
     * Compared as a string, for example "259" or "2561".
     */
    private String device_type;
    private String device_small_type;
    /**
     * Copied into each scene entry alongside long_address.
     */
    private String device_address;
    /**
     * Key of the gateway scene's entries map, and the hiId of an air action for an infrared hub.
     */
    private String long_address;
    private String device_id;
    /**
     * Together with room_id, places the device in the family's floors and rooms.
     */
    private String floor_id;
    private String room_id;
    private String camera_pwd;
    private String state;

    public Device() {
    }

    /**
     * Sets every column at once; the argument order follows the field order.
     */
    public Device(String family_id, String host_code, String nickname, String device_type, String device_small_type, String device_address, String long_address, String device_id, String floor_id, String room_id, String camera_pwd, String state) {
        this.family_id = family_id;
        this.host_code = host_code;
        this.nickname = nickname;
        this.device_type = device_type;
        this.device_small_type = device_small_type;
        this.device_address = device_address;
        this.long_address = long_address;
        this.device_id = device_id;
        this.floor_id = floor_id;
        this.room_id = room_id;
        this.camera_pwd = camera_pwd;
        this.state = state;
    }

    public String getFamily_id() {
        return family_id;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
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

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_small_type() {
        return device_small_type;
    }

    public void setDevice_small_type(String device_small_type) {
        this.device_small_type = device_small_type;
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

    public String getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(String floor_id) {
        this.floor_id = floor_id;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getCamera_pwd() {
        return camera_pwd;
    }

    public void setCamera_pwd(String camera_pwd) {
        this.camera_pwd = camera_pwd;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
