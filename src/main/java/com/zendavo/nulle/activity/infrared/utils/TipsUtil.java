package com.zendavo.nulle.activity.infrared.utils;

import android.content.Context;

import com.zendavo.nulle.utils.CustomToast;

/** Short tips of the infrared screens. */
public class TipsUtil {
    public static void toast(Context context, String msg) {
        CustomToast.INSTANCE.showToast(context, msg);
    }
}
