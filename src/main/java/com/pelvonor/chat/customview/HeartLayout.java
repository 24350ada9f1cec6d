/*
 * Each addFavor call adds a randomly coloured 24dp oval at the bottom right, raised by
 * bottomOffset, and animates it upward, sideways by a random amount and to full transparency over
 * two seconds before removing it. setGiftLayoutHeght and setFavourtHeight set bottomOffset, which
 * affects only hearts added afterwards.
 */
package com.pelvonor.chat.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvonor.chat.utils.OtherUtils;

import java.util.Random;

/**
 * Hearts float up from the bottom right when the room is liked. While the gift panel is open the
 * hearts start above it.
 */
public class HeartLayout extends RelativeLayout {

    private static final int[] COLORS = {0xFFFF4D81, 0xFFFFA940, 0xFF7C4DFF, 0xFF40C4FF};
    private final Random random = new Random();
    private int bottomOffset = 0;

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFavor() {
        final ImageView heart = new ImageView(getContext());
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(COLORS[random.nextInt(COLORS.length)]);
        heart.setImageDrawable(drawable);
        int size = OtherUtils.dpToPx(24);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.bottomMargin = bottomOffset;
        lp.rightMargin = OtherUtils.dpToPx(16);
        addView(heart, lp);
        // The heart rises from its start to the top edge: height 1000, offset 300 and size 72 give
        // 628 px; before layout the height is 0 and a fixed 200dp is used.
        float rise = getHeight() > 0 ? getHeight() - bottomOffset - size : OtherUtils.dpToPx(200);
        // nextInt(60) - 30 gives a sideways drift from -30 to 29 dp.
        heart.animate()
                .translationY(-rise)
                .translationX(OtherUtils.dpToPx(random.nextInt(60) - 30))
                .alpha(0f)
                .setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing the finished heart keeps repeated likes from piling up child
                        // views.
                        removeView(heart);
                    }
                })
                .start();
    }

    /**
     * Hearts start above a gift panel this many pixels high.
     */
    public void setGiftLayoutHeght(int height) {
        // Negative heights are clamped to 0, the plain bottom start.
        bottomOffset = Math.max(0, height);
    }

    /**
     * Hearts start from the bottom again.
     */
    public void setFavourtHeight() {
        bottomOffset = 0;
    }
}
