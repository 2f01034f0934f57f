package com.zendavo.nulle.net.response;

/** A device deleted; the family's new data version. */
public class DelDeviceEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String data_version;

        public String getData_version() {
            return data_version;
        }
    }
}
