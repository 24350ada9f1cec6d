/*
 * Shows one line of text at a time and slides the old line up and out while the new one slides in
 * from below, over 500 ms. Its TextSwitcher base holds two TextViews built by makeView and
 * alternates between them on setText. Until next() installs the slide animations, setText swaps
 * the text with no motion, so callers call next() before setText.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * One-line text that scrolls up to the next text: call next() and then setText(...).
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private final Animation mInUp;
    private final Animation mOutUp;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // RELATIVE_TO_SELF values are fractions of the view's own height: the incoming view starts
        // one full height below and ends in place.
        mInUp = createAnim(1f, 0f);
        // The outgoing view moves from its place to one full height above, so the two lines move
        // together.
        mOutUp = createAnim(0f, -1f);
        setFactory(this);
    }

    private Animation createAnim(float fromY, float toY) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(500);
        // Without fill-after, each view returns to its layout position once the animation ends, so
        // the switcher's next swap starts from a clean state.
        anim.setFillAfter(false);
        return anim;
    }

    /**
     * The next setText scrolls the old text up and the new one in from below.
     */
    public void next() {
        // Setting the animations only when they differ makes repeated calls cheap.
        if (getInAnimation() != mInUp) setInAnimation(mInUp);
        if (getOutAnimation() != mOutUp) setOutAnimation(mOutUp);
    }

    @Override
    public View makeView() {
        // The switcher calls this for each of its two children, so both lines share this
        // single-line, end-ellipsized style and fill the switcher.
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(0xff333333);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return textView;
    }
}
