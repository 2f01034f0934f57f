/*
 * Keeps the open screens in a stack, newest last, with every stack method synchronized on this
 * object. addActivity and removeActivity keep the stack current, currentActivity reads the top,
 * and finishAllActivity finishes every screen and then empties the stack.
 */
package com.zendavo.nulle.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/** The stack of open screens. */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> activities = new Stack<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity currentActivity() {
        // On an empty stack this returns null instead of throwing, so callers must check for null.
        return activities.isEmpty() ? null : activities.lastElement();
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public void AppExit(Context context) {
        finishAllActivity();
    }
}
