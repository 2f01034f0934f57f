/*
 * Stand-in for LCOpenSDK_ConfigWifi of the Lechange open SDK, which no registry serves. The
 * camera's side is not rebuilt: while the Wi-Fi settings are broadcast, a demo-home Lechange camera
 * with that serial joins after about a second and the handler gets what 1000; any other serial never
 * answers. configWifiStop ends the broadcast.
 */
package com.lechange.opensdk.configwifi;

import android.os.Handler;

import com.lechange.opensdk.LCStandIn;

public class LCOpenSDK_ConfigWifi {
    /** what the handler gets when the device has joined the Wi-Fi */
    private static final int CONFIG_DONE = 1000;
    private static volatile Thread broadcast;

    public static synchronized int configWifiStart(String deviceId, String ssid, String pwd, String capabilities, Handler handler) {
        configWifiStop();
        final boolean answers = deviceId != null && LCStandIn.camera(deviceId) != null && ssid != null && !ssid.isEmpty();
        Thread t = new Thread(() -> {
            LCStandIn.pause(1000);
            if (broadcast == Thread.currentThread() && answers) {
                handler.obtainMessage(CONFIG_DONE).sendToTarget();
            }
        }, "lc-config-wifi");
        broadcast = t;
        t.start();
        return 0;
    }

    public static synchronized int configWifiStop() {
        broadcast = null;
        return 0;
    }
}
