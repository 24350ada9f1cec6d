/*
 * Shows a top-anchored dialog that unrolls below an anchor view and offers two choices, start live
 * or my room, reported to an OnSelectedListener as ITEM_START_LIVE or ITEM_MY_ROOM. show(View)
 * places the content just under the anchor and plays a 200 ms scale-and-fade entry on it.
 * dismiss() plays the reverse animation and closes the window only when it ends. Picking an item
 * calls the listener first and then closes at once, without the exit animation.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class KaiBoDialog extends AppCompatDialog {
    private View contentLayout;
    private OnSelectedListener onSelectedListener;

    public KaiBoDialog(@NonNull Context context) {
        super(context, 0);
        setWindowAttributes();
        setContentView(R.layout.dialog_kaibo);
        findViewById(R.id.contentView).setOnClickListener(v -> {
            // Tapping the area around the content goes through the animated dismiss below.
            dismiss();
        });
        contentLayout = findViewById(R.id.contentLayout);

        findViewById(R.id.startLive).setOnClickListener(v -> {
            if (onSelectedListener != null) onSelectedListener.onSelected(OnSelectedListener.ITEM_START_LIVE);
            // super here is AppCompatDialog, so the dialog closes at once, skipping the exit
            // animation of this class's dismiss.
            super.dismiss();
        });

        findViewById(R.id.myRoom).setOnClickListener(v -> {
            if (onSelectedListener != null) onSelectedListener.onSelected(OnSelectedListener.ITEM_MY_ROOM);
            super.dismiss();
        });
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.TOP);
        // Window animations are turned off because show and dismiss animate contentLayout
        // themselves.
        window.setWindowAnimations(0);
        window.setDimAmount(0.1f);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void show(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        // Places the content under the anchor's bottom edge without its bottom padding, plus
        // OtherUtils.dpToPx(2), less the status bar height; with top 200, height 120, padding 20,
        // a 6 gap and a 72 bar, the margin is 234.
        layoutParams.topMargin = location[1] + view.getHeight() - view.getPaddingBottom() + OtherUtils.dpToPx(2) - ScreenUtil.getStatusBarHeight(getContext());
        contentLayout.setLayoutParams(layoutParams);
        AnimationSet animationSet = new AnimationSet(true);
        // Pivot at the horizontal centre and the top edge, so the content grows downward from the
        // top, from zero height to full height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(200);
        animationSet.setInterpolator(new DecelerateInterpolator());
        contentLayout.startAnimation(animationSet);
        show();
    }

    @Override
    public void dismiss() {
        AnimationSet animationSet = new AnimationSet(true);
        // The entry scale runs in reverse, shrinking back toward the top edge while fading out.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(200);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window closes only after the 200 ms animation ends; calling dismiss again
                // before then restarts the animation.
                KaiBoDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentLayout.startAnimation(animationSet);
    }

    public interface OnSelectedListener {
        /**
         * Values passed to onSelected: ITEM_START_LIVE for the start-live row and ITEM_MY_ROOM for
         * the my-room row.
         */
        public static final int ITEM_START_LIVE = 0;
        public static final int ITEM_MY_ROOM = 1;

        void onSelected(int index);
    }
}
