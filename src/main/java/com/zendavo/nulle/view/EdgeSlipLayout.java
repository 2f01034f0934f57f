/*
 * Slides a side panel over the other children. A rightward drag that starts in a narrow strip at
 * the left edge pulls it in, and on release it snaps shown or hidden. onInterceptTouchEvent
 * decides from the down event whether this gesture is an edge pull or a tap beside the open panel,
 * and onTouchEvent moves the panel by translationX. setLeftView() and setVisibleCallBack() must
 * come before any touch or show/hide call, since those use both without null checks.
 */
package com.zendavo.nulle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the screen and a left view that slides in over it: pulled from the left edge or shown by
 * showLeftView(); a tap beside it hides it again. The CallBack hears when it shows, hides or is
 * being pulled.
 */
public class EdgeSlipLayout extends FrameLayout {
    private View leftView;
    private CallBack callBack;
    private final int edge;
    private final int touchSlop;
    private float downX;
    private boolean tracking;
    private boolean dragging;
    private boolean tapBeside;

    public interface CallBack {
        void onShow(EdgeSlipLayout layout);

        void onHint(EdgeSlipLayout layout);

        void onSwipe(EdgeSlipLayout layout);
    }

    public EdgeSlipLayout(Context context) {
        this(context, null);
    }

    public EdgeSlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 24 dp in pixels; at density 3 the pull zone is 72 px wide.
        edge = (int) (24 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLeftView(View view) {
        leftView = view;
        view.setVisibility(GONE);
        // The width is three quarters of the screen: 1080 px gives 810 px.
        addView(view, new LayoutParams(getResources().getDisplayMetrics().widthPixels * 3 / 4, LayoutParams.MATCH_PARENT));
    }

    public void setVisibleCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private boolean isLeftViewShown() {
        // A panel still partly pulled out has a negative translation, so it does not count as
        // shown.
        return leftView.getVisibility() == VISIBLE && leftView.getTranslationX() == 0;
    }

    public void showLeftView() {
        leftView.setTranslationX(0);
        leftView.setVisibility(VISIBLE);
        leftView.bringToFront();
        callBack.onShow(this);
    }

    public void hideLeftView() {
        leftView.setVisibility(GONE);
        leftView.setTranslationX(0);
        callBack.onHint(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                tapBeside = isLeftViewShown() && downX > leftView.getWidth();
                tracking = !isLeftViewShown() && downX < edge;
                // Returning true only for a tap beside the open panel takes the whole gesture from
                // the children. An edge pull is taken later, once the finger has moved right by
                // more than the touch slop.
                return tapBeside;
            case MotionEvent.ACTION_MOVE:
                if (tracking && event.getX() - downX > touchSlop) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the panel's first layout its width is 0, so the width requested in setLeftView()
        // is used instead.
        int width = leftView.getWidth() > 0 ? leftView.getWidth() : leftView.getLayoutParams().width;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return tapBeside || tracking;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    leftView.setVisibility(VISIBLE);
                    leftView.bringToFront();
                    // The panel follows the finger from fully off-screen: width 810 and a 300 px
                    // drag give -510, and drags past 810 stay at 0.
                    leftView.setTranslationX(Math.min(0, event.getX() - downX - width));
                    callBack.onSwipe(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // The panel is shown if more than half of it is out: with width 810 the cut is
                    // -405.
                    if (leftView.getTranslationX() > -width / 2f) {
                        showLeftView();
                    } else {
                        hideLeftView();
                    }
                } else if (tapBeside) {
                    hideLeftView();
                }
                dragging = false;
                tracking = false;
                tapBeside = false;
                return true;
            default:
                return true;
        }
    }
}
