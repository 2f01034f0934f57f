package com.zendavo.nulle.net.response;

/** An air-conditioner scene saved: its position. */
public class AddAirModelEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String position;

        public String getPosition() {
            return position;
        }
    }
}
