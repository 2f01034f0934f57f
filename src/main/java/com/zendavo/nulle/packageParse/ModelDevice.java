package com.zendavo.nulle.packageParse;

/**
 * One device entry of a zigbee scene frame: what the scene sets (state) on which device, after
 * how many seconds (time).
 */
public class ModelDevice {
    private String time;
    private String device_address;
    private String long_address;
    private String device_type;
    private String state;
    private String name;

    public ModelDevice(String time, String device_address, String long_address, String device_type, String state,
                       String name, String hostId) {
        this.time = time;
        this.device_address = device_address;
        this.long_address = long_address;
        this.device_type = device_type;
        this.state = state;
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public String getDevice_address() {
        return device_address;
    }

    public String getLong_address() {
        return long_address;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getState() {
        return state;
    }

    public String getName() {
        return name;
    }
}
