/*
 * Static helpers for the security tests. One runs whatever screen an intent names, one produces
 * the intent the home add menu sends, and one finds a text view by its text in a view tree.
 */
package com.zendavo.nulle.activity.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavo.nulle.activity.adddevice.MenuPopwindow;

import org.robolectric.Robolectric;

import java.util.Arrays;

final class SecurityHome {
    /** Starts the screen another screen asked for, with the intent it sent. */
    static Activity run(Intent intent) {
        try {
            // Loads the class named by the intent's component. A name that cannot be found becomes
            // an AssertionError, so the test fails right here.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent that the home screen's add menu starts from row (1 安防, 2 多控). */
    static Intent fromAddMenu(int row) {
        // A bare Activity hosts the popup. The five labels are passed so that child row of its
        // content layout is the entry tapped, and the intent it started is returned.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MenuPopwindow menu = new MenuPopwindow(home, Arrays.asList("情景", "安防", "多控", "监控", "音箱"));
        ((LinearLayout) menu.getContentView()).getChildAt(row).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The text view under group that shows text. */
    static View find(ViewGroup group, String text) {
        // Searches depth-first in child order and returns the first match, or null. A matching
        // TextView is returned before any descent.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v
                    : v instanceof ViewGroup ? find((ViewGroup) v, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private SecurityHome() {
    }
}
