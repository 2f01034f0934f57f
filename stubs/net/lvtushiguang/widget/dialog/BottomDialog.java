/*
 * Stand-in for the BottomDialog of the net.lvtushiguang UI library, which no registry serves:
 * a small working replacement with only the members the app calls.
 */
package net.lvtushiguang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** A sheet at the bottom of the screen: a title and one row per item; each row is tagged with its index. */
public class BottomDialog extends Dialog {
    private final LinearLayout root;
    private final TextView title;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        title = row(context, Color.rgb(0x88, 0x88, 0x88));
        root.addView(title);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView row(Context context, int color) {
        TextView v = new TextView(context);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(color);
        return v;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setData(List<String> data) {
        while (root.getChildCount() > 1) {
            root.removeViewAt(1);
        }
        for (int i = 0; i < data.size(); i++) {
            TextView item = row(getContext(), Color.rgb(0x33, 0x33, 0x33));
            item.setText(data.get(i));
            item.setTag(i);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v);
                }
            });
            root.addView(item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
