/*
 * A horizontal row of a tip label and a content text. init reads the tip and an optional layout
 * resource from XML and inflates that layout. onFinishInflate then sets the tip once tv_tip is
 * found, and setContent fills tv_content afterwards.
 */
package com.pelvonor.chat.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovia.huadeng.R;

/**
 * description: 包含tip的view ，用来展示，标题＋具体信息
 */
public class UserInfoWithTipLayout extends LinearLayout {

    private TextView mTvContent;
    private TextView mTvTip;

    private String mTip;
    private int mLayoutId;

    public UserInfoWithTipLayout(Context context) {
        this(context, null);
    }

    public UserInfoWithTipLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoWithTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserInfoWithTipLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserInfoWithTipLayout);
        mTip = typedArray.getString(1);
        // Index 0 picks the layout, falling back to user_info_tip_layout, and index 1 is the tip.
        // Any layout given here must contain tv_content and tv_tip, or the setText calls fail on a
        // null view.
        mLayoutId = typedArray.getResourceId(0, R.layout.user_info_tip_layout);
        typedArray.recycle();

        inflate(context, mLayoutId, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvTip = (TextView) findViewById(R.id.tv_tip);

        mTvTip.setText(mTip);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }
}
