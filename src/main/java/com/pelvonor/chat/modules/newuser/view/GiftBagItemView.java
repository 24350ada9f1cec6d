/*
 * Shows one gift bag entry as a picture, a number and a description, inflated into this
 * ConstraintLayout. Every constructor calls init, which inflates the layout and loads the
 * condensed font from assets. onFinishInflate then finds the three child views and gives the
 * number the font, so bindData only works once onFinishInflate has run.
 */
package com.pelvonor.chat.modules.newuser.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.newuser.model.GiftBagItemInfo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class GiftBagItemView extends ConstraintLayout{

    private SimpleDraweeView mSdvPic;
    private TextView mTvNumber;
    private TextView mTvDesc;


    private Typeface typeface;

    /**
     * Fills the three views from the info: the picture URI is built by OtherUtils.getFileUrl from
     * the pic field, the number from num and the description from name.
     */
    public void bindData(GiftBagItemInfo info) {
        mSdvPic.setImageURI(OtherUtils.getFileUrl(info.getPic()));
        mTvNumber.setText(info.getNum());
        mTvDesc.setText(info.getName());
    }

    private void init(){
        inflate(getContext(), R.layout.newuser_gift_bag_item_view,this);
        // The font is loaded here, in the constructor path, so it already exists when
        // onFinishInflate applies it to the number view.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSdvPic = findViewById(R.id.iv_pic);
        mTvNumber = findViewById(R.id.tv_number);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvNumber.setTypeface(typeface);
    }

    public GiftBagItemView(Context context) {
        super(context);
        init();
    }

    public GiftBagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftBagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
