/*
 * Animates a gift view in two phases: it grows in place from nothing to MAX_SCALE, then slides
 * onto a target avatar while shrinking away. The end callback of the grow phase measures where the
 * view now sits in the window and hands the computed offset to move. When the slide ends, the view
 * is reset and hidden, and the listener receives the position given to the constructor.
 */
package com.pelvonor.chat.modules.family.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

public class ChatUpAnimateUtil {

    private View mGiftView;
    /**
     * Peak scale: the grow phase ends at it and the shrink phase starts from it, so the view does
     * not jump in size between the two phases.
     */
    private static final float MAX_SCALE = 1.2f;
    /**
     * The offset math subtracts getLocationInWindow from these, so it treats them as the target's
     * top-left corner in window coordinates.
     */
    private int targetX;
    private int targetY;
    private int targetWidth;
    private int targetHeight;
    private int position;
    private OnAnimateEndListener listener;

    /**
     * 构造器
     *
     * @param giftView     礼物View
     * @param x            进入头像的x坐标
     * @param y            进入头像的y坐标
     * @param targetWidth  头像的宽度
     * @param targetHeight 头像的高度
     */
    public ChatUpAnimateUtil(View giftView, int x, int y, int targetWidth, int targetHeight, int position) {
        this.mGiftView = giftView;
        this.position = position;
        targetX = x;
        targetY = y;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * Replaces any earlier listener, then starts the 500 ms grow phase; the slide is started from
     * the grow phase's end callback because its offset depends on where the view sits after
     * growing.
     */
    public void showAnimation(OnAnimateEndListener listener) {
        this.listener = listener;

        mGiftView.setVisibility(View.VISIBLE);
        //放大动画
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mGiftView, "scaleX", 0f, MAX_SCALE);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mGiftView, "scaleY", 0f, MAX_SCALE);
        //组合动画
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.playTogether(scaleXAnim, scaleYAnim);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Point startPoint = new Point(targetX, targetY);
                int[] pixIndices = new int[2];
                mGiftView.getLocationInWindow(pixIndices);
                Point endPoint = new Point(pixIndices[0], pixIndices[1]);
                // Offset from the view's current window position to the target; for example, a
                // target at (100, 300) with the view at (40, 200) gives (60, 100).
                Point movePoint = new Point(startPoint.getX() - endPoint.getX(), startPoint.getY() - endPoint.getY());

                Rect visibilityRect = new Rect();
                mGiftView.getLocalVisibleRect(visibilityRect);
                // Subtracting half the size difference lines up the centre of the view's visible
                // area with the target's centre, instead of matching top-left corners; a 120 by
                // 120 area and a 60 by 60 target turn (60, 100) into (30, 70), and integer
                // division rounds an odd difference such as 61 down to 30.
                movePoint.setX(movePoint.getX() - ((visibilityRect.width() - targetWidth) / 2));
                movePoint.setY(movePoint.getY() - ((visibilityRect.height() - targetHeight) / 2));

                move(movePoint);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Runs a translation from (0, 0) to movePoint together with a shrink from MAX_SCALE to 0, all
     * over 500 ms on an accelerating curve, so the view speeds up as it closes on the target.
     */
    private void move(final Point movePoint) {
        Point point = new Point(0, 0);
        ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(), point, movePoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point mPoint = (Point) animation.getAnimatedValue();
                mGiftView.setTranslationX(mPoint.getX());
                mGiftView.setTranslationY(mPoint.getY());
            }
        });

        //缩小直至消失
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mGiftView, "scaleX", MAX_SCALE, 0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mGiftView, "scaleY", MAX_SCALE, 0f);

        final AnimatorSet hideSet = new AnimatorSet();
        hideSet.playTogether(animator, scaleXAnim, scaleYAnim);
        hideSet.setDuration(500);
        hideSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Translation is cleared before the listener runs, so the next animation on this
                // view measures its untranslated position; the view is hidden only after the
                // listener returns.
                mGiftView.setTranslationX(0);
                mGiftView.setTranslationY(0);
                if (null != listener) {
                    listener.onChatUpAnimateEnd(position);
                }
                mGiftView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideSet.setInterpolator(new AccelerateInterpolator());
        hideSet.start();
    }

    // 公式：x = x0 + t(x1 - x0)  y = y0 + t(y1 - y0)
    class PointEvaluator implements TypeEvaluator<Point> {
        @Override
        public Point evaluate(float t, Point startValue, Point endValue) {
            // Returns a new Point rather than altering startValue, which is the shared (0, 0)
            // object; at t = 0.5 toward (30, 70) this gives (15, 35).
            float x = startValue.getX() + t * (endValue.getX() - startValue.getX());
            float y = startValue.getY() + t * (endValue.getY() - startValue.getY());
            return new Point(x, y);
        }
    }

    /**
     * showAnimation adjusts its coordinates in place through setX and setY before passing it to
     * move.
     */
    private class Point {
        private float x;
        private float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * Called once per showAnimation, when the slide phase ends, with the position given to the
     * constructor.
     */
    public interface OnAnimateEndListener {
        void onChatUpAnimateEnd(int position);
    }
}
