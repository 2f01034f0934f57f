/*
 * Watches the activity's content view with a global layout listener. Each time the width or height
 * differs from the last one seen, it calls the listener with the new and the previous size. The
 * first sizes are read at construction and may be 0 if layout has not run yet, in which case the
 * first layout reports a change from 0x0.
 */
package com.zendavo.nulle.activity.device.ezviz;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells its listener when the activity's window content changes size (e.g. on rotation). */
public class WindowSizeChangeNotifier {

    public interface OnWindowSizeChangedListener {
        void onWindowSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * The last size seen; each layout pass is compared with it, so passes without a change are
     * ignored.
     */
    private int width;
    private int height;

    public WindowSizeChangeNotifier(Activity activity, final OnWindowSizeChangedListener listener) {
        final View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        width = content.getWidth();
        height = content.getHeight();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = content.getWidth();
                int h = content.getHeight();
                if (w != width || h != height) {
                    int oldw = width;
                    int oldh = height;
                    width = w;
                    height = h;
                    listener.onWindowSizeChanged(w, h, oldw, oldh);
                }
            }
        });
    }
}
