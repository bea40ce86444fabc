/*
 * Lays its children side by side, each one view-width wide, and shows one at a time by scrolling
 * the whole view by multiples of that width. A Scroller animates each move, and computeScroll()
 * advances it frame by frame. A touch is taken over from the children once a drag passes a tenth
 * of the width. On release, a drag longer than a fifth of the width moves one page; a shorter one
 * springs back to the current page.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager: each child is one full-width page; a swipe or snapToScreen(int) moves to a
 * page.
 */
public class ScrollLayout extends ViewGroup {
    private final Scroller scroller;
    private int curScreen = 0;
    private float downX;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Children get the parent's own specs, so each page is measured as wide as the pager.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Re-applies the current page's offset after every layout, so a change of width keeps the
        // same page in view.
        scrollTo(curScreen * width, 0);
    }

    public int getCurScreen() {
        return curScreen;
    }

    public void snapToScreen(int whichScreen) {
        // Clamps to 0..childCount-1, e.g. 5 with three pages gives 2 and -1 gives 0; with no
        // children the result is 0.
        curScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int dx = curScreen * getWidth() - getScrollX();
        // The duration in ms equals the distance in px, e.g. 720 px to the next page takes 720 ms,
        // and 0 when already in place.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Keeps requesting frames until the Scroller reports that it has finished.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // downX is set only here on ACTION_DOWN, and onTouchEvent measures the release against it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) downX = event.getX();
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > getWidth() / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // A leftward drag (dx < 0) goes to the next page; on a 1080 px view the threshold is
            // 216 px.
            if (Math.abs(dx) > getWidth() / 5f) snapToScreen(curScreen + (dx < 0 ? 1 : -1));
            else snapToScreen(curScreen);
        }
        return true;
    }
}
