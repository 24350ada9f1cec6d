/*
 * Shows TalkUserList.TalkUser entries as rows with an avatar, a nickname and a wealth level.
 * addAllOnlineOrder replaces the whole list with a full redraw, and removeUserById drops one
 * entry. Tapping an avatar starts HomepageActivity for a result with the user's id narrowed to
 * int, so the constructor's Context must be an Activity.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomOnlineOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 300;
    private Context mContext;
    private List<TalkUserList.TalkUser> mOrderList = new ArrayList<>();

    public VoiceRoomOnlineOrderAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the entry at position, or null for a stored null. An out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public TalkUserList.TalkUser getItem(int position) {
        if (mOrderList.get(position) != null) {
            return mOrderList.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_room_voice_online_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Unlike the other row binders, this one sets no frame ornament, so the ornament view is
        // left in whatever state the layout or a previous binding gave it.
        viewHolder.civ_avatar.setAvatar(OtherUtils.getFileUrl(mOrderList.get(position).getAvatar()));
        viewHolder.name.setText(mOrderList.get(position).getNickname());
        int wealth_level = mOrderList.get(position).getWealth_level();

        viewHolder.level.setWealthLevel(wealth_level);

        viewHolder.civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                // The entry is looked up at the bound position when the tap happens. Its id is
                // cast to int, so ids above Integer.MAX_VALUE wrap to negative.
                intent.putExtra("uid", (int) mOrderList.get(position).getId());
                intent.putExtra("voiceroom_online", true);
                ((Activity) mContext).startActivityForResult(intent, INTNET_ONLINE_BACK_REQUIRE_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    /**
     * Empties the list without notifying the RecyclerView. The displayed rows only change on a
     * later notification, such as the full refresh from addAllOnlineOrder.
     */
    public void clear() {
        mOrderList.clear();
    }

    /**
     * A null memberList leaves the rows as they are. Otherwise the contents are replaced and every
     * row is redrawn.
     */
    public void addAllOnlineOrder(List<TalkUserList.TalkUser> memberList) {
        if (memberList != null && mOrderList != null) {
            mOrderList.clear();
            mOrderList.addAll(memberList);
            notifyDataSetChanged();
        }

    }


    /**
     * Removes only the first entry whose id equals id, then redraws everything. If nothing
     * matches, nothing changes.
     */
    public void removeUserById(long id) {
        for (int i = 0; i < mOrderList.size(); i++) {
            if (mOrderList.get(i).getId() == id) {
                mOrderList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Caches the row's child views once per inflated layout, so onBindViewHolder only sets their
     * contents.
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
