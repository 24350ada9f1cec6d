/*
 * Keeps User rows for a RecyclerView and binds each one into a CommonUserListItemHolder with
 * nickname, sign, framed or plain avatar, gender and age, last-online text, a level badge and a
 * noble icon. addAll appends rows and clear empties them, each with a matching change
 * notification. A row tap opens HomepageActivity for that uid, except when the host is
 * ProtectChooseFriendActivity. A tap on the room status joins the user's voice room when no AV
 * chat or speed dating is running.
 */
package com.pelvonor.chat.modules.fav.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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

public class FavAdapter extends RecyclerView.Adapter<CommonUserListItemHolder> {
    /**
     * Starts empty in the constructor and is changed only by addAll and clear.
     */
    private List<User> mDatas;
    /**
     * Inflates views, starts activities and shows toasts. The row click casts it to Activity, so
     * callers must pass an Activity.
     */
    private Context context;

    public FavAdapter(Context context) {
        mDatas = new ArrayList<>();
        this.context = context;
    }

    /**
     * When the incoming list is empty, ArrayList.addAll returns false and no notification is sent.
     * Otherwise the inserted range begins at the previous size; for example, 10 existing rows plus
     * 5 new gives range (10, 5).
     */
    public void addAll(List<User> list) {
        int count = mDatas.size();
        if (mDatas.addAll(list)) {
            notifyItemRangeInserted(count, list.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    public User getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public CommonUserListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_user_list_item, parent, false);
        return new CommonUserListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonUserListItemHolder holder, int position) {
        User user = getItem(position);

        holder.nicknameView.setText(user.getNickname());
        holder.signView.setText(user.getSign());
        holder.avatarView.setAvatar(OtherUtils.getFileUrl(user.getAvatar()));
        // An avatar frame adds 6 dp of padding; without one, the padding is 4 dp.
        if (!TextUtils.isEmpty(user.getDefault_avatar_frame())) {
            holder.avatarView.showOrnament(user.getDefault_avatar_frame());
            holder.avatarView.setPadding(OtherUtils.dpToPx(6));
        } else {
            holder.avatarView.setPadding(OtherUtils.dpToPx(4));
        }
        user.getVip_data();
        //性别和年龄
        holder.genderAndAgeView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
        // 设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(context instanceof ProtectChooseFriendActivity)) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    // The homepage is started with request code 1 so the host Activity can receive
                    // its result.
                    intent.putExtra("uid", mDatas.get(position).getUid());
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            }
        });
        // 是否在房间中
        if ("0".equals(user.getIn_room()) || user.getIn_room() == null || user.getIn_room().isEmpty()) {
            holder.statusView.setText("房间中");
            holder.statusView.setVisibility(View.INVISIBLE);
        } else {
            holder.statusView.setText(user.getIn_room_text());
            holder.statusView.setVisibility(View.VISIBLE);
        }
        holder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room opens only with the AV chat controller idle and SpeedDatingState at 0;
                // otherwise a long toast asks the user to end the current session.
                if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatIdle && MyApplication.SpeedDatingState == 0) {
                    // The cover and enter cover go to RoomController before startVoiceRoom, so the
                    // room shows this user's images.
                    RoomController.getInstance().setRoom_cover(mDatas.get(position).getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(mDatas.get(position).getRoom_enter_cover());
                    // Going through Long.valueOf normalizes the room id; for example, "0045" is
                    // passed on as "45".
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(mDatas.get(position).getIn_room())));
                } else {
                    ToastUtils.getInstance().showToast(context, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
                }
            }
        });
        // 最后登录时间
        holder.timeView.setText(user.getLast_online_at_text());
        // Gender 2 selects the live level; every other gender selects the wealth level.
        if (user.getGender() == 2) {
            holder.level_layout.setLiveLevel(user.getLive_level());
        } else {
            holder.level_layout.setWealthLevel(user.getWealth_level());
        }
        if (null == user.getNoble_level() || TextUtils.equals("0", user.getNoble_level())) {
            holder.iv_noble_level.setVisibility(View.GONE);
        } else {
            holder.iv_noble_level.setVisibility(View.VISIBLE);
            // The 1-based noble level maps to imageNoble by subtracting one; for example, "1" uses
            // index 0. Null and "0" were already hidden above.
            holder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(user.getNoble_level()) - 1]);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
