/*
 * Answer to app/version. Gson fills data with an integer versionCode, a display name, a download
 * url and the release notes text.
 */
package com.zendavo.nulle.net.response;

/** The newest version of the app and where to get it. */
public class AppVersionEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This field is an int, unlike most values here, so it can be compared numerically with
         * the installed version code.
         */
        private int versionCode;
        private String versionName;
        private String url;
        private String content;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
