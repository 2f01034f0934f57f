/*
 * Holds the token-refresh answer: data carries a new access token and a refresh token, and each
 * getter returns its string unchanged.
 */
package com.zendavo.nulle.net.response;

/** A new access token. */
public class RefreshTokenEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String access_token;
        private String refresh_token;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }
    }
}
