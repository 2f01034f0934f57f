/*
 * Part of the stand-in for the Lechange open SDK (com.lechange.opensdk), which no registry serves.
 * The Lechange devices and cloud are not rebuilt: they are the demo home's Lechange cameras
 * (device type 4, the long address is the serial), one channel each, always online, reached with
 * any non-empty lcToken (the one the app's cloud hands out when the service is opened).
 */
package com.lechange.opensdk;

import com.zendavo.nulle.stub.Home;

import java.util.ArrayList;
import java.util.List;

public final class LCStandIn {
    /** the demo home's Lechange cameras */
    public static List<Home.Dev> cameras() {
        List<Home.Dev> list = new ArrayList<>();
        for (Home.Dev d : Home.devices()) {
            if ("4".equals(d.deviceType)) {
                list.add(d);
            }
        }
        return list;
    }

    public static Home.Dev camera(String serial) {
        for (Home.Dev d : cameras()) {
            if (d.longAddress.equals(serial)) {
                return d;
            }
        }
        return null;
    }

    public static boolean tokenValid(String token) {
        return token != null && !token.isEmpty();
    }

    /** the camera's address on the LAN, made from its serial */
    public static String mac(String serial) {
        int h = serial.hashCode();
        return String.format("3C:EF:8C:%02X:%02X:%02X", (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
    }

    public static String ip(String serial) {
        return "192.168.1." + (10 + Math.abs(serial.hashCode() % 200));
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private LCStandIn() {
    }
}
