/*
 * Keeps single-line text inside the view's width by stepping the text size down one pixel at a
 * time. The starting size comes from construction, and the floor is half of it unless
 * setMinTextSize changes it. Text, size and minimum changes all rerun the fit.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line TextView that shrinks its text size, down to the minimum, until the text fits.
 */
public class AutoScaleTextView extends AppCompatTextView {
    private float minTextSize;
    private float maxTextSize;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size set at construction, for example from XML, becomes the ceiling, and every fit
        // starts again from it.
        maxTextSize = getTextSize();
        minTextSize = maxTextSize / 2;
        setSingleLine();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        refit();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit();
    }

    private void refit() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so the fit waits for onSizeChanged.
        if (width <= 0 || maxTextSize <= 0) return;
        String text = getText().toString();
        // Measuring on a copy leaves the view's own paint untouched while trying sizes.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Example: at 40 px the text measures 250 px in a 200 px space, so the size drops by 1 px
        // until it fits or reaches the minimum, which then stands even if the text still
        // overflows.
        while (size > minTextSize && paint.measureText(text) > width) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Skipping an unchanged size avoids a needless relayout on each text or size change.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
