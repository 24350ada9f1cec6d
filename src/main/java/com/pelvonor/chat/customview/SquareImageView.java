/*
 * Measures the image view as a square whose side is the width it is offered; the height spec only
 * feeds the first setMeasuredDimension.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //让imageView的宽和高保持1:1
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int containerWidth;
        containerWidth = getMeasuredWidth();

        // An UNSPECIFIED width gives 0 here, so the view then measures 0 by 0.
        int measureSpec = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, measureSpec);
    }
}
