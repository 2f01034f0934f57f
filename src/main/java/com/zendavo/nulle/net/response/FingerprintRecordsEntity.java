/*
 * Answer to fingerprintRecords: a list of index-name pairs, one for each of a lock's fingerprints.
 */
package com.zendavo.nulle.net.response;

import java.util.List;

/** The names of a lock's fingerprints. */
public class FingerprintRecordsEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String index;
        private String name;

        /**
         * Unlike FingerprintEntity's rows, these rows have a no-arg constructor and setters, so
         * code can build or change a row locally as well as read one parsed by Gson.
         */
        public DataBean() {
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
