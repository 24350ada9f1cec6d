/*
 * Builds one XiaMiTabView per page of the ViewPager's adapter inside a horizontal LinearLayout and
 * sizes each tab to its width measured at the larger text size. A page-change listener feeds
 * scroll offsets to moveIndicator and selections to selectTab. selectTab restyles the tabs,
 * translates the external indicator and scrolls the strip to centre the tab. Indicator positions
 * come only from mTabWidths, which buildTabs fills, so setupWithViewPager or notifyDataSetChanged
 * must run before the indicator can move.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of text tabs (XiaMiTabView) taken from a ViewPager's page titles. The selected tab gets the
 * select colour and size; an indicator view next to this layout, placed under the first tab by
 * the caller, is moved under the current tab while the pager scrolls.
 */
public class XiaMiTabLayout extends HorizontalScrollView {

    /**
     * The only child of the scroll view; it holds the tabs in adapter order.
     */
    private final LinearLayout mTabContainer;
    private final List<XiaMiTabView> mTabs = new ArrayList<>();
    /**
     * Parallel to mTabs: entry i is tab i's measured width, used to compute centres without
     * waiting for layout.
     */
    private final List<Integer> mTabWidths = new ArrayList<>();
    private ViewPager mViewPager;
    private View mIndicatorView;
    /**
     * Kept so that setIndicatorView can apply a width set before the view was given; 0 or less
     * leaves the indicator's own width.
     */
    private int mIndicatorWidth;
    private int mNormalTextColor = 0xff999999;
    private int mSelectTextColor = 0xff333333;
    private float mNormalTextSize = dp(15);
    private float mSelectTextSize = dp(18);
    /**
     * Index of the styled tab; it may exceed the tab count until buildTabs resets it to 0.
     */
    private int mSelected;
    /**
     * Stops the listener from being registered twice on the same pager.
     */
    private boolean mListenerAdded;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset runs from 0 to 1 as page position+1 slides in, so the indicator
            // follows the drag.
            moveIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public XiaMiTabLayout(Context context) {
        this(context, null);
    }

    public XiaMiTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XiaMiTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabContainer = new LinearLayout(context);
        mTabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its content in width, which lets the strip scroll when the tabs are
        // wider than the view.
        addView(mTabContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setIndicatorView(View indicatorView) {
        mIndicatorView = indicatorView;
        // Reapplies a width that may already have been set, since setIndicatorWidth can be called
        // first.
        setIndicatorWidth(mIndicatorWidth);
    }

    public void setIndicatorWidth(int width) {
        mIndicatorWidth = width;
        if (mIndicatorView != null && width > 0) {
            ViewGroup.LayoutParams lp = mIndicatorView.getLayoutParams();
            // When the indicator has no layout params yet, the width is only stored, not applied.
            if (lp != null) {
                lp.width = width;
                mIndicatorView.setLayoutParams(lp);
            }
        }
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
        updateTabStyles();
    }

    public void setSelectTextColor(int color) {
        mSelectTextColor = color;
        updateTabStyles();
    }

    public void setNormalTextSize(float px) {
        mNormalTextSize = px;
        updateTabStyles();
    }

    public void setSelectTextSize(float px) {
        mSelectTextSize = px;
        updateTabStyles();
    }

    /**
     * Widths in px of the tabs, measured when they were built (so they can be read at once).
     */
    public List<Integer> getTabWidths() {
        // Returns the list itself, which buildTabs clears and refills on each rebuild.
        return mTabWidths;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // A null pager selects index 0 and builds no tabs.
        setupWithViewPager(viewPager, viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setupWithViewPager(ViewPager viewPager, int selected) {
        // Switching pagers detaches the listener from the old one, so its scrolls no longer move
        // this indicator. Calling again with the same pager keeps the existing registration.
        if (mViewPager != null && mViewPager != viewPager) {
            mViewPager.removeOnPageChangeListener(mPageListener);
            mListenerAdded = false;
        }
        mViewPager = viewPager;
        mSelected = selected;
        buildTabs();
        setupViewPagerListener();
    }

    public void setupViewPagerListener() {
        if (mViewPager == null || mListenerAdded) return;
        mViewPager.addOnPageChangeListener(mPageListener);
        mListenerAdded = true;
    }

    /**
     * Rebuilds the tabs after the pager's adapter or its titles changed.
     */
    public void notifyDataSetChanged() {
        // Takes the pager's current item, so the rebuild keeps the visible page selected.
        if (mViewPager != null) mSelected = mViewPager.getCurrentItem();
        buildTabs();
    }

    public void showRed(boolean show, int position) {
        if (position >= 0 && position < mTabs.size()) {
            mTabs.get(position).showRedDot(show);
        }
    }

    private void buildTabs() {
        // Everything is cleared first, so a missing adapter leaves an empty strip.
        mTabContainer.removeAllViews();
        mTabs.clear();
        mTabWidths.clear();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) return;
        int count = adapter.getCount();
        int padding = dp(10);
        for (int i = 0; i < count; i++) {
            final int index = i;
            XiaMiTabView tab = new XiaMiTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            TextView tv = tab.getTextView();
            // A null title shows as empty text and still gets a tab.
            if (tv != null) tv.setText(title == null ? "" : title);
            tab.setPadding(padding, 0, padding, 0);
            tab.showRedDot(false);
            // selectTab gives the same result for the same index, so a second call from
            // onPageSelected only repeats the styling and scroll.
            tab.setOnClickListener(v -> {
                if (mViewPager != null) mViewPager.setCurrentItem(index);
                selectTab(index);
            });
            // Measured with the larger text size, so the width does not change with the selection.
            if (tv != null) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(mNormalTextSize, mSelectTextSize));
            // Unspecified specs give the tab's natural width, which then becomes its fixed
            // LayoutParams width.
            tab.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int width = tab.getMeasuredWidth();
            mTabWidths.add(width);
            mTabs.add(tab);
            mTabContainer.addView(tab, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // An index past the new count falls back to the first tab. selectTab then styles the tabs
        // and places the indicator.
        if (mSelected >= count) mSelected = 0;
        selectTab(mSelected);
    }

    private void selectTab(int position) {
        mSelected = position;
        updateTabStyles();
        moveIndicator(position, 0);
        // Posted so that it runs after layout, when getLeft and getWidth are set. It centres the
        // tab, and Math.max keeps the scroll target from going below 0. E.g. with a 400 px strip
        // and a tab at left 500 with width 100, it scrolls to 500 - 150 = 350.
        if (position >= 0 && position < mTabs.size()) {
            View tab = mTabs.get(position);
            post(() -> smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0));
        }
    }

    /**
     * Applies colour and px size to every tab; changing sizes does not re-measure, so mTabWidths
     * keeps the widths from buildTabs.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabs.size(); i++) {
            TextView tv = mTabs.get(i).getTextView();
            if (tv == null) continue;
            boolean selected = i == mSelected;
            tv.setTextColor(selected ? mSelectTextColor : mNormalTextColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mSelectTextSize : mNormalTextSize);
        }
    }

    /**
     * Sums the widths of the tabs before position and adds half the tab's own width; container
     * padding is not counted. E.g. with widths 80, 100, 120, the centre of tab 2 is 180 + 60 =
     * 240. A position past the end returns the total width.
     */
    private float tabCenter(int position) {
        float left = 0;
        for (int i = 0; i < position && i < mTabWidths.size(); i++) left += mTabWidths.get(i);
        return position < mTabWidths.size() ? left + mTabWidths.get(position) / 2f : left;
    }

    /**
     * Interpolates between the centres of the current and next tab, measured from tab 0's centre
     * and minus the scroll, so a translation of 0 means under the first tab. The last tab has no
     * next one, so the indicator stays put there. E.g. with widths 80, 100, position 0, offset 0.5
     * and scrollX 0: 40 + 90*0.5 - 40 = 45.
     */
    private void moveIndicator(int position, float offset) {
        if (mIndicatorView == null || mTabWidths.isEmpty()) return;
        float from = tabCenter(position);
        float to = position + 1 < mTabWidths.size() ? tabCenter(position + 1) : from;
        mIndicatorView.setTranslationX(from + (to - from) * offset - tabCenter(0) - getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mIndicatorView != null && !mTabWidths.isEmpty()) {
            // Shifts the indicator by the scroll delta, matching the - getScrollX() term in
            // moveIndicator, so it stays under its tab while the strip scrolls.
            mIndicatorView.setTranslationX(mIndicatorView.getTranslationX() - (l - oldl));
        }
    }

    private static int dp(float dp) {
        // Converts dp to px with the system display density, rounded to the nearest pixel; it
        // works in field initialisers, where no view context is used.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
