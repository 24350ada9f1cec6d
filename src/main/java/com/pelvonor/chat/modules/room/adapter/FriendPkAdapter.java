package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.FavListData;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.fragments.FriendPkFragment;
import com.pelvonor.chat.modules.room.widgets.FriendPkDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class FriendPkAdapter extends RecyclerView.Adapter<FriendPkAdapter.ViewHolder> {
    private List<FavListData.FavListBean> mDatas = new ArrayList<>();
    private Context mContext;
    /**
     * Receives invite taps. It may be null, in which case invite taps are ignored and the parent
     * dialog is not dismissed.
     */
    private FriendPkFragment mFragment;

    public FriendPkAdapter(Context context, FriendPkFragment fragment) {
        mContext = context;
        mFragment = fragment;
    }


    /**
     * Skips the notify when the list is already empty.
     */
    public void clear(){
        if (!mDatas.isEmpty()){
            mDatas.clear();
            notifyDataSetChanged();
        }
    }

    public void addAll(List<FavListData.FavListBean> datas){
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Returns the default type, so every row uses the single item_friend_pk layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public FriendPkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendPkAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_pk,parent,false));
    }

    @Override
    public void onBindViewHolder(FriendPkAdapter.ViewHolder holder, int position) {
        FavListData.FavListBean sectionItemBean = mDatas.get(position);
        OtherUtils.glideLoadCircleImage(sectionItemBean.getAvatar(), holder.mAvatar, mContext);
        holder.mName.setText(sectionItemBean.getNickname());
        holder.mAge.setData(sectionItemBean.getGender() + "", String.valueOf(sectionItemBean.getAge()));
        holder.mLevel.setWealthLevel(sectionItemBean.getWealth_level());
        holder.mSign.setText(sectionItemBean.getSign());
        // in_room and is_live arrive as strings. An empty or null value counts as 0, and a
        // non-empty value must be a parsable integer for Integer.valueOf.
        String in_room = sectionItemBean.getIn_room();
        String is_live = sectionItemBean.getIs_live();
        // A friend not in a room shows only the chat button.
        if (TextUtils.isEmpty(in_room) || Integer.valueOf(in_room) == 0){
            holder.mClick.setVisibility(View.GONE);
            holder.mRooming.setVisibility(View.GONE);
            holder.mChat.setVisibility(View.VISIBLE);
        }else {
            // A friend in a room who is not live shows only the in-room label.
            if (TextUtils.isEmpty(is_live) || Integer.valueOf(is_live) == 0){
                holder.mClick.setVisibility(View.GONE);
                holder.mRooming.setVisibility(View.VISIBLE);
                holder.mChat.setVisibility(View.GONE);
            }else {
                holder.mClick.setVisibility(TextUtils.isEmpty(sectionItemBean.getButton_text()) ? View.GONE : View.VISIBLE);
                holder.mClick.setText(sectionItemBean.getButton_text());
                holder.mClick.setEnabled("1".equals(sectionItemBean.getButton_click()));
                holder.mClick.setTextColor(mContext.getResources().getColor("1".equals(sectionItemBean.getButton_click()) ? R.color.white : R.color.common_pink));
                holder.mClick.setBackgroundResource("1".equals(sectionItemBean.getButton_click()) ? R.drawable.shape_corners_100_fb396f : R.drawable.shape_corners_100_stroke_fb396f);
                holder.mRooming.setVisibility(View.GONE);
                holder.mChat.setVisibility(View.GONE);
            }
        }
        // The listener is set in all three states, but the button only receives taps when the live
        // branch made it visible and enabled.
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment != null) {
                    mFragment.invitePk(sectionItemBean.getUid());
                }
            }
        });

        holder.mChat.setOnClickListener(new View.OnClickListener() {//跳转聊天
            @Override
            public void onClick(View v) {
                ChatActivity.navToChat(mContext,sectionItemBean.getUid());
                // The dialog is closed only when this fragment sits inside a FriendPkDialog, so
                // the chat screen is not covered by it.
                if (mFragment != null && mFragment.getParentFragment() instanceof FriendPkDialog){
                    ((FriendPkDialog) mFragment.getParentFragment()).dismiss();
                }
            }
        });

        holder.mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                // HomepageActivity reads the target user from the "uid" extra.
                intent.putExtra("uid", sectionItemBean.getUid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAvatar;
        private TextView mName;
        private GenderAndAgeView mAge;
        private LevelView mLevel;
        private TextView mSign;
        private TextView mClick;
        private TextView mRooming;
        private TextView mChat;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (ImageView) itemView.findViewById(R.id.item_avatar);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mAge = (GenderAndAgeView) itemView.findViewById(R.id.item_age);
            mLevel = (LevelView) itemView.findViewById(R.id.item_level);
            mSign = (TextView) itemView.findViewById(R.id.item_sign);
            mClick = (TextView) itemView.findViewById(R.id.item_btn);
            mRooming = (TextView) itemView.findViewById(R.id.item_rooming);
            mChat = (TextView) itemView.findViewById(R.id.item_chat);
        }
    }
}
