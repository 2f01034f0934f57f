package com.zendavo.nulle.net.response;

/** A lock's alarm phone number. */
public class AlarmNoticeEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String alarmPhone;
        private String emergencyPhone;

        public String getAlarmPhone() {
            return alarmPhone;
        }

        public String getEmergencyPhone() {
            return emergencyPhone;
        }
    }
}
