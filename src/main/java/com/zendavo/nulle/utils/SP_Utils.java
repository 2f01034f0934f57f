/*
 * Wraps one private SharedPreferences file, "nulle", with get and save helpers for strings and
 * booleans. Each call looks the file up again through MyApplication's instance.
 */
package com.zendavo.nulle.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendavo.nulle.MyApplication;

/** The app's settings and the signed-in user's data, in one SharedPreferences file. */
public class SP_Utils {
    private static SharedPreferences sp() {
        return MyApplication.getInstance().getSharedPreferences("nulle", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void saveString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value, but a crash before the write can lose it.
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void saveBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
