/*
 * Holds the messages answer: data is a list of days, and each DataBean pairs a date string with
 * its ContentsBean entries of a time and a text. The getters return the stored lists and strings
 * as they are.
 */
package com.zendavo.nulle.net.response;

import java.util.List;

/** The user's messages by date. */
public class MessageEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String date;
        private List<ContentsBean> contents;

        public String getDate() {
            return date;
        }

        public List<ContentsBean> getContents() {
            return contents;
        }

        public static class ContentsBean {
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
}
