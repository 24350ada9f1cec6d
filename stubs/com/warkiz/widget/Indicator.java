// Stand-in for IndicatorSeekBar (com.warkiz.widget): the bubble above the thumb; its content view holds the tv_progress text.
package com.warkiz.widget;

import android.view.View;

public class Indicator {
    private final View mContentView;

    Indicator(View contentView) {
        mContentView = contentView;
    }

    public View getContentView() {
        return mContentView;
    }
}
