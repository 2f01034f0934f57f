package com.zendavo.nulle.net.response;

/** A gateway's clock set. */
public class TimeServiceEntity extends BaseEntity {
}
