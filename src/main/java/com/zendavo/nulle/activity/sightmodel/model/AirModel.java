package com.zendavo.nulle.activity.sightmodel.model;

/** One action of an air-conditioner scene. */
public class AirModel {
}
