package com.pelvonor.chat.customview.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the DIN condensed bold face used for numbers.
 */
public class DINTextView extends AppCompatTextView {

    public DINTextView(Context context) {
        this(context, null);
    }

    public DINTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf"));
        } catch (RuntimeException e) {
            // keeps the default face when the font asset is missing
        }
    }
}
