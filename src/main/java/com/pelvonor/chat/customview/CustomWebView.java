/*
 * Coordinates a WebView with a parent SwipeRefreshLayout so pull-to-refresh starts only after the
 * page hits an edge. onOverScrolled marks when scrolling is clamped, and an upward drag clears
 * that mark and disables the parent. On the first move after clamping, the parent is re-enabled
 * and a synthetic ACTION_DOWN is sent to this view and to the parent, so the refresh drag starts
 * from the current finger position.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 用于重定义WebView，使下拉刷新效果更好
 */
public class CustomWebView extends WebView {
    /**
     * Set when a scroll is clamped at an edge, cleared by any upward move.
     */
    private boolean overScrolled = false;
    /**
     * Guards against re-enabling the parent and re-sending ACTION_DOWN on every move after the
     * edge is reached.
     */
    private boolean refreshEnabled = false;
    /**
     * Y of the last ACTION_DOWN in view coordinates; the synthetic down event also resets it.
     */
    private float initY;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY is true when the page is already at its top or bottom, and a horizontal clamp
        // counts too.
        if (clampedX || clampedY) {
            overScrolled = true;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewParent viewParent = getParent();
        // Outside a SwipeRefreshLayout, events pass straight to WebView.
        if (viewParent instanceof SwipeRefreshLayout) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                //touch down, 记录初始位置
                initY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                //touch move, 如果滑动距离小于0则表示向上滑，刷新不可用
                final float curY = ev.getY();
                final float yDiff = curY - initY;
                // Example: a down at y = 300 followed by a move to y = 280 gives yDiff = -20, so
                // refresh is turned off.
                if (yDiff < 0) {
                    //向上滑动，刷新不可用
                    overScrolled = false;
                    refreshEnabled = false;
                    ((SwipeRefreshLayout) viewParent).setEnabled(false);
                }
                // After an upward move in the same event has cleared overScrolled, this block
                // cannot run.
                if (overScrolled && !refreshEnabled) {
                    //overscroll 且刷新未启用时，启用刷新并发送down事件
                    refreshEnabled = true;
                    ((SwipeRefreshLayout) viewParent).setEnabled(true);
                    // A copy is used so the real event passed to super.onTouchEvent keeps its
                    // original action.
                    MotionEvent downEvent = MotionEvent.obtain(ev);
                    downEvent.setAction(MotionEvent.ACTION_DOWN);
                    // Re-enters onTouchEvent as ACTION_DOWN, which moves initY to the current
                    // position before the parent sees the event.
                    this.dispatchTouchEvent(downEvent);
                    ((SwipeRefreshLayout) viewParent).dispatchTouchEvent(downEvent);
                    // Recycled only after both dispatches have used it.
                    downEvent.recycle();
                }
            }
        }
        // The WebView always handles the event as well, so page scrolling continues alongside the
        // refresh logic.
        return super.onTouchEvent(ev);
    }
}
