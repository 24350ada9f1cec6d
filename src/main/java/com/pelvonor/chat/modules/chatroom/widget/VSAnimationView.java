/*
 * Plays an intro for two views, vView and sView. Each shrinks from a large scale while fading in,
 * pulses several times, then flies off in opposite directions; a Lottie animation plays between
 * the intro and the exit. startVS splits the given duration into intro, pulse and exit phases.
 * sView's chain alone drives the ending, calling endVS and then the listener. isAnimationStarted
 * blocks a second run until sView's exit finishes.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.quavovia.huadeng.R;

public class VSAnimationView extends FrameLayout {
    private View vView;
    private View sView;
    private LottieAnimationView animation_view;

    /**
     * Translations from the layout, read once so each run can reset to them and the exit offsets
     * stay relative to them.
     */
    private float initvViewTx, initsViewTx;
    private boolean isAnimationStarted;

    public VSAnimationView(Context context) {
        this(context, null);
    }

    public VSAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.vs_animation_view, this,false);
        addView(view);
        vView = findViewById(R.id.v);
        sView = findViewById(R.id.s);
        animation_view = findViewById(R.id.animation_view);

        initsViewTx = sView.getTranslationX();
        initvViewTx = vView.getTranslationX();

        // Hidden until startVS fades them in.
        vView.setAlpha(0f);
        sView.setAlpha(0f);
    }

    public void startVS(long duration, OnAnimateEndListener onAnimateEndListener) {
        // A call during a running sequence is ignored, and its listener is never called.
        if (isAnimationStarted) return;
        isAnimationStarted = true;
        vView.setAlpha(0f);
        sView.setAlpha(0f);
        vView.setTranslationX(initvViewTx);
        vView.setTranslationY(0);
        sView.setTranslationX(initsViewTx);
        sView.setTranslationY(0);

        // Both views use vView's size. For example, a 1080×600 container and a 200×200 vView give
        // 600/200*3 = 9, animated down to 1.
        float scale = (float) Math.min(getWidth(), getHeight()) / Math.min(vView.getWidth(), vView.getHeight()) * 3;
        vView.setScaleX(scale);
        vView.setScaleY(scale);

        sView.setScaleX(scale);
        sView.setScaleY(scale);

        // Intro and exit each take a tenth of the duration. For example, 5000 ms gives a 500 ms
        // intro, 4000 ms of pulses and 5 pulses of 800 ms. A count below 2 still gives one pulse.
        long startDelayTime = (long)(duration/10f);
        long bounceTime = 800;
        long animTime = duration - startDelayTime - startDelayTime;
        int bounceCount = (int)(animTime/bounceTime);

        vView.animate()
                .alpha(1)
                .scaleX(1)
                .scaleY(1)
                .setDuration(startDelayTime).setStartDelay(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // vView's pulse callback is empty; the end of the sequence comes only from
                        // sView.
                        bounce(vView, bounceTime, bounceCount, ()->{
                        });
                    }
                })
                .setInterpolator(new DecelerateInterpolator())
                .start();

        sView.animate()
                .alpha(1)
                .scaleX(1)
                .scaleY(1)
                .setDuration(startDelayTime).setStartDelay(startDelayTime / 2)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The Lottie view appears once sView has landed and is hidden again in
                        // endVS.
                        circleImageViewAnimationStart();
                        bounce(sView, bounceTime, bounceCount, ()-> {
                            endVS(startDelayTime, onAnimateEndListener);
                        });
                    }
                })
                .start();
    }

    private void endVS(long time, OnAnimateEndListener onAnimateEndListener) {
        circleImageViewAnimationEnd();

        vView.animate()
                .alpha(0)
                .setDuration(time)
                .setStartDelay(0)
                .translationX(vView.getWidth() + initvViewTx)
                .translationY(-vView.getHeight() * 2)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(null)
                .start();

        sView.animate()
                .alpha(0)
                .setDuration(time)
                .setStartDelay(0)
                .translationX(-sView.getWidth() + initsViewTx)
                .translationY(sView.getHeight() * 2)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared only here, after sView's exit, so a new startVS is accepted only
                        // once the sequence has fully finished.
                        isAnimationStarted = false;

                        if (onAnimateEndListener != null) {
                            onAnimateEndListener.onAnimateEnd();
                        }
                    }
                }).start();
    }

    private void bounce(View view, long time, int count, OnAnimateEndListener onAnimateEndListener) {
        // One pulse grows the view to 1.04 over half the time and shrinks it back over the other
        // half. The method recurses with count minus one and calls the callback after the pulse
        // where count is 1 or less.
        long half = time / 2;
        view.animate().setDuration(half).scaleY(1.04f).scaleX(1.04f).setStartDelay(0).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setStartDelay(0).setInterpolator(new DecelerateInterpolator()).scaleX(1).scaleY(1).setDuration(half).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation1) {
                        if (count > 1) {
                            bounce(view, time, count - 1, onAnimateEndListener);
                        } else {
                            onAnimateEndListener.onAnimateEnd();
                        }
                    }
                }).start();
            }
        }).start();
    }

    private void circleImageViewAnimationStart() {
        animation_view.setVisibility(VISIBLE);
        animation_view.playAnimation();
    }

    private void circleImageViewAnimationEnd() {
        animation_view.setVisibility(GONE);
    }

    public interface OnAnimateEndListener {
        void onAnimateEnd();
    }
}
