// Stand-in for FlycoTabLayout (com.fy.tablayout): a scrollable row of tab titles tied to a ViewPager, with an underline on the current tab.
package com.fy.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fy.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout mTabs;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private OnTabSelectListener mListener;
    private int mCurrent;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    /**
     * XML attributes reach only HorizontalScrollView here, and tab colors, text size and the
     * indicator are fixed in code, unlike FlycoTabLayout, which reads its own styling attributes.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mPaint.setColor(0xFFFF5A8C);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mTabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        // A pager without an adapter gives an empty row here, unlike FlycoTabLayout, which throws
        // IllegalStateException for a null pager or adapter.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(v -> {
                if (mPager.getCurrentItem() == index) {
                    if (mListener != null) mListener.onTabReselect(index);
                } else {
                    mPager.setCurrentItem(index);
                    if (mListener != null) mListener.onTabSelect(index);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    private void select(int position) {
        mCurrent = position;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setTextColor(i == position ? 0xFF222222 : 0xFF888888);
            tab.getPaint().setFakeBoldText(i == position);
            tab.invalidate();
        }
        View cur = mTabs.getChildAt(position);
        if (cur != null) smoothScrollTo(cur.getLeft() - (getWidth() - cur.getWidth()) / 2, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View cur = mTabs.getChildAt(mCurrent);
        if (cur == null) return;
        float d = getResources().getDisplayMetrics().density;
        float cx = cur.getLeft() + cur.getWidth() / 2f;
        canvas.drawRect(cx - 10 * d, getHeight() - 4 * d, cx + 10 * d, getHeight() - 1 * d, mPaint);
    }
}
