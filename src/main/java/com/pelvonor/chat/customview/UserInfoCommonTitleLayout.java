/*
 * A horizontal row of a title and an optional right arrow. init reads the title text and arrow
 * flag from XML into fields before inflating, and onFinishInflate applies them once the child
 * views are found. bindData and setTitle change them later and need those views to exist.
 */
package com.pelvonor.chat.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovia.huadeng.R;

/**
 * description: 个人中心使用，标题+右箭头
 */
public class UserInfoCommonTitleLayout extends LinearLayout {

    private TextView mTvTitle;
    private ImageView mIvArrowRight;

    private String mStrContent;
    private boolean showArrowRight;

    public UserInfoCommonTitleLayout(Context context) {
        this(context, null);
    }

    public UserInfoCommonTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoCommonTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserInfoCommonTitleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UserInfoCommonTitleLayout);
        // Index 1 of the styleable is the title and index 0 the arrow flag, which defaults to true
        // so the arrow shows unless turned off.
        mStrContent = typedArray.getString(1);
        showArrowRight = typedArray.getBoolean(0, true);
        typedArray.recycle();

        inflate(getContext(), R.layout.userinfo_common_title_layout, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvArrowRight = (ImageView) findViewById(R.id.iv_arror_right);

        mIvArrowRight.setVisibility(showArrowRight ? VISIBLE : GONE);

        // A missing or empty attribute keeps whatever text the inflated layout already has.
        if (!TextUtils.isEmpty(mStrContent)) {
            mTvTitle.setText(mStrContent);
        }
    }

    public void bindData(String title, boolean showArrowRight) {
        // Unlike the XML path, this sets the title even when it is empty.
        mIvArrowRight.setVisibility(showArrowRight ? VISIBLE : GONE);

        mTvTitle.setText(title);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }
}
