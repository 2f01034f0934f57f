/*
 * Holds the sign-in answer: BaseEntity carries the rest of the envelope, and the body sits in data
 * as one DataBean of five strings.
 */
package com.zendavo.nulle.net.response;

/** The signed-in user, the family and the tokens. */
public class LoginEntity extends BaseEntity {
    /**
     * Nothing in this class writes the field, since there is no setter or constructor, so it stays
     * null until something outside fills it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Each field has only a getter, which returns the stored string unchanged.
     */
    public static class DataBean {
        private String usercode;
        private String family_id;
        private String access_token;
        private String refresh_token;
        private String ez_token;

        public String getUsercode() {
            return usercode;
        }

        public String getFamily_id() {
            return family_id;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public String getEz_token() {
            return ez_token;
        }
    }
}
