/*
 * A reusable title bar. The constructors inflate title_bar_layout into this view, and
 * onFinishInflate finds the back icon, title, two right-side texts, a right button and a more-menu
 * icon, registers this as click listener on all but the title, and fixes the title width. Public
 * setters then show, hide, retitle or recolor those children, and onClick forwards each click to
 * one OnBarClickListener method chosen by view id. All child fields stay null until
 * onFinishInflate has run, so every setter and getter depends on it.
 */
package com.pelvonor.chat.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.quavovia.huadeng.R;

/**
 * description: 自定义通用标题栏
 */
public class TitleBarLayout extends RelativeLayout implements View.OnClickListener {

    private ImageView mIvBack;
    private ImageView mIvMenuMore;
    private TextView mTvTitle;
    private TextView mTvRightButton;
    private TextView mTvRightText;
    private TextView mTvPinkRight;

    /**
     * Holds one listener; a later setOnBarClickListener replaces it, and null turns all callbacks
     * off.
     */
    private OnBarClickListener mListener;

    private void init(Context context) {
        inflate(context, R.layout.title_bar_layout, this);
    }

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvBack = (ImageView) findViewById(R.id.iv_back_titlebar);
        mTvTitle = (TextView) findViewById(R.id.tv_title_titlebar);
        mTvPinkRight = (TextView) findViewById(R.id.tv_pink_right);
        mIvMenuMore = (ImageView) findViewById(R.id.iv_right_more);
        mTvRightButton = (TextView) findViewById(R.id.tv_right_button);
        mTvRightText = (TextView) findViewById(R.id.tv_right_text);

        mIvBack.setOnClickListener(this);
        mTvPinkRight.setOnClickListener(this);
        mIvMenuMore.setOnClickListener(this);
        mTvRightButton.setOnClickListener(this);
        mTvRightText.setOnClickListener(this);

        /* 设置标题宽度，左右两边预留宽度是49dp和60dp */
        int screenWidth = getScreenWidth();
        // The title width is the screen width minus 49dp left and 60dp right, each dp value
        // truncated separately; 1080px at density 3 gives 1080 - (147 + 180) = 753px.
        int marginHorizonal = dpToPx(49) + dpToPx(60);
        int maxWidth = screenWidth - marginHorizonal;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvTitle.getLayoutParams();
        // With no params yet, the width is left as the layout declares it.
        if (params != null) {
            params.width = maxWidth;
        }
    }

    /***********************************显示和隐藏布局**************************************/

    public void showRightText(boolean show) {
        mTvRightText.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Targets tv_right_text, whose click reaches onBarRightTextClick2, while setRightTextColor and
     * setRightTextStrColor target tv_pink_right.
     */
    public void setRightTextColor2(@ColorRes int colorRes) {
        mTvRightText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void showRightButton(boolean show) {
        mTvRightButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void showRightButton(boolean show, String text) {
        mTvRightButton.setVisibility(show ? VISIBLE : GONE);
        // The text is set even when show is false, so it is already in place if the button is
        // shown later.
        mTvRightButton.setText(text);
    }

    public void setBarTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    public void setBarTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setBarTitle(@StringRes int strRes) {
        mTvTitle.setText(strRes);
    }

    public void setBarbackIcon(@DrawableRes int resId) {
        mIvBack.setImageResource(resId);
    }

    public void showRightMoreMenuIcon(boolean show) {
        mIvMenuMore.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightMenuIcon(@DrawableRes int drawable) {
        mIvMenuMore.setImageResource(drawable);
    }

    /**
     * Non-empty text shows the view, empty or null text hides it.
     */
    public void setBarRightText(final String text) {
        if (!TextUtils.isEmpty(text)) {
            mTvPinkRight.setVisibility(View.VISIBLE);
            mTvPinkRight.setText(text);
        } else {
            // Hiding keeps the old text on the view, so showBarRightText(true) later shows that
            // previous text again.
            mTvPinkRight.setVisibility(View.GONE);
        }
    }

    public void showBarRightText(boolean show) {
        mTvPinkRight.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightTextColor(@ColorRes int colorRes) {
        mTvPinkRight.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setRightTextStrColor(String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        mTvPinkRight.setTextColor(Color.parseColor(color));
    }

    public View getRightButton() {
        // This is the view this class listens to, so a caller setting its own click listener on it
        // replaces onClick and stops onBarRightButtomClick.
        return mTvRightButton;
    }

    public View getRightMoreMenu() {
        return mIvMenuMore;
    }

    /***********************************标题栏点击事件的回调**************************************/

    public void setOnBarClickListener(OnBarClickListener listener) {
        mListener = listener;
    }

    public interface OnBarClickListener {
        /**
         * 返回键的点击事件
         */
        void onBarBackClick();

        /**
         * 标题栏右侧左边的文字点击事件。
         */
        void onBarRightTextClick();

        /**
         * 标题圆角按钮的点击事件
         */
        void onBarRightButtomClick();

        /**
         * 标题栏右侧的更多菜单的点击事件
         */
        void onBarRightMoreMenuClick();

        /**
         * 标题栏最右侧的文字点击事件
         */
        void onBarRightTextClick2();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are dropped silently.
        if (mListener == null)
            return;

        // Mapping: the back icon goes to onBarBackClick, tv_pink_right to onBarRightTextClick, the
        // right button to onBarRightButtomClick, the more icon to onBarRightMoreMenuClick, and
        // tv_right_text to onBarRightTextClick2.
        switch (v.getId()) {
            case R.id.iv_back_titlebar:
                mListener.onBarBackClick();
                break;
            case R.id.tv_pink_right:
                mListener.onBarRightTextClick();
                break;
            case R.id.tv_right_button:
                mListener.onBarRightButtomClick();
                break;
            case R.id.iv_right_more:
                mListener.onBarRightMoreMenuClick();
                break;
            case R.id.tv_right_text:
                mListener.onBarRightTextClick2();
                break;
        }
    }

    /**
     * 获取屏幕宽
     */
    private int getScreenWidth() {
        // Uses this view's context resources, while dpToPx below uses the system display metrics.
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private int dpToPx(int dp){
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public ImageView getIvBack() {
        return mIvBack;
    }
}
