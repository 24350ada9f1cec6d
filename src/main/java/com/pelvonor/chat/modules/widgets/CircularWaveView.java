/*
 * A ValueAnimator takes progress from 0 to 1 every 2 seconds, forever, and every update redraws
 * the view. onDraw draws three white stroked circles, each offset in phase, whose radius grows and
 * whose alpha falls as their phase rises. Attaching the view starts the animation and detaching
 * stops it. startAnimation cancels any running animator first, so repeated calls never stack.
 */
package com.pelvonor.chat.modules.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that grow out of the centre and fade, round the speed-dating card. The waves run while the
 * view is attached, until stopAnimation is called.
 */
public class CircularWaveView extends View {
    private static final int WAVE_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public CircularWaveView(Context context) {
        this(context, null);
    }

    public CircularWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke converted to pixels with the screen density, for example 6 px at density
        // 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void startAnimation() {
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Set to null so that a second stopAnimation call does nothing.
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator before the view leaves the window, so no further invalidate calls
        // come from it.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The largest radius fits the smaller side less the stroke width. For example, a 200 by
        // 300 px view at density 3 gives 100 minus 6, or 94 px.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        // Skips drawing while the view has no usable size, for example before layout.
        if (maxRadius <= 0) return;
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Each wave is a third of a cycle behind the one before it.
            float p = (progress + (float) i / WAVE_COUNT) % 1f;
            // Alpha falls linearly with phase. At progress 0.2 the three phases are 0.2, 0.533 and
            // 0.867, which give alpha 204, 119 and 34, and radii of 0.2, 0.53 and 0.87 of the
            // maximum.
            paint.setAlpha((int) (255 * (1f - p)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * p, paint);
        }
    }
}
