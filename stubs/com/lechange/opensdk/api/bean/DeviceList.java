/*
 * Stand-in for a device-list bean of the Lechange open SDK, which no registry serves: the account's
 * devices and their channels.
 */
package com.lechange.opensdk.api.bean;

import java.util.ArrayList;
import java.util.List;

public class DeviceList {
    public static class Response {
        /** "0" when the call succeeded */
        public String code;
        public List<DevicesElement> devices = new ArrayList<>();
    }

    public static class DevicesElement {
        public String deviceId;
        public List<ChannelsElement> channels = new ArrayList<>();
    }

    public static class ChannelsElement {
        public int channelId;
    }
}
