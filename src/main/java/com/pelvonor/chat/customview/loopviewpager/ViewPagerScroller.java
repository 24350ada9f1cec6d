/*
 * Scroller for a ViewPager that ignores whatever duration a caller asks for. Every scroll runs
 * over its own fixed duration, 800 ms unless setScrollDuration changes it.
 */
package com.pelvonor.chat.customview.loopviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that pages a ViewPager at a fixed, slower speed.
 */
public class ViewPagerScroller extends Scroller {
    private int mScrollDuration = 800;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Takes effect from the next scroll started; a scroll already running keeps its duration.
     */
    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Both overloads replace the requested duration, so every page change moves at the same
        // speed.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }
}
