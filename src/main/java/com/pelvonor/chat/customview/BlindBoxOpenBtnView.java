/*
 * Renders a blind-box open button with an image, a label, a description, and a second image for
 * the open state. init inflates the layout and reads four attributes. onFinishInflate binds the
 * child views and applies those values. After that, setIsOpen swaps the image and description, and
 * setData fills the label and description from a LuckyBag.Numlist.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.model.LuckyBag;
import com.quavovia.huadeng.R;

public class BlindBoxOpenBtnView extends LinearLayout {
    private String btnText;
    private String btnDescText;
    private int btnImg;
    private int btnOpenImg;

    private TextView mTvText;
    private TextView mTvDesc;
    private ImageView mIvBtn;

    private static final String BUTTON_NUM = "拆%s次";

    public BlindBoxOpenBtnView(Context context) {
        this(context, null);
    }

    public BlindBoxOpenBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.blind_box_open_btn_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BlindBoxOpenBtnView);
        // Indices in the BlindBoxOpenBtnView styleable array: 3 is the label, 0 the description,
        // and 1 and 2 the closed and open images. A missing image attribute yields resource id 0.
        this.btnText = typedArray.getString(3);
        this.btnDescText = typedArray.getString(0);
        this.btnImg = typedArray.getResourceId(1, 0);
        this.btnOpenImg = typedArray.getResourceId(2, 0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvText = (TextView) findViewById(R.id.tv_btn);
        mTvText.setText(this.btnText);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvDesc.setText(this.btnDescText);
        mIvBtn = (ImageView) findViewById(R.id.iv_btn);
        mIvBtn.setImageResource(this.btnImg);
    }

    /**
     * Open shows btnOpenImg and hides the description, while closed restores btnImg and the
     * description. There is no null check, so this needs onFinishInflate to have run.
     */
    public void setIsOpen(boolean isOpen) {
        if (isOpen) {
            mIvBtn.setImageResource(this.btnOpenImg);
            mTvDesc.setVisibility(View.GONE);
        } else {
            mIvBtn.setImageResource(this.btnImg);
            mTvDesc.setVisibility(View.VISIBLE);
        }
    }

    public void setData(LuckyBag.Numlist indexlist) {
        // Returns silently until the views are bound. For a getNum() of 10, BUTTON_NUM formats to
        // 拆10次.
        if (mTvText == null) {
            return;
        }
        if (mTvDesc == null) {
            return;
        }

        mTvText.setText(String.format(BUTTON_NUM, indexlist.getNum()));
        mTvDesc.setText(indexlist.getCoin());
    }
}
