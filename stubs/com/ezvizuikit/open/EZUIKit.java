/*
 * Stand-in for EZUIKit of the EZVIZ UIKit (com.ezvizuikit.open), which no registry serves:
 * keeps the app key and access token that EZUIPlayer plays with.
 */
package com.ezvizuikit.open;

import android.app.Application;

import com.videogo.openapi.EZOpenSDK;

public class EZUIKit {
    static boolean debug;
    static String appKey;
    static String accessToken;

    public static void setDebug(boolean debug) {
        EZUIKit.debug = debug;
    }

    public static void initWithAppKey(Application application, String appKey) {
        EZUIKit.appKey = appKey;
    }

    public static void setAccessToken(String accessToken) {
        EZUIKit.accessToken = accessToken;
        EZOpenSDK.getInstance().setAccessToken(accessToken);
    }
}
