// Stand-in for IndicatorSeekBar (com.warkiz.widget): a read-only progress bar (0-100) with a text bubble that follows the thumb.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class IndicatorSeekBar extends LinearLayout {
    private final SeekBar mSeekBar;
    private final FrameLayout mIndicatorRow;
    private final TextView mText;
    private final Indicator mIndicator;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float d = getResources().getDisplayMetrics().density;
        mIndicatorRow = new FrameLayout(context);
        mText = new TextView(context);
        // The app looks the text up by its own id "tv_progress" in the indicator's content view.
        int id = getResources().getIdentifier("tv_progress", "id", context.getPackageName());
        if (id != 0) mText.setId(id);
        mText.setTextSize(11);
        mText.setGravity(Gravity.CENTER);
        mText.setPadding((int) (6 * d), (int) (2 * d), (int) (6 * d), (int) (2 * d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(8 * d);
        mText.setBackground(bg);
        mIndicatorRow.addView(mText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mIndicatorRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(100);
        // This stub swallows touches, so the bar cannot be dragged, unlike the library's seek bar,
        // which can be dragged and reports changes.
        mSeekBar.setOnTouchListener((v, e) -> true);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mIndicator = new Indicator(mIndicatorRow);
        addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeIndicator());
    }

    public Indicator getIndicator() {
        return mIndicator;
    }

    public void setProgress(float progress) {
        mSeekBar.setProgress(Math.round(Math.max(0, Math.min(100, progress))));
        placeIndicator();
    }

    public float getProgress() {
        return mSeekBar.getProgress();
    }

    private void placeIndicator() {
        int track = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        float x = mSeekBar.getPaddingLeft() + track * mSeekBar.getProgress() / 100f - mText.getWidth() / 2f;
        mText.setTranslationX(Math.max(0, Math.min(x, getWidth() - mText.getWidth())));
    }
}
