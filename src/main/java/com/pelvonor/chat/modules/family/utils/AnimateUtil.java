/*
 * Pops a view into sight by scaling it from nothing to ten times its size over 500 ms on an
 * ease-in-out curve, then hides it when the animation ends.
 */
package com.pelvonor.chat.modules.family.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 动画管理类
 */
public class AnimateUtil {

    /**
     * Each call starts a fresh AnimatorSet whose scale animators start explicitly at 0, so a
     * repeat call begins from nothing even though the last run left the scale at 10.
     */
    public static void showChatUpGift(View view) {
        view.setVisibility(View.VISIBLE);
        //放大动画
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0f, 10);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0f, 10);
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
                // Android also calls this after a cancel, so the view ends up hidden either way.
                view.setVisibility(View.GONE);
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
}
