/*
 * Stand-in for com.weigan.loopview.LoopView (the LoopView wheel library, which no registry
 * serves): a small working wheel picker with only the members the app calls.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A vertical wheel of text items; dragging it up or down moves the selection one row at a time. */
public class LoopView extends View {
    private static final int VISIBLE = 5;
    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    private OnItemSelectedListener listener;
    private float downY;
    private int downIndex;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The app's wheels all stop at their ends, as this one always does. */
    public void setNotLoop() {
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        selected = index(selected);
        invalidate();
    }

    public void setInitPosition(int position) {
        selected = index(position);
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItem() {
        return selected;
    }

    private int index(int i) {
        int n = items.size();
        if (n == 0) {
            return 0;
        }
        return Math.max(0, Math.min(n - 1, i));
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (rowHeight() * VISIBLE);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int d = -VISIBLE / 2; d <= VISIBLE / 2; d++) {
            int i = selected + d;
            if (i < 0 || i >= items.size()) {
                continue;
            }
            paint.setColor(d == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xAA, 0xAA, 0xAA));
            canvas.drawText(items.get(i), getWidth() / 2f, centerY + d * row + paint.getTextSize() / 3, paint);
        }
    }

    /**
     * Unlike the LoopView library, whose wheel flings with inertia and then settles on a row, this
     * stub has no fling: the selection follows the finger, one row for each row height dragged,
     * and the listener is told only at ACTION_UP and only when the index has moved.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downIndex = selected;
                return true;
            case MotionEvent.ACTION_MOVE:
                selected = index(downIndex + Math.round((downY - event.getY()) / rowHeight()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                selected = index(downIndex + Math.round((downY - event.getY()) / rowHeight()));
                invalidate();
                if (selected != downIndex && listener != null) {
                    listener.onItemSelected(selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
