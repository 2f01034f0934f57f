package com.zendavo.nulle.net.response;

/** A gateway removed. */
public class DelHostEntity extends BaseEntity {
}
