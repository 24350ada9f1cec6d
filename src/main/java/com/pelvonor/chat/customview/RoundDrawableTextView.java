/*
 * Gives a text view a solid pill-shaped background whose corner radius is half its height.
 * setBgColor installs the drawable with the colour, and onSizeChanged updates the radius whenever
 * the height changes.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView on a fully rounded background of the colour given to setBgColor.
 */
public class RoundDrawableTextView extends AppCompatTextView {

    private final GradientDrawable mBg = new GradientDrawable();

    public RoundDrawableTextView(Context context) {
        this(context, null);
    }

    public RoundDrawableTextView(Context context, AttributeSet attrs) {
        // Passes the platform text-view style attribute, so the default text appearance still
        // applies when the view is inflated from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RoundDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBgColor(int color) {
        mBg.setColor(color);
        // Height is 0 before the first layout, so a radius of 100 is used until onSizeChanged
        // replaces it with h/2.
        mBg.setCornerRadius(getHeight() > 0 ? getHeight() / 2f : 100f);
        setBackground(mBg);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs even before setBgColor is called, so the radius is already right when the drawable
        // is installed later.
        mBg.setCornerRadius(h / 2f);
    }
}
