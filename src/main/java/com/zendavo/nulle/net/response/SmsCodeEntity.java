package com.zendavo.nulle.net.response;

/** The SMS code was sent. */
public class SmsCodeEntity extends BaseEntity {
}
