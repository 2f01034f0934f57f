package com.zendavo.nulle.net.response;

/** An air-conditioner scene saved. */
public class AddAirModelEntity extends BaseEntity {
}
