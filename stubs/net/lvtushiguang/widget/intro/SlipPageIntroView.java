/*
 * Stand-in for the SlipPageIntroView of the net.lvtushiguang UI library, which no registry serves:
 * a small working replacement with only the members the app calls.
 */
package net.lvtushiguang.widget.intro;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A first-run guide over the screen: shows the given pictures one after the other; its button
 * turns to the next picture and, on the last one, tells the listener. Hidden until the screen
 * shows it.
 */
public class SlipPageIntroView extends FrameLayout {
    private final ImageView page;
    private int[] pages = new int[0];
    private int current;
    private OnClickNextListener listener;

    public interface OnClickNextListener {
        void onClick(View view);
    }

    public SlipPageIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xCC000000);
        setClickable(true);
        page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Button next = new Button(context);
        next.setText("下一步");
        next.setTextColor(Color.WHITE);
        next.setOnClickListener(v -> {
            if (current < pages.length - 1) {
                showPage(current + 1);
            } else if (listener != null) {
                listener.onClick(v);
            }
        });
        addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setVisibility(GONE);
    }

    public void setDate(int[] drawableIds) {
        pages = drawableIds;
        showPage(0);
    }

    public void setOnClickNextListener(OnClickNextListener listener) {
        this.listener = listener;
    }

    private void showPage(int index) {
        current = index;
        if (index < pages.length) {
            page.setImageResource(pages[index]);
        }
    }
}
