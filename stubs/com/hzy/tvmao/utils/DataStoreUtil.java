/*
 * Stand-in for the Kookong infrared SDK (a vendor's infrared code cloud, not rebuilt): only the
 * members the app calls.
 */
package com.hzy.tvmao.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own small store, kept in the app's SharedPreferences file "kookong". */
public class DataStoreUtil {
    private static final DataStoreUtil INSTANCE = new DataStoreUtil();

    public static DataStoreUtil i() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return ActivityThread.currentApplication().getSharedPreferences("kookong", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
