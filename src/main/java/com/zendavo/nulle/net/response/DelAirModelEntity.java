package com.zendavo.nulle.net.response;

/** An air-conditioner scene deleted. */
public class DelAirModelEntity extends BaseEntity {
}
