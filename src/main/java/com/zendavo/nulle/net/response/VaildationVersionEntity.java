package com.zendavo.nulle.net.response;

/** Code 1 when the app's family data is current, 10010 when stale. */
public class VaildationVersionEntity extends BaseEntity {
}
