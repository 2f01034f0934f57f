/*
 * Stand-in for SystemValue of the P2P camera library's demo package (com.ipcamera.demo), which no
 * registry serves: the camera chosen for the full view, handed from the home screen to the video list.
 */
package com.ipcamera.demo.utils;

public class SystemValue {
    public static String deviceName = null;
    public static String deviceId = null;
    public static String devicePass = null;
}
