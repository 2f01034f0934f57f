package com.zendavo.nulle.net.response;

import java.util.List;

/** The names of a lock's fingerprints after one was named. */
public class FingerprintEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String index;
        private String name;

        public String getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }
    }
}
