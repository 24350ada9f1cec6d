/*
 * Draws all text bold by turning on fake bold on its paint.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn in bold for any font (fake bold on the paint).
 */
public class BlodTextView extends AppCompatTextView {

    public BlodTextView(Context context) {
        this(context, null);
    }

    public BlodTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's default TextView style in effect.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BlodTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fake bold thickens the drawn strokes, so it works even for fonts with no bold face.
        getPaint().setFakeBoldText(true);
    }
}
