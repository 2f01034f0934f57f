/*
 * Stand-in for the DeviceOnline bean of the Lechange open SDK, which no registry serves: the cloud's
 * answer to "is this device online".
 */
package com.lechange.opensdk.api.bean;

public class DeviceOnline {
    public static class Response {
        /** "0" when the call succeeded */
        public String code;
        public ResponseData data;
    }

    public static class ResponseData {
        /** "1" online, "0" offline */
        public String onLine;
    }
}
