package com.zendavo.nulle.net.response;

/** A device changed; the family's new data version. */
public class UpdDeviceEntity extends BaseEntity {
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
