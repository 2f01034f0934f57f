/*
 * Sets dark or light status-bar text by toggling one system UI flag on the activity's decor view.
 */
package com.zendavo.nulle.utils;

import android.app.Activity;
import android.view.View;

public class TitleUtils {
    /** Dark (true) or light status-bar text. */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Other visibility flags already set on the decor stay as they were.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
