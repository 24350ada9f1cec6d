/*
 * Plays a two-sided versus intro over this layout. After a posted delay, one image slides in from
 * each side while fading in and shrinking, then blinks and fades out, and a Lottie effect starts
 * once the second image lands. playAnimation posts a PlayRunnable that calls doAnimate, which
 * resets everything and then starts moveV and moveS. Each stage's end listener starts the next
 * stage. Every animator started is kept in the animators list, so reset can cancel the whole chain
 * before a restart or on stop.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PKAnimationView extends ConstraintLayout {

    /**
     * Delay in ms before the first showing; later showings wait NO_DELAY_PLAY_TIME (500 ms)
     * instead.
     */
    private static final int DELAY_PLAY_TIME = 1500;
    private static final int NO_DELAY_PLAY_TIME = 500;
    private static final int ALPHA_SHOW_DURATION = 500;
    private static final int MOVE_SHOW_DURATION = ALPHA_SHOW_DURATION;
    /**
     * Length of the fade-out stage; with the 500 ms move-in and 600 ms of blinking, a full run
     * lasts about 4.3 s after the start delay.
     */
    private static final int MOVE_HIDE_DURATION = 3200;

    private ImageView ivS;
    private ImageView ivV;
    private LottieAnimationView vsAnimationView;

    private PlayRunnable playRunnable;

    /**
     * Holds every animator started for the current run, including chained ones, so reset can stop
     * them all; it is cleared at each reset.
     */
    private final List<Animator> animators = new ArrayList<>();

    public PKAnimationView(Context context) {
        super(context);
        init();
    }

    public PKAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PKAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Adds the layout's children to this view; the child fields are looked up later in
        // onFinishInflate.
        inflate(getContext(), R.layout.pk_animation_view, this);
        // Created once and reused, so removeCallbacks in stopAnimation matches the same instance
        // that playAnimation posted.
        playRunnable = new PlayRunnable(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ivS = findViewById(R.id.iv_s);
        ivV = findViewById(R.id.iv_v);
        vsAnimationView = findViewById(R.id.vs_effect_view);
    }

    /**
     * A pending run is not removed here; since doAnimate begins with reset, each run that fires
     * cancels whatever an earlier run started.
     */
    public void playAnimation(boolean isFirstShow) {
        this.postDelayed(playRunnable, isFirstShow ? DELAY_PLAY_TIME : NO_DELAY_PLAY_TIME);
    }

    /**
     * Removes a run that has not fired yet, then cancels animators already running and hides both
     * images.
     */
    public void stopAnimation() {
        if (playRunnable != null) {
            removeCallbacks(playRunnable);
        }
        reset();
    }

    private void doAnimate() {
        reset();
        moveV();
        moveS();
    }

    private void reset() {
        // Listeners are removed before cancel because cancel still delivers onAnimationEnd, which
        // would otherwise start the next stage (blink, hide or Lottie) of the chain being stopped.
        for (Animator animator : animators) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animators.clear();
        ivV.clearAnimation();
        ivS.clearAnimation();
        // Only pauses the Lottie effect; its current frame is left as is.
        vsAnimationView.pauseAnimation();
        ivV.setTranslationX(0);
        // Alpha 0 hides both images between runs; scale is not reset here because moveV and moveS
        // set their start scale of 1.5 explicitly.
        ivV.setAlpha(0);
        ivS.setTranslationX(0);
        ivS.setAlpha(0);
    }

    private void moveV() {
        // Subtraction binds tighter than >>, so this is half the free width minus an eighth of the
        // image: with a 1000 px view and a 200 px image, (800 >> 1) - 25 = 375 px to the right.
        // Measured sizes are 0 before layout, which gives 0.
        int offsetX = (getMeasuredWidth() - ivV.getMeasuredWidth() >> 1) - ivV.getMeasuredWidth() / 8;

        ObjectAnimator alpha = ObjectAnimator.ofFloat(ivV, "alpha", 0, 1).setDuration(MOVE_SHOW_DURATION);
        // With a single value the animator starts from the current translationX, which reset has
        // set to 0.
        ObjectAnimator offset = ObjectAnimator.ofFloat(ivV, "translationX", offsetX).setDuration(MOVE_SHOW_DURATION);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivV, "scaleX", 1.5f, 0.6f).setDuration(MOVE_SHOW_DURATION);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivV, "scaleY", 1.5f, 0.6f).setDuration(MOVE_SHOW_DURATION);

        AnimatorSet animatorSet = new AnimatorSet();
        animators.add(animatorSet);
        // When the move-in ends, ivV blinks and then fades out via hideV.
        animatorSet.addListener(new EffectListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                blingblingV(ivV, new EffectListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideV();
                    }
                });
            }
        });
        animatorSet.playTogether(alpha, offset, scaleX, scaleY);
        animatorSet.setInterpolator(getInInterpolator());
        animatorSet.start();
    }

    private void moveS() {
        // Mirror of moveV's offset, negated so ivS moves left, e.g. -375 px for the same sizes.
        int offsetX = -((getMeasuredWidth() - ivS.getMeasuredWidth() >> 1) - ivS.getMeasuredWidth() / 8);

        // Starts half-transparent, unlike ivV, which starts from 0.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(ivS, "alpha", 0.5f, 1f).setDuration(MOVE_SHOW_DURATION);
        ObjectAnimator offset = ObjectAnimator.ofFloat(ivS, "translationX", offsetX).setDuration(MOVE_SHOW_DURATION);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivS, "scaleX", 1.5f, 0.6f).setDuration(MOVE_SHOW_DURATION);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivS, "scaleY", 1.5f, 0.6f).setDuration(MOVE_SHOW_DURATION);

        AnimatorSet animatorSet = new AnimatorSet();
        animators.add(animatorSet);
        animatorSet.addListener(new EffectListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                blingblingS(ivS, new EffectListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideS();
                    }
                });

                // The Lottie effect starts when ivS lands, alongside its blinking.
                bomb();
            }
        });
        animatorSet.playTogether(alpha, offset, scaleX, scaleY);
        animatorSet.setInterpolator(getInInterpolator());
        animatorSet.start();
    }

    private void blingblingV(View view, EffectListener listener) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0.5f).setDuration(100);
        alpha.setInterpolator(new LinearInterpolator());
        // A repeat count of 5 gives six 100 ms runs, 600 ms in all, each restarting from full to
        // half alpha; the listener's onAnimationEnd fires after the last one.
        alpha.setRepeatCount(5);
        animators.add(alpha);
        alpha.start();
        alpha.addListener(listener);
    }

    private void blingblingS(View view, EffectListener listener) {
        // Runs from 0.5 to 1, the opposite direction of blingblingV, with the same six 100 ms
        // runs.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1).setDuration(100);
        animators.add(alpha);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setRepeatCount(5);
        alpha.start();
        alpha.addListener(listener);
    }

    private void hideV() {
        int offsetX = (getMeasuredWidth() - ivV.getMeasuredWidth() >> 1) - ivV.getMeasuredWidth() / 4;
        int offsetX1 = offsetX - ivV.getMeasuredWidth() / 2;

        // Four equal keyframes: the image stays opaque through the first two segments and fades to
        // 0 only in the last; the accelerate interpolator stretches the opaque part further.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(ivV, "alpha", 1, 1, 1, 0).setDuration(MOVE_HIDE_DURATION);
        ObjectAnimator offset = ObjectAnimator.ofFloat(ivV, "translationX", offsetX, offsetX1, offsetX + 20, 0).setDuration(MOVE_HIDE_DURATION);

        AnimatorSet animatorSet = new AnimatorSet();
        animators.add(animatorSet);
        animatorSet.addListener(new EffectListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts ivV back at alpha 0 and its untranslated position once the fade ends, ready
                // for the next run.
                ivV.setAlpha(0);
                ivV.setTranslationX(0);
            }
        });
        animatorSet.playTogether(alpha);
        animatorSet.setInterpolator(getOutInterpolator());
        animatorSet.start();
    }

    private void hideS() {
        int offsetX = -((getMeasuredWidth() - ivS.getMeasuredWidth() >> 1) - ivS.getMeasuredWidth() / 4);
        int offsetX1 = offsetX + ivS.getMeasuredWidth() / 2;

        ObjectAnimator alpha = ObjectAnimator.ofFloat(ivS, "alpha", 1, 1, 1, 0).setDuration(MOVE_HIDE_DURATION);
        ObjectAnimator offset = ObjectAnimator.ofFloat(ivS, "translationX", offsetX, offsetX1, offsetX - 20, 0).setDuration(MOVE_HIDE_DURATION);

        AnimatorSet animatorSet = new AnimatorSet();
        animators.add(animatorSet);
        animatorSet.addListener(new EffectListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                ivS.setAlpha(0);
                ivS.setTranslationX(0);
            }
        });
        animatorSet.playTogether(alpha);
        animatorSet.setInterpolator(getOutInterpolator());
        animatorSet.start();
    }

    private void bomb() {
        vsAnimationView.playAnimation();
    }

    private Interpolator getInInterpolator() {
        return new AccelerateInterpolator();
    }

    private Interpolator getOutInterpolator() {
        return new AccelerateInterpolator();
    }

    /**
     * No-op base listener, so the anonymous listeners here only need to override onAnimationEnd.
     */
    static class EffectListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private static class PlayRunnable implements Runnable {

        /**
         * Weak, so a posted callback that has not yet run does not keep the view reachable; if the
         * view has been collected, run does nothing.
         */
        private WeakReference<PKAnimationView> weakReference;

        public PlayRunnable(PKAnimationView view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (weakReference.get() != null) {
                weakReference.get().doAnimate();
            }
        }
    }
}
