package com.pelvonor.chat.customview.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView for numbers in the Futura style (bold italic of the system font; no font file ships).
 */
public class FuturaTextView extends AppCompatTextView {

    public FuturaTextView(Context context) {
        this(context, null);
    }

    public FuturaTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FuturaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
    }
}
