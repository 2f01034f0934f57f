/*
 * Stand-in for the DoubleClickExitHelper of the net.lvtushiguang UI library, which no registry
 * serves: a small working replacement with only the members the app calls.
 */
package net.lvtushiguang.widget.utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

/** Back pressed twice within 2 s exits: the first press only says so. */
public class DoubleClickExitHelper {
    private static final long WINDOW_MS = 2000;
    private final Activity activity;
    private DoubleClickExitListener listener;
    private long lastBack;

    public interface DoubleClickExitListener {
        void onExit();
    }

    public DoubleClickExitHelper(Activity activity) {
        this.activity = activity;
    }

    public void setDoubleClickExitListener(DoubleClickExitListener listener) {
        this.listener = listener;
    }

    /** Takes the back key (true); other keys are left to the system (false). */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastBack < WINDOW_MS) {
            lastBack = 0;
            listener.onExit();
        } else {
            lastBack = now;
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
