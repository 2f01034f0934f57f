/*
 * Answer to lockHistory: rows pairing a time string with a content string, for one lock and one
 * kind of history.
 */
package com.zendavo.nulle.net.response;

import java.util.List;

/** A lock's history rows, newest first. */
public class LockHistoryEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The time arrives as text; this class neither parses nor formats it.
         */
        private String time;
        private String content;

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }
    }
}
