/*
 * Binds a list of User records into the shared user-list row layout and handles taps on each row.
 * Tapping a row either returns the chosen user as the result of ProtectChooseFriendActivity or
 * opens HomepageActivity. Tapping the status label enters that user's room through RoomController.
 * Rows are only appended through addAll or wiped through clear. The context must be an Activity,
 * because both row-tap paths cast it.
 */
package com.pelvonor.chat.modules.contact.adapter;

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

public class ContactAdapter extends RecyclerView.Adapter<CommonUserListItemHolder> {
    private Context context;
    /**
     * Backs every row. It starts empty and is only appended to or cleared, so getItemCount is
     * simply its size.
     */
    private List<User> mDatas = new ArrayList<>();

    public ContactAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends after the current rows and reports only the new range. For example, 5 rows plus 3
     * gives notifyItemRangeInserted(5, 3). An empty list makes addAll return false, so nothing is
     * notified.
     */
    public void addAll(List<User> userList) {
        int positionStart = mDatas.size();
        if (mDatas.addAll(userList)) {
            notifyItemRangeInserted(positionStart, userList.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        // Runs even when the list was already empty, which forces a full rebind of all visible
        // rows.
        notifyDataSetChanged();
    }

    public User getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public CommonUserListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonUserListItemHolder(LayoutInflater.from(context).inflate(R.layout.common_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonUserListItemHolder holder, final int position) {
        User user = getItem(position);
        holder.nicknameView.setText(user.getNickname());
        holder.signView.setText(user.getSign());
        holder.avatarView.setAvatar(OtherUtils.getFileUrl(user.getAvatar()));

        // A user with an avatar frame gets 6 dp of padding so the ornament fits around the photo;
        // without one the padding drops to 4 dp. Both branches set padding because holders are
        // reused between users.
        if (!TextUtils.isEmpty(user.getDefault_avatar_frame())) {
            holder.avatarView.showOrnament(user.getDefault_avatar_frame());
            holder.avatarView.setPadding(OtherUtils.dpToPx(6));
        } else {
            holder.avatarView.setPadding(OtherUtils.dpToPx(4));
        }
        user.getVip_data();
        holder.genderAndAgeView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches read the row by the position captured when this row was bound, not
                // by the holder's current position.
                if (context instanceof ProtectChooseFriendActivity) {
                    Intent intent = new Intent();
                    User userItem = mDatas.get(position);
                    // The uid is sent here as a string under user_id, while the other branch
                    // passes the raw getUid value under uid.
                    intent.putExtra("user_id", String.valueOf(userItem.getUid()));
                    intent.putExtra("user_name", userItem.getNickname());
                    intent.putExtra("user_avatar", userItem.getAvatar());
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                } else {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", mDatas.get(position).getUid());
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            }
        });
        // The label shows only when in_room is non-null, non-empty and not "0". So "0" hides it
        // and "57" shows getIn_room_text. INVISIBLE keeps the label's space in the row.
        if (!"0".equals(user.getIn_room()) && user.getIn_room() != null && !user.getIn_room().isEmpty()) {
            holder.statusView.setText(user.getIn_room_text());
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setText("房间中");
            holder.statusView.setVisibility(View.INVISIBLE);
        }

        holder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 哪些状态需要允许进房间
                // 视频通话 、 视频速配
                if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatIdle &&
                        MyApplication.SpeedDatingState == 0) {
                    // Room entry is allowed only while AVChatController reports eAVChatIdle and
                    // SpeedDatingState is 0. The room covers are handed to RoomController before
                    // startVoiceRoom. The id is round-tripped through Long.valueOf, so "0042"
                    // becomes "42" and a non-numeric value throws NumberFormatException.
                    RoomController.getInstance().setRoom_cover(mDatas.get(position).getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(mDatas.get(position).getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(mDatas.get(position).getIn_room())));
                } else {
                    ToastUtils.getInstance().showToast(context, "您当前已经在一个视频速配, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.timeView.setText(user.getLast_online_at_text());
        // A gender value of 2 shows the live level; any other value shows the wealth level.
        if (user.getGender() == 2) {
            holder.level_layout.setLiveLevel(user.getLive_level());
        } else {
            holder.level_layout.setWealthLevel(user.getWealth_level());
        }
        // A null or "0" noble level hides the badge. Otherwise the level indexes imageNoble
        // one-based, so "3" picks imageNoble[2]. The value must parse as an integer from 1 to the
        // array length, or this bind throws.
        if (user.getNoble_level() == null || TextUtils.equals("0", user.getNoble_level())) {
            holder.iv_noble_level.setVisibility(View.GONE);
        } else {
            holder.iv_noble_level.setVisibility(View.VISIBLE);
            holder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(user.getNoble_level()) - 1]);
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

}
