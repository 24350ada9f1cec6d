/*
 * Centres its text and styles it as a selected or unselected tab.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A blind box tab: bold and bright when selected, plain and dimmed otherwise.
 */
public class BlindBoxTabView extends AppCompatTextView {

    public BlindBoxTabView(Context context) {
        this(context, null);
    }

    public BlindBoxTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Every tab starts unselected, until the host selects one.
        setIsTabSelect(false);
    }

    public void setIsTabSelect(boolean select) {
        setSelected(select);
        setTypeface(null, select ? Typeface.BOLD : Typeface.NORMAL);
        // Unselected text is white with alpha 0x99, so it looks dimmed.
        setTextColor(select ? Color.WHITE : Color.parseColor("#99FFFFFF"));
    }
}
