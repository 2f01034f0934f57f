/*
 * Answer holding the family's unread message count. The count is kept as a string, so callers must
 * parse it before any arithmetic.
 */
package com.zendavo.nulle.net.response;

/** The family's unread message count. */
public class GainUnReadCountEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String unReadCount;

        public String getUnReadCount() {
            return unReadCount;
        }
    }
}
