/*
 * Answer to voiceNotice. Only the alarm phone number is read out of data, and the model has no
 * field for the emergency number.
 */
package com.zendavo.nulle.net.response;

/** A lock's alarm phone number. */
public class AlarmNoticeEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String alarmPhone;

        public String getAlarmPhone() {
            return alarmPhone;
        }
    }
}
