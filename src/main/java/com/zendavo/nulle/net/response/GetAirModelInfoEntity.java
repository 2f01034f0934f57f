/*
 * Answer to getAirModelInfo: data holds one air scene's time, icon, name and week days, plus its
 * list of actions. The nested ActionBean has the same nine keys as AddAirModelHead.ActionBean.
 * Passing each getter into that constructor, in order, rebuilds a read scene as a save request.
 * Every value, times included, stays a string as the server sends it.
 */
package com.zendavo.nulle.net.response;

import java.util.List;

/** An air-conditioner scene: time, icon, name, week days and its actions. */
public class GetAirModelInfoEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Kept as sent; no time parsing happens in this class.
         */
        private String smTime;
        private String smIco;
        private String smName;
        private String smWeek;
        /**
         * Null when the JSON has no action key, since Gson leaves missing fields unset, so check
         * before iterating.
         */
        private List<ActionBean> action;

        public String getSmTime() {
            return smTime;
        }

        public String getSmIco() {
            return smIco;
        }

        public String getSmName() {
            return smName;
        }

        public String getSmWeek() {
            return smWeek;
        }

        public List<ActionBean> getAction() {
            return action;
        }

        /**
         * A read-only mirror of AddAirModelHead.ActionBean: it has getters only, and Gson sets the
         * fields by reflection.
         */
        public static class ActionBean {
            private String smaTelecontrollerId;
            private String smaHiId;
            private String smaDeviceType;
            private String smaViceType;
            private String smaState;
            private String smaExecuteTime;
            private String smaCodePackage;
            private String smaFrequency;
            private String smaDeviceName;

            public String getSmaTelecontrollerId() {
                return smaTelecontrollerId;
            }

            public String getSmaHiId() {
                return smaHiId;
            }

            public String getSmaDeviceType() {
                return smaDeviceType;
            }

            public String getSmaViceType() {
                return smaViceType;
            }

            public String getSmaState() {
                return smaState;
            }

            public String getSmaExecuteTime() {
                return smaExecuteTime;
            }

            public String getSmaCodePackage() {
                return smaCodePackage;
            }

            public String getSmaFrequency() {
                return smaFrequency;
            }

            public String getSmaDeviceName() {
                return smaDeviceName;
            }
        }
    }
}
