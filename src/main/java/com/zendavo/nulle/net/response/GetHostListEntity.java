/*
 * Answer to getHostList: one row per gateway, with its binding id, host id, name and device count.
 */
package com.zendavo.nulle.net.response;

import java.util.List;

/** The family's gateways. */
public class GetHostListEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String bind_id;
        private String host_id;
        private String host_name;
        /**
         * The count is a string, so parse it before comparing; as text, "12" sorts before "9".
         */
        private String device_count;

        public String getBind_id() {
            return bind_id;
        }

        public String getHost_id() {
            return host_id;
        }

        public String getHost_name() {
            return host_name;
        }

        public String getDevice_count() {
            return device_count;
        }
    }
}
