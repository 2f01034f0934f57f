package com.zendavo.nulle.activity.sightmodel;

import com.ht.vedio.Appdate;
import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.TestSupport;

import org.robolectric.shadows.ShadowToast;

/** Signed in, the family's data stored as after sign-in (updataData), the gateway link up, no scene shown yet. */
public final class SceneHome {
    public static void start() {
        TestSupport.home("11");
        Appdate.AppModel.clear();
    }

    public static void stop() {
        MyApplication.getInstance().stopGatewayLink();
    }

    public static void toast(String text) {
        TestSupport.waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    private SceneHome() {
    }
}
