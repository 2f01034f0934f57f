package com.zendavo.nulle.packageParse;

/** One device entry of a zigbee scene frame. */
public class ModelDevice {
}
