// Stand-in for Transferee (com.hitomi.tilibrary): dots at the bottom of the viewer.
package com.hitomi.tilibrary.style.index;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.hitomi.tilibrary.style.IIndexIndicator;
import com.viewpagerindicator.CirclePageIndicator;

public class CircleIndexIndicator implements IIndexIndicator {
    private CirclePageIndicator mDots;

    @Override
    public void attach(FrameLayout parent) {
        mDots = new CirclePageIndicator(parent.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = (int) (24 * parent.getResources().getDisplayMetrics().density);
        parent.addView(mDots, lp);
    }

    @Override
    public void onShow(ViewPager viewPager) {
        if (mDots != null) mDots.setViewPager(viewPager);
    }

    @Override
    public void onHide() {
        if (mDots != null) mDots.setVisibility(View.GONE);
    }
}
