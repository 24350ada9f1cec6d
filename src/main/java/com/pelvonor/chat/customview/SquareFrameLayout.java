/*
 * Makes the frame and its children square, taking the side from the width the parent allows.
 */
package com.pelvonor.chat.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout{

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //让子View的宽高，保持1:1
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int containerWidth;
        containerWidth = getMeasuredWidth();

        // getDefaultSize above yields the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED.
        // That width becomes an EXACTLY spec for both axes, so a 300px width with an 800px AT_MOST
        // height measures 300 by 300, and the height spec is ignored.
        int measureSpec = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, measureSpec);
    }
}
