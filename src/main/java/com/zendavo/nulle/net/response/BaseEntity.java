package com.zendavo.nulle.net.response;

/** Every answer of the cloud: code 1 done, -2 token expired, 10010 family data stale, others see MsgType. */
public class BaseEntity {
    private int code;

    public int getCode() {
        return code;
    }
}
