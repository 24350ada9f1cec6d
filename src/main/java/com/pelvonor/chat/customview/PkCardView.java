package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One PK choice card (random, friend or ranked PK) of the PK invite dialog; its content comes from
 * the layout.
 */
public class PkCardView extends FrameLayout {
    public PkCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
