/*
 * A horizontal row of an icon, a tag area and an optional arrow, where the tag area shows either a
 * tip text or a FlowLayout of tag views. init reads the tip, icon, tag color, arrow flag and tag
 * item layout from XML before inflating, and onFinishInflate applies them to the found children.
 * addTags fills the FlowLayout with one inflated view per tag, colored with the current
 * mTagBgColor, and showNoTip flips between tip and tags.
 */
package com.pelvonor.chat.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * description: 个人中心配置信息标签类
 */
public class UserInfoTagLayout extends LinearLayout {

    private TextView mTvNoTagTip;
    private ImageView mIvIcon;
    private FlowLayout mFlowLayout;
    private ImageView mIvArrow;

    private String mStrNoTagTip;
    private @DrawableRes
    int mIconRes;
    private @ColorRes
    int mTagBgColor;
    private @LayoutRes
    int mTagLayoutRes;

    private boolean mShowArrowRight;

    public UserInfoTagLayout(Context context) {
        this(context, null);
    }

    public UserInfoTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserInfoTagLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserInfoTagLayout);
        // Styleable indices are 0 for the tip text, 3 for the icon, 2 for the tag background
        // color, 1 for the arrow flag (default true) and 4 for each tag's item layout; a missing
        // icon gives resource 0.
        mStrNoTagTip = typedArray.getString(0);
        mIconRes = typedArray.getResourceId(3, 0);
        mTagBgColor = typedArray.getColor(2, 0);
        mShowArrowRight = typedArray.getBoolean(1, true);
        // The item layout's root must be a RoundDrawableTextView, because addTags casts each
        // inflated view to it and a different root throws ClassCastException.
        mTagLayoutRes = typedArray.getResourceId(4,
                R.layout.userinfo_tagview_in_homepage);

        typedArray.recycle();

        inflate(context, R.layout.userinfo_tag_layout, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvNoTagTip = (TextView) findViewById(R.id.tv_no_tag_tip);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);

        mTvNoTagTip.setText(mStrNoTagTip);
        mIvIcon.setImageResource(mIconRes);
        mIvArrow.setVisibility(mShowArrowRight ? VISIBLE : GONE);
    }

    /**
     * 如果没有标签的话显示文字出来， 或者相反
     */
    public void showNoTip(boolean show) {
        if (show) {
            mTvNoTagTip.setVisibility(VISIBLE);
            mFlowLayout.setVisibility(GONE);
        } else {
            mTvNoTagTip.setVisibility(GONE);
            mFlowLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置个人标签
     *
     * @param tags （标签的class，用来获取标签的name）
     */
    public void addTags(List<UserTag> tags) {
        // Null or empty shows the tip and returns before removeAllViews, so old tag views stay in
        // the hidden FlowLayout and reappear if showNoTip(false) is called.
        if (tags == null || tags.size() == 0) {
            mTvNoTagTip.setVisibility(VISIBLE);
            mFlowLayout.setVisibility(GONE);
            return;
        }

        mTvNoTagTip.setVisibility(GONE);
        mFlowLayout.setVisibility(VISIBLE);
        // Existing tags are cleared first, so repeated calls replace the list instead of
        // appending.
        mFlowLayout.removeAllViews();

        for (int i = 0; i < tags.size(); i++) {
            RoundDrawableTextView roundDrawableTextView = (RoundDrawableTextView) LayoutInflater.from(getContext())
                    .inflate(mTagLayoutRes, mFlowLayout, false);
            roundDrawableTextView.setText(tags.get(i).getName());
            roundDrawableTextView.setBgColor(mTagBgColor);

            mFlowLayout.addView(roundDrawableTextView);
        }
    }

    /**
     * 设置当前View的属性，适用于复用在不同的位置
     *
     * @param iconRes    小图标
     * @param tagBgColor 个人资料Tag背景色
     */
    public void setAttrs(@DrawableRes int iconRes, @ColorRes int tagBgColor) {
        mIvIcon.setImageResource(iconRes);
        // Only tags added by a later addTags use the new color; views already in the FlowLayout
        // keep theirs.
        mTagBgColor = tagBgColor;
    }
}
