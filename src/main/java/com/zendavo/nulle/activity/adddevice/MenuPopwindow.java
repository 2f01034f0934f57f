/*
 * Builds a drop-down menu from a list of labels: one padded TextView per label in a vertical white
 * LinearLayout. Each row dismisses the popup and then starts the activity mapped to its label by
 * class name. showPopupWindow toggles the menu, so a second tap on the anchor closes it. A label
 * with no mapping only closes the menu.
 */
package com.zendavo.nulle.activity.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendavo.nulle.R;

import java.util.List;

/** The home screen's add menu: one row per word; a row opens the screen its word names. */
public class MenuPopwindow extends PopupWindow {
    private final Activity activity;

    public MenuPopwindow(Activity activity, List<String> items) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(activity.getResources().getColor(R.color.white));
        // 12 dp in pixels. At density 2.0 this is 24 px, so each row gets 48 px left and right and
        // 24 px top and bottom.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (String item : items) {
            TextView row = new TextView(activity);
            row.setText(item);
            row.setTextColor(activity.getResources().getColor(R.color.text_color));
            row.setPadding(padding * 2, padding, padding * 2, padding);
            // dismiss runs first, so the menu closes even when the label maps to no screen.
            row.setOnClickListener(v -> {
                dismiss();
                open(item);
            });
            root.addView(row);
        }
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a background drawable set, lets a touch outside or
        // the back key dismiss the popup; the transparent ColorDrawable (color 0) leaves the
        // menu's own white background visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showPopupWindow(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }

    /** 音箱 (speaker) names no screen of the app, so that row only closes the menu. */
    private void open(String item) {
        String screen;
        switch (item) {
            case "情景":
                screen = "com.zendavo.nulle.activity.sightmodel.SightModeActivity";
                break;
            case "安防":
                screen = "com.zendavo.nulle.activity.security.SecurityActivity";
                break;
            case "多控":
                screen = "com.zendavo.nulle.activity.security.AddRadioFrequencyActivity";
                break;
            case "监控":
                screen = "com.zendavo.nulle.activity.camera.OpenLCServiceActivity";
                break;
            default:
                return;
        }
        // Screens are named only as strings, so a name that matches no declared activity throws
        // ActivityNotFoundException at this call.
        activity.startActivity(new Intent().setClassName(activity, screen));
    }
}
