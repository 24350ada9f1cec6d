/*
 * Draws an 8dp pink circle at (x, y). setStartPosition places it at the start point and
 * setEndPosition sets the target; both come before startBeizerAnimation, which moves the circle
 * along a quadratic Bézier curve over 800 ms and then removes the view from its parent ViewGroup.
 */
package com.pelvonor.chat.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.utils.OtherUtils;

/**
 * A dot that flies along a curve from a start to an end point in its parent, then removes
 * itself.
 */
public class MoveToPositionAnimationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point start = new Point();
    private Point end = new Point();
    private float x;
    private float y;
    private final int radius = OtherUtils.dpToPx(8);

    public MoveToPositionAnimationView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#FF4D80"));
    }

    public void setStartPosition(Point start) {
        // The Point is stored by reference, so changing it later also moves the curve's start.
        this.start = start;
        x = start.x;
        y = start.y;
    }

    public void setEndPosition(Point end) {
        this.end = end;
    }

    public void startBeizerAnimation() {
        // The control point lies midway across and 100dp above the higher point, so the path arcs
        // upward; start (0,800) and end (400,200) at density 3 give (200, -100).
        final float cx = (start.x + end.x) / 2f;
        final float cy = Math.min(start.y, end.y) - OtherUtils.dpToPx(100);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            float u = 1 - t;
            // At t = 0.5 the position is a quarter of the start, half of the control point and a
            // quarter of the end.
            x = u * u * start.x + 2 * u * t * cx + t * t * end.x;
            y = u * u * start.y + 2 * u * t * cy + t * t * end.y;
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is removed only from a ViewGroup parent; otherwise it stays where it
                // ended.
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(MoveToPositionAnimationView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(x, y, radius, paint);
    }
}
