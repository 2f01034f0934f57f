/*
 * Shows toasts through one enum constant that posts each toast to the main looper.
 */
package com.zendavo.nulle.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public enum CustomToast {
    INSTANCE;

    private final Handler main = new Handler(Looper.getMainLooper());

    /** Shows the text; safe to call from any thread. */
    public void showToast(Context context, String text) {
        // The application context is taken before posting, so the queued toast does not hold the
        // caller's screen.
        Context app = context.getApplicationContext();
        main.post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }
}
