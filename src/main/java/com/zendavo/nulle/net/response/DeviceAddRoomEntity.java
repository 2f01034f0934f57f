/*
 * Answer to deviceAddRoom. data holds the device as the server recorded it: its gateway code, type
 * and subtype, short and long addresses and id. It also holds the family's data_version after the
 * change. Gson fills the private fields by name, so they must match the JSON keys exactly.
 */
package com.zendavo.nulle.net.response;

/** The device as added, and the family's new data version. */
public class DeviceAddRoomEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String host_code;
        private String device_type;
        private String device_small_type;
        /**
         * The short and long addresses arrive as two separate strings. device_address holds the
         * long form that Recent keys its rows on.
         */
        private String short_address;
        private String device_address;
        private String device_id;
        /**
         * The version after this change; storing it lets the next edit send a current
         * data_version.
         */
        private String data_version;

        public String getHost_code() {
            return host_code;
        }

        public String getDevice_type() {
            return device_type;
        }

        public String getDevice_small_type() {
            return device_small_type;
        }

        public String getShort_address() {
            return short_address;
        }

        public String getDevice_address() {
            return device_address;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getData_version() {
            return data_version;
        }
    }
}
