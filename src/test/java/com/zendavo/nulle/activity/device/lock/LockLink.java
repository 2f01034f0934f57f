package com.zendavo.nulle.activity.device.lock;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.TestSupport;

/** Signed in with the gateway link up, as the app is when the home grid opens a lock. */
final class LockLink {
    static void start() {
        TestSupport.linked();
    }

    static void stop() {
        MyApplication.getInstance().stopGatewayLink();
    }

    private LockLink() {
    }
}
