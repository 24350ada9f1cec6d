/*
 * Shows a list of users as rows with an avatar, an optional avatar frame, a nickname and a wealth
 * level. addAllOnlineAdmin replaces the whole list, and removeUserById drops a single user.
 * Tapping an avatar starts HomepageActivity for a result, passing the user's uid and a true
 * "voiceroom_online" flag. The click handler casts the constructor's Context to Activity, so that
 * context must be an Activity or a tap throws ClassCastException.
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
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomOnlineAdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The request code passed to startActivityForResult, which the hosting Activity sees in
     * onActivityResult.
     */
    private static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 300;
    private Context mContext;
    private List<User> mAdminList = new ArrayList<>();

    public VoiceRoomOnlineAdminAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the user at position, or null if a null entry was stored there. An out-of-range
     * position throws IndexOutOfBoundsException.
     */
    public User getItem(int position) {
        if (mAdminList.get(position) != null) {
            return mAdminList.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_room_voice_online_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final User user = mAdminList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.civ_avatar.setAvatar(OtherUtils.getFileUrl(mAdminList.get(position).getAvatar()));
        // The frame is shown only when the string is non-empty. Otherwise the ornament view is
        // hidden explicitly, because a recycled holder may still show a previous user's frame.
        if (!TextUtils.isEmpty(user.getDefault_avatar_frame())){
            viewHolder.civ_avatar.showOrnament(user.getDefault_avatar_frame());
        } else {
            viewHolder.civ_avatar.getSdvOrnament().setVisibility(View.GONE);
        }
        viewHolder.name.setText(mAdminList.get(position).getNickname());
        int wealth_level = mAdminList.get(position).getWealth_level();

        viewHolder.level.setWealthLevel(wealth_level);

        // The click handler looks up mAdminList at the bound position when the tap happens, not
        // when the row was bound.
        viewHolder.civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("uid", mAdminList.get(position).getUid());
                intent.putExtra("voiceroom_online", true);
                ((Activity) mContext).startActivityForResult(intent, INTNET_ONLINE_BACK_REQUIRE_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAdminList.size();
    }

    /**
     * A null memberList leaves the current rows unchanged. Otherwise the list is fully replaced
     * and every row is redrawn.
     */
    public void addAllOnlineAdmin(List<User> memberList) {
        if (memberList != null && mAdminList != null) {
            mAdminList.clear();
            mAdminList.addAll(memberList);
            notifyDataSetChanged();
        }
    }


    /**
     * Removes only the first user whose uid equals id, then stops. If nothing matches, nothing
     * changes and no notification is sent.
     */
    public void removeUserById(long id) {
        for (int i = 0; i < mAdminList.size(); i++) {
            if (mAdminList.get(i).getUid() == id) {
                mAdminList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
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
