package com.zendavo.nulle.activity.security;

import android.app.Activity;
import android.content.Intent;

import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Signed in, the family's data stored as the app stores it after sign-in (updataData), the
 * bedroom (room 12, where the demo sensors are) chosen and the gateway link up.
 */
final class SecurityHome {
    static void start() {
        TestSupport.home("12");
    }

    /** Starts the screen another screen asked for, with the intent it sent. */
    static Activity run(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void toast(String text) {
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void stop() {
        MyApplication.getInstance().stopGatewayLink();
    }

    private SecurityHome() {
    }
}
