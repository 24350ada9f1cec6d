/*
 * Holds a list of User rows for a RecyclerView and binds each one into a CommonUserListItemHolder:
 * nickname, sign, avatar with an optional frame, gender and age, last-online text, level badge and
 * noble icon. Rows are filled by addAll and emptied by clear, and both notify the view. Tapping a
 * row opens HomepageActivity with the user's uid, unless the host is ProtectChooseFriendActivity.
 * Tapping the room status enters that user's voice room when no AV chat or speed dating is active.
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

public class FansAdapter extends RecyclerView.Adapter<CommonUserListItemHolder> {
    /**
     * Backing list. The constructor creates it empty, and only addAll and clear change it.
     */
    private List<User> mDatas;
    /**
     * Used for inflation, starting activities and toasts. Row clicks cast it to Activity, so it
     * must be one.
     */
    private Context context;

    public FansAdapter(Context context) {
        mDatas = new ArrayList<>();
        this.context = context;
    }

    /**
     * ArrayList.addAll returns false for an empty list, so nothing is notified then. Otherwise the
     * insert starts at the old size; for example, 10 rows plus 5 notifies range (10, 5).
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
        // A framed avatar gets 6 dp of padding; a plain avatar gets 4 dp.
        if (!TextUtils.isEmpty(user.getDefault_avatar_frame())) {
            holder.avatarView.showOrnament(user.getDefault_avatar_frame());
            holder.avatarView.setPadding(OtherUtils.dpToPx(6));
        } else {
            holder.avatarView.setPadding(OtherUtils.dpToPx(4));
        }
        user.getVip_data();
        //性别和年龄
        holder.genderAndAgeView.setData(String.valueOf(getItem(position).getGender()), String.valueOf(getItem(position).getAge()));
        // 设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(context instanceof ProtectChooseFriendActivity)) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    // Request code 1 lets the host Activity receive a result back from the
                    // homepage.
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
                // Entering a room needs the AV chat controller to be idle and SpeedDatingState to
                // be 0; otherwise a toast asks the user to finish first.
                if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatIdle && MyApplication.SpeedDatingState == 0) {
                    // Both covers are set on RoomController before startVoiceRoom, so the room
                    // uses this user's images.
                    RoomController.getInstance().setRoom_cover(mDatas.get(position).getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(mDatas.get(position).getRoom_enter_cover());
                    // The room id is parsed as a long and turned back into a string; for example,
                    // "0123" becomes "123".
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(mDatas.get(position).getIn_room())));
                } else {
                    ToastUtils.getInstance().showToast(context, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
                }
            }
        });
        // 最后登录时间
        holder.timeView.setText(user.getLast_online_at_text());
        // Gender 2 shows the live level; any other value shows the wealth level.
        if (user.getGender() == 2) {
            holder.level_layout.setLiveLevel(user.getLive_level());
        } else {
            holder.level_layout.setWealthLevel(user.getWealth_level());
        }
        if (null == user.getNoble_level() || TextUtils.equals("0", user.getNoble_level())) {
            holder.iv_noble_level.setVisibility(View.GONE);
        } else {
            holder.iv_noble_level.setVisibility(View.VISIBLE);
            // Noble levels index imageNoble from 1; for example, "3" picks index 2. Null or "0"
            // hides the icon in the branch above.
            holder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(user.getNoble_level()) - 1]);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
