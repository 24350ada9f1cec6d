/*
 * Shows a list of users who viewed the current user, one row per User, with avatar, optional
 * frame, gender and age, level badge, noble badge, view time and an in-room status. Callers fill
 * it through addAll and reset it through clear. Each row opens that user's homepage when tapped,
 * unless the hosting context is ProtectChooseFriendActivity. Its status label, shown only when the
 * user is in a room, enters that voice room through RoomController, but only while no video chat
 * or speed dating is active.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.holder.CommonUserListItemHolder;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class SeenMeAdapter extends RecyclerView.Adapter<CommonUserListItemHolder> {
    private List<User> mDatas = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public SeenMeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;

    }


    /**
     * Appends after the current items and notifies only the new range. For example, 10 items plus
     * 5 new ones reports 5 inserts starting at position 10. An empty list makes addAll return
     * false, so no notify is sent.
     */
    public void addAll(List<User> users) {
        int previousSize = mDatas.size();
        if (mDatas.addAll(users)) {
            notifyItemRangeInserted(previousSize, users.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        // Notifies even when nothing was removed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public CommonUserListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonUserListItemHolder(inflater.inflate(R.layout.common_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonUserListItemHolder holder, int position) {
        User itemData = mDatas.get(position);
        holder.nicknameView.setText(itemData.getNickname());
        holder.signView.setText(itemData.getSign());
        holder.avatarView.setAvatar(OtherUtils.getFileUrl(itemData.getAvatar()));
        // A user with an avatar frame gets the ornament and 6dp padding to fit it. Otherwise
        // padding drops to 4dp, which resets rows recycled from a framed user.
        if (!TextUtils.isEmpty(mDatas.get(position).getDefault_avatar_frame())) {
            holder.avatarView.showOrnament(mDatas.get(position).getDefault_avatar_frame());
            holder.avatarView.setPadding(OtherUtils.dpToPx(6));
        } else {
            holder.avatarView.setPadding(OtherUtils.dpToPx(4));
        }
        mDatas.get(position).getVip_data();
        holder.genderAndAgeView.setData(String.valueOf(itemData.getGender()), String.valueOf(itemData.getAge()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored inside ProtectChooseFriendActivity. Elsewhere, context must be
                // an Activity for the cast, and the result for request code 1 comes back to that
                // Activity.
                if (!(context instanceof ProtectChooseFriendActivity)){
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", mDatas.get(position).getUid());
                    ((Activity)context).startActivityForResult(intent,1);
                }
            }
        });
        // The room status shows only when in_room is non-null, non-empty and not "0".
        if (!"0".equals(mDatas.get(position).getIn_room()) && mDatas.get(position).getIn_room() != null && !mDatas.get(position).getIn_room().isEmpty()) {
            holder.statusView.setText(mDatas.get(position).getIn_room_text());
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so row layout does not shift
            // between users in and out of rooms.
            holder.statusView.setText("房间中");
            holder.statusView.setVisibility(View.INVISIBLE);
        }

        holder.statusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Entering a room is refused with a toast while AVChatController is not idle or
                // MyApplication.SpeedDatingState is non-zero.
                if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle || MyApplication.SpeedDatingState != 0 ){
                    ToastUtils.getInstance().showToast(context,"您当前已经在一个视频速配中, 请结束了再操作吧！",1).show();
                }else {
                    // Both room covers are handed to RoomController before startVoiceRoom, so they
                    // are in place when the room starts.
                    RoomController.getInstance().setRoom_cover(mDatas.get(position).getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(mDatas.get(position).getRoom_enter_cover());
                    // Parsing to long and back normalises the id, so "0042" becomes "42". A
                    // non-numeric in_room throws NumberFormatException here.
                    long roomId = Long.valueOf(mDatas.get(position).getIn_room());
                    RoomController.getInstance().startVoiceRoom(context,String.valueOf(roomId));
                }
            }
        });

        holder.timeView.setText(mDatas.get(position).getView_at_text());

        // Gender 2 shows the live level; every other gender value shows the wealth level.
        if (itemData.getGender() == 2) {
            holder.level_layout.setLiveLevel(itemData.getLive_level());
        } else {
            holder.level_layout.setWealthLevel(itemData.getWealth_level());
        }

        if (itemData.getNoble_level() != null && !TextUtils.equals("0", itemData.getNoble_level())){
            holder.iv_noble_level.setVisibility(View.VISIBLE);
            // noble_level is 1-based and imageNoble is 0-based, so level "3" uses imageNoble[2].
            holder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(itemData.getNoble_level()) -1]);
        }else {
            holder.iv_noble_level.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
