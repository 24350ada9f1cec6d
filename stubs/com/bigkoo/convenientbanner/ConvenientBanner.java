// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner): a looping, auto-turning ViewPager banner with a dot indicator.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    public enum PageIndicatorAlign { ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL }

    private final ViewPager mPager;
    private final LinearLayout mDots;
    private final List<ImageView> mDotViews = new ArrayList<>();
    private List<T> mData = new ArrayList<>();
    private CBViewHolderCreator mCreator;
    private OnItemClickListener mClickListener;
    private int[] mIndicatorRes;
    private boolean mTurning;
    private long mTurningTime;
    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            if (!mTurning) return;
            if (mData.size() > 1) mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            postDelayed(this, mTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        mDots.setPadding(pad, pad, pad, pad);
        addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> data) {
        mCreator = holderCreator;
        mData = data == null ? new ArrayList<>() : data;
        mPager.setAdapter(new BannerAdapter());
        // Start in the middle of a long virtual range, on the first real page, so it can loop both ways.
        int mid = mData.size() > 1 ? (Integer.MAX_VALUE / 2) / mData.size() * mData.size() : 0;
        mPager.setCurrentItem(mid, false);
        buildDots();
        return this;
    }

    public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorRes) {
        mIndicatorRes = pageIndicatorRes;
        buildDots();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) mDots.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | (align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? Gravity.LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        mDots.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
        return this;
    }

    /**
     * Touching the banner does not pause turning here, unlike the library, which stops turning on
     * touch down and starts it again on release.
     */
    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        stopTurning();
        mTurning = true;
        mTurningTime = autoTurningTime;
        postDelayed(mTurnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        removeCallbacks(mTurnTask);
    }

    public boolean isTurning() {
        return mTurning;
    }

    public int getCurrentItem() {
        return mData.isEmpty() ? 0 : mPager.getCurrentItem() % mData.size();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurnTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning) {
            removeCallbacks(mTurnTask);
            postDelayed(mTurnTask, mTurningTime);
        }
    }

    private void buildDots() {
        mDots.removeAllViews();
        mDotViews.clear();
        if (mIndicatorRes == null || mIndicatorRes.length < 2 || mData.size() < 2) return;
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mData.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            mDots.addView(dot);
            mDotViews.add(dot);
        }
        updateDots();
    }

    private void updateDots() {
        int cur = getCurrentItem();
        for (int i = 0; i < mDotViews.size(); i++)
            mDotViews.get(i).setImageResource(mIndicatorRes[i == cur ? 1 : 0]);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mData.size() > 1 ? Integer.MAX_VALUE : mData.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int real = position % mData.size();
            Holder<T> holder = (Holder<T>) mCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), real, mData.get(real));
            view.setOnClickListener(v -> {
                if (mClickListener != null) mClickListener.onItemClick(real);
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
