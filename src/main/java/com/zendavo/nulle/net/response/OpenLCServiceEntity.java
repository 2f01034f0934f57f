/*
 * Holds an answer whose only payload is one token string, lc_token, inside data.
 */
package com.zendavo.nulle.net.response;

/** The Lechange service opened: its token. */
public class OpenLCServiceEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String lc_token;

        public String getLc_token() {
            return lc_token;
        }
    }
}
