// Stand-in for Transferee (com.hitomi.tilibrary): "current/total" text at the top of the viewer.
package com.hitomi.tilibrary.style.index;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hitomi.tilibrary.style.IIndexIndicator;

public class NumberIndexIndicator implements IIndexIndicator {
    private TextView mText;
    private int mTopMargin;

    public NumberIndexIndicator setTopMargin(int topMargin) {
        mTopMargin = topMargin;
        return this;
    }

    @Override
    public void attach(FrameLayout parent) {
        mText = new TextView(parent.getContext());
        mText.setTextColor(0xFFFFFFFF);
        mText.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = mTopMargin + (int) (12 * parent.getResources().getDisplayMetrics().density);
        parent.addView(mText, lp);
    }

    @Override
    public void onShow(final ViewPager viewPager) {
        if (mText == null || viewPager.getAdapter() == null) return;
        final int count = viewPager.getAdapter().getCount();
        mText.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        mText.setText((viewPager.getCurrentItem() + 1) + "/" + count);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mText.setText((position + 1) + "/" + count);
            }
        });
    }

    @Override
    public void onHide() {
        if (mText != null) mText.setVisibility(View.GONE);
    }
}
