/*
 * Strokes a border, a rounded rectangle or a circle, with a sweep gradient of the given colours
 * and rotates the gradient on each frame. The gradient is built lazily in onDraw and cached until
 * the colours or the view size change. Each draw advances the angle and, while speed is non-zero
 * and the view is visible, schedules the next frame itself.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Border (rounded rectangle, or circle with setCircle) painted with a sweep gradient of the
 * colour list, turning by speed/5 degrees every frame (30: one turn a second) while shown.
 */
public class BorderGradientView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Matrix mMatrix = new Matrix();
    private int[] mColors;
    /**
     * Rebuilt in onDraw whenever null; colour and size changes clear it because its centre and
     * colours depend on them.
     */
    private SweepGradient mShader;
    private int mSpeed = 30;
    private boolean mCircle;
    private float mAngle;

    public BorderGradientView(Context context) {
        this(context, null);
    }

    public BorderGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        // The border is 2 dp wide.
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setColorList(int[] colors) {
        mColors = colors;
        mShader = null;
        invalidate();
    }

    public void setSpeed(int speed) {
        // No redraw here; the new speed takes effect at the next draw.
        mSpeed = speed;
    }

    public void setCircle(boolean circle) {
        mCircle = circle;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mShader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until there is at least one colour and a measured size.
        if (mColors == null || mColors.length == 0 || getWidth() == 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (mShader == null) {
            int[] colors = mColors;
            // SweepGradient needs at least two colours, so a single colour is doubled into a solid
            // ring.
            if (colors.length == 1) colors = new int[]{colors[0], colors[0]};
            int[] closed = new int[colors.length + 1];
            System.arraycopy(colors, 0, closed, 0, colors.length);
            // Repeating the first colour at the end closes the loop with no seam at 0/360 degrees;
            // for example {A, B} becomes {A, B, A}.
            closed[colors.length] = colors[0];
            mShader = new SweepGradient(cx, cy, closed, null);
        }
        // Rotating the shader's matrix about the centre turns the gradient without rebuilding it.
        mMatrix.setRotate(mAngle, cx, cy);
        mShader.setLocalMatrix(mMatrix);
        mPaint.setShader(mShader);
        float half = mPaint.getStrokeWidth() / 2;
        if (mCircle) {
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - half, mPaint);
        } else {
            mRect.set(half, half, getWidth() - half, getHeight() - half);
            // Corner radius is one eighth of the shorter side; for example, an 80 px view gets 10
            // px corners.
            float radius = Math.min(getWidth(), getHeight()) / 8f;
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
        if (mSpeed != 0 && getVisibility() == VISIBLE) {
            // Each frame adds speed × 0.2 degrees; at speed 30 that is 6 degrees, one full turn a
            // second at 60 frames a second.
            mAngle = (mAngle + mSpeed * 0.2f) % 360;
            postInvalidateOnAnimation();
        }
    }
}
