/*
 * Radio button that shrinks its text so the label's stacked height fits the view. The preferred
 * size is captured once at construction, and the minimum comes from the first styleable attribute
 * (10px default) or setMinTextSize. Whenever the text or height changes, refitVerticalText
 * searches between the two and applies the result in pixels. Because the preferred size is never
 * overwritten, a later refit can grow the text back.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.quavovia.huadeng.R;

public class AutoScaleVerticalRadioButton extends AppCompatRadioButton {

    private Paint textPaint = new Paint();
    private float minTextSize;
    private float preferredTextSize;

    public AutoScaleVerticalRadioButton(Context context) {
        super(context, null);
        preferredTextSize = this.getTextSize();
    }

    public AutoScaleVerticalRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleVerticalRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.AutoScaleVerticalRadioButton, defStyleAttr, 0);
        minTextSize = ta.getDimension(0, 10.0f);
        ta.recycle();

        preferredTextSize = this.getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    // Binary search for the largest text size whose stacked height fits the view
    private void refitVerticalText(String text, int viewHeight) {
        if (viewHeight <= 0 || text == null || text.length() == 0) {
            return;
        }

        int targetHeight = viewHeight - this.getPaddingTop() - this.getPaddingBottom();

        this.textPaint.set(this.getPaint());
        this.textPaint.setTextSize(preferredTextSize);

        // The height estimate is the full string width times (length/2 + 0.5) with integer
        // division, so 4 characters give a factor of 2.5; if the preferred size already fits, it
        // is used unchanged.
        if (textPaint.measureText(text) * (text.length() / 2 + .5f) <= targetHeight) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, preferredTextSize);
            return;
        }

        float min = minTextSize;
        float max = preferredTextSize;
        float mid = 0.0f;
        // Stops once the range is at most 0.5px: going from 10 to 40, a width of 30 halves six
        // times to about 0.47. min only moves to sizes whose estimate is below the target, so it
        // stays at minTextSize when even that is too tall.
        while ((max - min) > 0.5f) {
            mid = (max + min) / 2;
            this.textPaint.setTextSize(mid);
            if (textPaint.measureText(text)*(text.length() / 2 + .5f) >= targetHeight) {
                max = mid;
            } else {
                min = mid;
            }
        }

        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, min);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        this.refitVerticalText(text.toString(), this.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only height changes trigger a refit; a width change leaves the size as it is.
        if (h != oldh) {
            this.refitVerticalText(this.getText().toString(), h);
        }
    }
}
