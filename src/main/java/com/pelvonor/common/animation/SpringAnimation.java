/*
 * Animates each child of a menu in turn. On show, a child grows from zero scale and slides back
 * from an offset with overshoot. On hide, it shrinks toward that offset, with the children going
 * in reverse order. Any animation already running on a child is cancelled first.
 */
package com.pelvonor.common.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Springs the items of a menu in (from zero size, overshooting a little) or out, one after the
 * other along the menu.
 */
public class SpringAnimation {
    private static final long DURATION = 250;
    private static final long STAGGER = 40;

    public static void startAnimations(ViewGroup menu, ZoomAnimation.Direction direction, ZoomAnimation.ShapeOritention orientation) {
        if (menu == null) {
            return;
        }
        boolean show = direction == ZoomAnimation.Direction.SHOW;
        boolean vertical = orientation == ZoomAnimation.ShapeOritention.VERTICAL;
        int count = menu.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = menu.getChildAt(i);
            // Each child starts further out along the menu axis: with children 100 px tall, child
            // 2 starts at -150 px. Before layout the size is 0, so only the scale animates.
            float offset = vertical ? -child.getHeight() * (i + 1) / 2f : -child.getWidth() * (i + 1) / 2f;
            child.animate().cancel();
            if (show) {
                child.setScaleX(0f);
                child.setScaleY(0f);
                if (vertical) {
                    child.setTranslationY(offset);
                } else {
                    child.setTranslationX(offset);
                }
                // Show delays run 0, 40, 80 ms and so on, from the first child onward.
                child.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
                        .setStartDelay(i * STAGGER).setDuration(DURATION)
                        .setInterpolator(new OvershootInterpolator()).start();
            } else {
                // Hide reverses the order: the last child starts at once and the first waits
                // (count-1)×40 ms.
                child.animate().scaleX(0f).scaleY(0f)
                        .translationX(vertical ? 0f : offset).translationY(vertical ? offset : 0f)
                        .setStartDelay((count - 1 - i) * STAGGER).setDuration(DURATION)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(() -> {
                            // Restores the resting scale and position once hidden; visibility is
                            // left unchanged.
                            child.setScaleX(1f);
                            child.setScaleY(1f);
                            child.setTranslationX(0f);
                            child.setTranslationY(0f);
                        }).start();
            }
        }
    }
}
