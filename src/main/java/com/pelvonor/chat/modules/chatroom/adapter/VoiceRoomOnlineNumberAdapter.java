/*
 * Shows chat room members as rows with an avatar, an optional frame, a nickname and one level
 * badge. The member whose id equals the constructor's room id gets the live level, and every other
 * member gets the wealth level. addAllOnlineNumber only appends members not already in the list
 * and notifies just the inserted range. clear and removeUserById shrink the list with a full
 * refresh. Tapping an avatar opens HomepageActivity for a result, and the Context must be an
 * Activity for that cast.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class VoiceRoomOnlineNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 300;
    private Context mContext;
    private ArrayList<ChatRoomMemberList.ChatRoomMember> mMemberList = new ArrayList<>();

    /**
     * Set once in the constructor and only read by the id comparison in onBindViewHolder.
     */
    private long mRoomid;

    public VoiceRoomOnlineNumberAdapter(Context context, long roomid) {
        mContext = context;
        mRoomid = roomid;
    }

    /**
     * Returns the member at position, or null if a null entry was stored. An out-of-range position
     * throws IndexOutOfBoundsException.
     */
    public ChatRoomMemberList.ChatRoomMember getItem(int position) {
        if (mMemberList.get(position) != null) {
            return mMemberList.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_room_voice_online_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChatRoomMemberList.ChatRoomMember item = mMemberList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.civ_avatar.setAvatar(OtherUtils.getFileUrl(item.getAvatar()));
        if (!TextUtils.isEmpty(item.getDefault_avatar_frame())){
            viewHolder.civ_avatar.showOrnament(item.getDefault_avatar_frame());
        } else {
            // The ornament is hidden so a recycled row does not keep another member's frame.
            viewHolder.civ_avatar.getSdvOrnament().setVisibility(View.GONE);
        }
        viewHolder.name.setText(item.getNickname());
        int live_level = item.getLive_level();
        int wealth_level = item.getWealth_level();

        // The room owner shows the live level, everyone else the wealth level
        if (mRoomid == item.getId()) {
            viewHolder.level.setLiveLevel(live_level);
        } else {
            viewHolder.level.setWealthLevel(wealth_level);
        }
        viewHolder.civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                // The id is narrowed to int, so the "uid" extra is an int. An id of 2147483648
                // would arrive as -2147483648.
                intent.putExtra("uid", (int) item.getId());
                intent.putExtra("voiceroom_online", true);
                ((Activity) mContext).startActivityForResult(intent, INTNET_ONLINE_BACK_REQUIRE_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMemberList.size();
    }

    /**
     * Empties the list and redraws, which is needed before loading a fresh set because
     * addAllOnlineNumber only appends.
     */
    public void clear() {
        mMemberList.clear();
        notifyDataSetChanged();
    }

    public void addAllOnlineNumber(ArrayList<ChatRoomMemberList.ChatRoomMember> memberList) {
        // Null or empty input returns early and sends no notification.
        if (memberList == null || memberList.size() == 0) return;
        if (mMemberList != null) {
            int preSize = mMemberList.size();
            for (ChatRoomMemberList.ChatRoomMember member : memberList) {
                // Duplicates are judged by ChatRoomMember.equals. A member repeated inside
                // memberList is added once, because earlier additions are already in mMemberList
                // when later ones are checked.
                if (!mMemberList.contains(member))
                    mMemberList.add(member);
            }
            // For example, with 5 rows and 3 incoming members of which 1 is already present, the
            // size becomes 7 and notifyItemRangeInserted(5, 2) is sent. The list only grows here,
            // so the difference is never negative.
            if (preSize != mMemberList.size())
                notifyItemRangeInserted(preSize, Math.abs(mMemberList.size() - preSize));
        }
    }



    /**
     * Removes only the first member whose id equals id. If nothing matches, nothing changes.
     */
    public void removeUserById(long id) {
        for (int i = 0; i < mMemberList.size(); i++) {
            if (mMemberList.get(i).getId() == id) {
                mMemberList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AvatarView civ_avatar;
        private TextView name;
        private LevelView level;
        private ImageView vip;

        public ViewHolder(View view) {
            super(view);
            civ_avatar = itemView.findViewById(R.id.adapter_voice_room_online_avatar);
            name = itemView.findViewById(R.id.adapter_voice_room_online_name);
            level = itemView.findViewById(R.id.adapter_voice_room_online_level);
            vip = itemView.findViewById(R.id.adapter_voice_room_online_vip);
        }
    }


}
