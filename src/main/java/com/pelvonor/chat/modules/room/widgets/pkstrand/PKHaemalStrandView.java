/*
 * Shows a PK health bar: a count label, an add button and a fill bar whose width follows the bound
 * PKBlood's now/max ratio. bindData stores the model and sizes the fill without animation.
 * addStrand raises the model's value by one, capped at max, and animates the fill from its old
 * width to its new width. Every size is set in code through FrameLayout params, in dp converted to
 * pixels.
 */
package com.pelvonor.chat.modules.room.widgets.pkstrand;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.modules.room.model.PKBlood;
import com.quavovia.huadeng.R;

/**
 * pk血条
 */
public class PKHaemalStrandView extends FrameLayout {
    /**
     * Kept by reference, so the setNow calls in addStrand change the caller's object as well.
     */
    private PKBlood mPKBlood;

    private TextView mTvPkStrand;
    private ImageView mIvAdd;
    private View mViewProgressBg;
    private View mViewProgress;

    /**
     * The child views must already be looked up in onFinishInflate, because the no-argument sizing
     * method writes to the label and the fill view.
     */
    public void bindData(PKBlood pkBlood) {
        mPKBlood = pkBlood;
        setViewProgressLayoutParmas();
    }

    /**
     * 添加血条
     */
    public void addStrand() {
        if (mPKBlood == null) return;
        // The old width is read before the value changes, because it is the start point of the
        // animation.
        int progressViewWidth = getProgressViewWidth(mPKBlood.getNow());
        // Clamps at max: with now=9 and max=10, 9+1>=10 sets now to 10, and a second call leaves
        // it at 10 and animates from one width to the same width.
        if (mPKBlood.getNow() + 1 >= mPKBlood.getMax()) {
            mPKBlood.setNow(mPKBlood.getMax());
        } else {
            mPKBlood.setNow(mPKBlood.getNow() + 1);
        }
        int progressNewWidth = getProgressViewWidth(mPKBlood.getNow());
        mTvPkStrand.setText(mPKBlood.getNow() + "/" + mPKBlood.getMax());
        doAnimate(progressViewWidth, progressNewWidth);
    }

    /**
     * 进度条变化的动画
     */
    private void doAnimate(int progressViewWidth, int progressNewWidth) {
        // Animates over 300 ms with ease in and ease out, rebuilding the fill's layout params on
        // each frame with the current pixel width.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(progressViewWidth, progressNewWidth);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int vale = (int) animation.getAnimatedValue();
                setViewProgressLayoutParmas(vale);
            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
    }

    public void setOnAddStrandClickListener(OnClickListener clickListener) {
        // The button is looked up only in onFinishInflate, so this does nothing until that has
        // run.
        if (mIvAdd != null) {
            mIvAdd.setOnClickListener(clickListener);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvPkStrand = findViewById(R.id.tv_strand);
        mIvAdd = findViewById(R.id.iv_add_strand);
        mViewProgressBg = findViewById(R.id.view_progress_bg);
        mViewProgress = findViewById(R.id.view_progress);
        initLayoutParams();
    }

    private void initLayoutParams() {
        setTvPkStrandLayoutParmas();
        setIvAddLayoutParams();
        setViewProgressBgLayoutParmas();
        setViewProgressLayoutParmas();
    }

    /**
     * 血条进度条的宽度
     */
    private void setViewProgressLayoutParmas(int width) {
        // The fill is 16dp tall and starts 36dp from the left, 1dp inside the 48x18dp background
        // placed at 35dp. That leaves a 1dp border around a fill of at most 46dp.
        LayoutParams layoutParams = new LayoutParams(width, dpToPx(16));
        layoutParams.leftMargin = dpToPx(36);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mViewProgress.setLayoutParams(layoutParams);
    }

    /**
     * 血条进度条的宽度
     */
    private void setViewProgressLayoutParmas() {
        if (mPKBlood == null) return;
        mTvPkStrand.setText(mPKBlood.getNow() + "/" + mPKBlood.getMax());
        // Scales the ratio to 46dp: with now=3, max=10 and density 2, dpToPx(46)=92 and
        // 0.3*92=27.6, which truncates to 27 px.
        int progress = (int) ((float) mPKBlood.getNow() / (float) mPKBlood.getMax() * dpToPx(46));
        LayoutParams layoutParams = new LayoutParams(progress, dpToPx(16));
        layoutParams.leftMargin = dpToPx(36);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mViewProgress.setLayoutParams(layoutParams);
    }

    private void setViewProgressBgLayoutParmas() {
        // A fixed 48x18dp box that frames the fill bar.
        LayoutParams layoutParams = new LayoutParams(dpToPx(48), dpToPx(18));
        layoutParams.leftMargin = dpToPx(35);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mViewProgressBg.setLayoutParams(layoutParams);
    }

    private void setIvAddLayoutParams() {
        // Pinned to the right edge, 4dp in and centered vertically, apart from the bar on the
        // left.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layoutParams.rightMargin = dpToPx(4);
        mIvAdd.setLayoutParams(layoutParams);
    }

    private void setTvPkStrandLayoutParmas() {
        // Uses the same 48dp width and 35dp margin as the background, so the count lies over the
        // bar.
        LayoutParams layoutParams = new LayoutParams(dpToPx(48), LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = dpToPx(35);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mTvPkStrand.setLayoutParams(layoutParams);
    }

    /**
     * 获取血条的宽度
     */
    private int getProgressViewWidth(int number) {
        if (mPKBlood == null) return 0;
        // The same 46dp scaling as the bind-time sizing, so animation end points match a static
        // redraw. This returns 0 when no model is bound.
        return (int) ((float) number / (float) mPKBlood.getMax() * dpToPx(46));
    }

    public PKHaemalStrandView(Context context) {
        // Each constructor chains down to the three-argument one or calls init directly, so every
        // path inflates the layout once.
        this(context, null);
    }


    public PKHaemalStrandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKHaemalStrandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PKHaemalStrandView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout with this view as its parent, then sets the frame background behind
        // the children.
        inflate(context, R.layout.pk_heamal_strand_view, this);
        setBackgroundResource(R.drawable.pk_haemal_strand_bg);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private int dpToPx(int dp) {
        // Uses the system display metrics rather than the context's and truncates, so 35dp at
        // density 1.5 gives 52.5, which becomes 52 px.
        return (int) ((float) dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
