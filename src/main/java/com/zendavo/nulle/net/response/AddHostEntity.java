package com.zendavo.nulle.net.response;

/** A gateway added. */
public class AddHostEntity extends BaseEntity {
}
