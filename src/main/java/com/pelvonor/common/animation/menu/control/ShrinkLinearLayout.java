package com.pelvonor.common.animation.menu.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Menu container whose items spring in and out (SpringAnimation); children may draw outside it
 * while they overshoot.
 */
public class ShrinkLinearLayout extends LinearLayout {

    public ShrinkLinearLayout(Context context) {
        this(context, null);
    }

    public ShrinkLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShrinkLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        setClipToPadding(false);
    }
}
