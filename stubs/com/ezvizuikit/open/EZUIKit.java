/*
 * Stand-in for EZUIKit of the EZVIZ UIKit (com.ezvizuikit.open), which no registry serves:
 * keeps the access token that EZUIPlayer plays with.
 */
package com.ezvizuikit.open;

import android.app.Application;

import com.videogo.openapi.EZOpenSDK;

public class EZUIKit {
    static String accessToken;

    /** The stand-in logs nothing. */
    public static void setDebug(boolean debug) {
    }

    /** The stand-in EZVIZ cloud takes any app key. */
    public static void initWithAppKey(Application application, String appKey) {
    }

    public static void setAccessToken(String accessToken) {
        EZUIKit.accessToken = accessToken;
        EZOpenSDK.getInstance().setAccessToken(accessToken);
    }
}
