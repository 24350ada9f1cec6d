/*
 * Fills the area under one sine period that spans the view's width, near the bottom edge, with the
 * paint colour. Each onDraw advances the phase and schedules another draw 40 ms later, so the wave
 * keeps moving for as long as the view is drawn.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Header background with a moving wave of the given colour along its bottom edge.
 */
public class WaveView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mPhase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x66ffffff);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // Amplitude is h/16, and the midline sits two amplitudes above the bottom. E.g. h=160
        // gives amp 10 and base 140, so the curve runs between 130 and 150.
        float amp = h / 16f;
        float base = h - amp * 2;
        mPath.reset();
        mPath.moveTo(0, h);
        // The curve is sampled every 8 px and starts and ends at the bottom corners, which closes
        // the filled shape.
        for (int x = 0; x <= w; x += 8) {
            mPath.lineTo(x, (float) (base + amp * Math.sin(2 * Math.PI * x / w + mPhase)));
        }
        mPath.lineTo(w, h);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        mPhase += 0.05f;
        postInvalidateDelayed(40);
    }
}
