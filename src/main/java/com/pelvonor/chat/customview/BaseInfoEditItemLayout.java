/*
 * Builds a horizontal form row with a left label, an optional left hint, and a right side that
 * shows either text or an icon. The constructor reads both left strings from XML attributes and
 * inflates the row layout. onFinishInflate then finds the child views and shows each left text
 * only when it is non-empty. setContent, getContent and setIcon rely on that callback having run.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovia.huadeng.R;

public class BaseInfoEditItemLayout extends LinearLayout {


    //左侧文字内容
    private String mLeftText;

    //左侧提示文字
    private String mLeftTip;

    private TextView mTvLeft;

    private TextView mTvLeftTip;

    private TextView mTvRight;

    private ImageView mIvRight;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvLeft = findViewById(R.id.tv_left);
        mTvLeftTip = findViewById(R.id.tv_left_tip);
        mTvRight = findViewById(R.id.tv_right);
        mIvRight = findViewById(R.id.iv_right);
        // TextUtils.isEmpty treats a missing attribute (null from getString) and an empty string
        // alike, and either one hides the label.
        if(TextUtils.isEmpty(mLeftText)){
            mTvLeft.setVisibility(GONE);
            mTvLeft.setText("");
        }else{
            mTvLeft.setVisibility(VISIBLE);
            mTvLeft.setText(mLeftText);
        }
        if(TextUtils.isEmpty(mLeftTip)){
            mTvLeftTip.setVisibility(GONE);
            mTvLeftTip.setText("");
        }else{
            mTvLeftTip.setVisibility(VISIBLE);
            mTvLeftTip.setText(mLeftTip);
        }

    }

    public BaseInfoEditItemLayout(Context context) {
        // The shorter constructors chain into the three-argument one, so init runs once per
        // instance.
        this(context,null);
    }

    public BaseInfoEditItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BaseInfoEditItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public BaseInfoEditItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseInfoEditItemLayout);
        // Indices 0 and 1 of the BaseInfoEditItemLayout styleable array. getString returns null
        // when the attribute is not set.
        mLeftText = typedArray.getString(0);
        mLeftTip = typedArray.getString(1);
        typedArray.recycle();
        View.inflate(context,R.layout.baseinfo_edit_item_layout,this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The right side is either text or icon. This method shows the text and hides the icon, and
     * setIcon does the opposite.
     */
    public void setContent(String text){
        mTvRight.setVisibility(VISIBLE);
        mIvRight.setVisibility(GONE);
        mTvRight.setText(text);
    }

    /**
     * Returns the right-hand text even while setIcon has it hidden.
     */
    public String getContent(){
        return mTvRight.getText().toString();
    }

    public void setIcon(int srcId){
        mTvRight.setVisibility(GONE);
        mIvRight.setVisibility(VISIBLE);
        mIvRight.setImageResource(srcId);
    }
}
