/*
 * Paints the layout on a GradientDrawable whose corner radius is half the view height, so both
 * ends are semicircles. setRoundBgColor sets the colour and installs the drawable, and
 * onSizeChanged keeps the radius matched to each new height.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout on a fully rounded background of the colour given to setRoundBgColor.
 */
public class RoundDrawableLinearLayout extends LinearLayout {

    private final GradientDrawable mBg = new GradientDrawable();

    public RoundDrawableLinearLayout(Context context) {
        this(context, null);
    }

    public RoundDrawableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundBgColor(int color) {
        mBg.setColor(color);
        // Before the first layout getHeight() is 0, so a radius of 100 is used until onSizeChanged
        // sets the real half-height.
        mBg.setCornerRadius(getHeight() > 0 ? getHeight() / 2f : 100f);
        setBackground(mBg);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBg.setCornerRadius(h / 2f);
    }
}
