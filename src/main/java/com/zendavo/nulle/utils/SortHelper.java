package com.zendavo.nulle.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zendavo.nulle.activity.adapter.MainDevice;
import com.zendavo.nulle.activity.sightmodel.model.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The order the user dragged the devices of each room and the scenes into. The lists are sorted in
 * place and returned, so the adapters holding them see the order.
 */
public class SortHelper {
    private static final String DEVICE = "device_";
    private static final String SENCE = "sence";

    private interface Key<T> {
        String of(T item);
    }

    private static final Key<MainDevice> DEVICE_KEY = MainDevice::getLong_address;
    // An air scene's position keeps its NUL padding; trim() drops it so the key can be stored.
    private static final Key<Model> SENCE_KEY = m -> m.getType() + "/" + m.getDeviceId() + "/" + m.getPosition().trim();

    public static List<MainDevice> getDeviceList(Context context, List<MainDevice> list, String roomId) {
        sort(list, read(context, DEVICE + roomId), DEVICE_KEY);
        return list;
    }

    public static void saveDeviceList(Context context, List<MainDevice> list, String roomId) {
        save(context, DEVICE + roomId, list, DEVICE_KEY);
    }

    public static List<Model> getSenceList(Context context, List<Model> list) {
        sort(list, read(context, SENCE), SENCE_KEY);
        return list;
    }

    public static void saveSenceList(Context context, List<Model> list) {
        save(context, SENCE, list, SENCE_KEY);
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences("sort", Context.MODE_PRIVATE);
    }

    private static List<String> read(Context context, String name) {
        String saved = sp(context).getString(name, "");
        return TextUtils.isEmpty(saved) ? Collections.<String>emptyList() : Arrays.asList(saved.split("\n"));
    }

    private static <T> void save(Context context, String name, List<T> list, Key<T> key) {
        List<String> keys = new ArrayList<>();
        for (T item : list) {
            keys.add(key.of(item));
        }
        sp(context).edit().putString(name, TextUtils.join("\n", keys)).apply();
    }

    /** Items in the saved order; those not saved yet keep their order after them. */
    private static <T> void sort(List<T> list, List<String> order, Key<T> key) {
        Collections.sort(list, (a, b) -> Integer.compare(rank(order, key.of(a)), rank(order, key.of(b))));
    }

    private static int rank(List<String> order, String key) {
        int index = order.indexOf(key);
        return index < 0 ? Integer.MAX_VALUE : index;
    }
}
