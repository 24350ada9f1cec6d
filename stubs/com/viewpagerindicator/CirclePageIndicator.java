// Stand-in for ViewPagerIndicator (com.viewpagerindicator): a row of dots showing a ViewPager's current page.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mPager;
    private int mCurrent;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    /**
     * This stub does not check for an adapter, unlike the library, which throws
     * IllegalStateException; here count() gives 0 and nothing is drawn.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mCurrent = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private int count() {
        return mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (count() * mRadius * 4 + getPaddingLeft() + getPaddingRight());
        int h = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 2);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n <= 1) return;
        float step = mRadius * 4;
        float x = (getWidth() - step * n) / 2 + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < n; i++) {
            mPaint.setColor(i == mCurrent ? 0xFFFFFFFF : 0x88FFFFFF);
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
            if (i != mCurrent) continue;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0x55000000);
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
    }
}
