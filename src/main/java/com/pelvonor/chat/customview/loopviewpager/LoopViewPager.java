package com.pelvonor.chat.customview.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Banner pager. With boundary caching the first and last pages stay attached once created.
 */
public class LoopViewPager extends ViewPager {
    private boolean mBoundaryCaching;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
    }

    public boolean isBoundaryCaching() {
        return mBoundaryCaching;
    }
}
