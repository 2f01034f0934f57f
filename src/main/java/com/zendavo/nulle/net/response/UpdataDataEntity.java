/*
 * Holds the family's full data answer as a tree. data lists floors, each floor lists RoomInfoBean
 * rooms, and each room lists DeviceInfoBean devices. msg separately lists the gateways, and a
 * device and a gateway both carry a host_code string. family_data_version tags the whole snapshot.
 * Every field is a string or a list with only a getter.
 */
package com.zendavo.nulle.net.response;

import java.util.List;

/** The family's whole data: floors with their rooms and devices (data) and gateways (msg). */
public class UpdataDataEntity extends BaseEntity {
    /**
     * The snapshot's version, kept as text; nothing in this class compares or parses it.
     */
    private String family_data_version;
    private List<DataBean> data;
    private List<MsgBean> msg;

    public String getFamily_data_version() {
        return family_data_version;
    }

    public List<DataBean> getData() {
        return data;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    public static class DataBean {
        private String floor_id;
        private String floor_name;
        private List<RoomInfoBean> roomInfo;

        public String getFloor_id() {
            return floor_id;
        }

        public String getFloor_name() {
            return floor_name;
        }

        public List<RoomInfoBean> getRoomInfo() {
            return roomInfo;
        }

        public static class RoomInfoBean {
            /**
             * Each room repeats its floor's floor_id, so a room can be matched to its floor
             * without the parent DataBean.
             */
            private String floor_id;
            private String room_id;
            private String room_name;
            private String room_ico;
            private List<DeviceInfoBean> deviceInfo;

            public String getFloor_id() {
                return floor_id;
            }

            public String getRoom_id() {
                return room_id;
            }

            public String getRoom_name() {
                return room_name;
            }

            public String getRoom_ico() {
                return room_ico;
            }

            public List<DeviceInfoBean> getDeviceInfo() {
                return deviceInfo;
            }

            public static class DeviceInfoBean {
                /**
                 * MsgBean carries the same host_code field, so a device can be matched to a
                 * gateway entry by equal strings.
                 */
                private String host_code;
                private String nickname;
                private String device_type;
                private String device_small_type;
                private String short_address;
                private String device_address;
                private String device_id;
                private String camera_pwd;

                public String getHost_code() {
                    return host_code;
                }

                public String getNickname() {
                    return nickname;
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

                public String getCamera_pwd() {
                    return camera_pwd;
                }
            }
        }
    }

    /**
     * Gateways arrive in msg, not in data, and are not nested under floors or rooms.
     */
    public static class MsgBean {
        private String host_code;
        private String host_name;
        private String host_type;

        public String getHost_code() {
            return host_code;
        }

        public String getHost_name() {
            return host_name;
        }

        public String getHost_type() {
            return host_type;
        }
    }
}
