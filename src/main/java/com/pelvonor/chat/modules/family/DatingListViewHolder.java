/*
 * Holds the views of one card in a dating-list RecyclerView, sizes the avatar as a square from the
 * screen width, and sends clicks on the whole card, the avatar, the status label and the call
 * button to one shared listener. Each of those four views carries this holder as its tag, so the
 * listener can reach the holder, and its data field, through getTag() whichever view was tapped.
 */
package com.pelvonor.chat.modules.family;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.quavovia.huadeng.R;

public class DatingListViewHolder extends RecyclerView.ViewHolder {
    public TextView mNickname;//昵称
    public SimpleDraweeView mAvatar;//头像
    public TextView mIsVideoAuth;//视频认证
    public GenderAndAgeView mGender_layout;//性别
    public TextView mTvChatPrice;//聊天价格
    public TextView mDistanceAndTimeView;//距离
    public TextView mSign;//签名
    public SimpleDraweeView mAnimationView;//动画
    /**
     * Not assigned in this class, so it stays null until the code that binds the holder sets it.
     */
    public SimpleUserInfo data;
    public DatingListViewHolder(View view, View.OnClickListener onClickListener) {
        super(view);
        view.setOnClickListener(onClickListener);
        // The tag is what lets a single shared listener tell which row was clicked.
        view.setTag(this);
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
        // Two cards share the row after 28dp of margin. For example, at 1080px wide and density 3
        // (28dp = 84px): (1080 - 84) / 2 = 498px.
        int width = (ScreenUtil.getDisplayWidth() -  ScreenUtil.dip2px(28.0F)) / 2;
        // The cast requires the avatar's parent to be a ConstraintLayout. Any other parent throws
        // ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mAvatar.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        mAvatar.setLayoutParams(layoutParams);
        mAvatar.setOnClickListener(onClickListener);
        mAvatar.setTag(this);
        mGender_layout = (GenderAndAgeView) view.findViewById(R.id.gender_layout);
        mIsVideoAuth = (TextView) view.findViewById(R.id.status);
        mIsVideoAuth.setOnClickListener(onClickListener);
        mIsVideoAuth.setTag(this);
        mTvChatPrice = (TextView) view.findViewById(R.id.tv_chat_price);
        mDistanceAndTimeView = (TextView) view.findViewById(R.id.distanceAndTime);
        mNickname = (TextView) view.findViewById(R.id.nickname);
        mAnimationView = (SimpleDraweeView) view.findViewById(R.id.animationView);
        mSign = (TextView) view.findViewById(R.id.sign);
        // Kept as a local because it is only needed to wire its click and tag.
        TextView mTvChat = (TextView) view.findViewById(R.id.call);
        mTvChat.setOnClickListener(onClickListener);
        mTvChat.setTag(this);
    }
}
