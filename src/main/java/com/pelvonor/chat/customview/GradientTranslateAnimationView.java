/*
 * Draws a rounded rectangle filled with a horizontal linear gradient behind the children and
 * shifts the gradient sideways on every animation frame. onSizeChanged sizes the drawing rectangle
 * and rebuilds the shader to span the current width, and setColors rebuilds it too. An endless
 * ValueAnimator runs while the view is attached and visible, writing mOffset from 0 to 2 and
 * invalidating. onDraw turns mOffset into a translation of the shader's local matrix, so the
 * shader itself is built only when size or colours change.
 */
package com.pelvonor.chat.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container drawing a horizontal colour gradient behind its children that slides across it,
 * one full width per duration, while the view is attached.
 */
public class GradientTranslateAnimationView extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private int[] mColors = {0xffff4d81, 0xffffa940};
    private float mRadius;
    private long mDuration = 3000;
    private float mOffset;
    private ValueAnimator mAnimator;

    public GradientTranslateAnimationView(Context context) {
        this(context, null);
    }

    public GradientTranslateAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; clearing this flag makes onDraw run so the gradient
        // is painted.
        setWillNotDraw(false);
    }

    public void setColors(int[] colors) {
        mColors = colors;
        updateShader();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setDuration(long duration) {
        mDuration = duration;
        if (mAnimator != null) {
            // The running animator keeps its old duration, so it is replaced by a new one built
            // with mDuration.
            stop();
            start();
        }
    }

    private void updateShader() {
        // Before the first layout the width is 0, and a gradient needs at least two colours; in
        // these cases the old shader stays and onSizeChanged builds one later.
        if (getWidth() == 0 || mColors == null || mColors.length < 2) return;
        // MIRROR tiling repeats the gradient reversed beyond one width, so a shifted shader never
        // leaves an unpainted edge.
        mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, mColors, null, Shader.TileMode.MIRROR));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(0, 0, w, h);
        updateShader();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that is attached while hidden waits for onVisibilityChanged to start.
        if (getVisibility() == VISIBLE) start();
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes of ancestors also arrive here; only this view's own change starts or
        // stops the animation.
        if (changedView != this) return;
        if (visibility == VISIBLE && isAttachedToWindow()) {
            // The null check keeps a second animator from being started while one is running.
            if (mAnimator == null) start();
        } else {
            stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void start() {
        // With MIRROR tiling the pattern repeats every two widths, so restarting at 2 matches 0
        // and the loop shows no jump; at width 300 a value of 1.5 shifts the gradient 450 px.
        mAnimator = ValueAnimator.ofFloat(0f, 2f);
        mAnimator.setDuration(mDuration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(a -> {
            mOffset = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPaint.getShader() != null) {
            mMatrix.setTranslate(mOffset * getWidth(), 0);
            mPaint.getShader().setLocalMatrix(mMatrix);
            // Drawn before dispatchDraw paints the children, so the gradient stays behind them.
            canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        }
        super.onDraw(canvas);
    }
}
