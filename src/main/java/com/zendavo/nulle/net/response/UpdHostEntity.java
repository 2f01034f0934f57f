package com.zendavo.nulle.net.response;

/** A gateway renamed. */
public class UpdHostEntity extends BaseEntity {
}
