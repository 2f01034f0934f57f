/*
 * Stand-in for the LoadingDailog of the net.lvtushiguang UI library, which no registry serves:
 * a small working replacement with only the members the app calls.
 */
package net.lvtushiguang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A modal spinner with an optional line of text. */
public class LoadingDailog extends Dialog {
    private final TextView message;

    public LoadingDailog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(40, 40, 40, 40);
        root.addView(new ProgressBar(context));
        message = new TextView(context);
        root.addView(message);
        setContentView(root);
        setCancelable(false);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /** The app only turns the time-out off: this spinner stays until dismissed. */
    public void setTimeOutState(boolean timeOut) {
    }
}
