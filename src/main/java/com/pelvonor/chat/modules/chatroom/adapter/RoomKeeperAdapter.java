/*
 * Lists room keepers, one row per user with an avatar, a nickname and, when the user has a ward
 * level other than "0", a ward badge. The list passed to the constructor is kept by reference and
 * replaces the empty default.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomKeeperAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    private List<User> mData = new ArrayList<>();

    public RoomKeeperAdapter(Context context, List<User> list) {
        mContext = context;
        // Replaces the empty default with the caller's list itself; a null list gives zero rows
        // through getItemCount.
        mData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_room_keeper_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        User user = mData.get(position);

        viewHolder.civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        viewHolder.tv_name.setText(user.getNickname());

        // The badge is hidden and cleared on every bind so a recycled row never keeps the previous
        // user's badge.
        viewHolder.iv_protect_icon.setVisibility(View.GONE);
        viewHolder.iv_protect_icon.setImageResource(R.color.transparent);

        // The badge shows only when ward data exists and its level is non-null and not "0". For
        // example, level "2" shows getVoiceWardLevel("2"), while level "0" leaves it hidden.
        if ((user.getWard_data() != null && user.getWard_data().getLevel() != null && !"0".equalsIgnoreCase(user.getWard_data().getLevel()))) {
            viewHolder.iv_protect_icon.setImageResource(ImageRes.getVoiceWardLevel(user.getWard_data().getLevel()));
            viewHolder.iv_protect_icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView civ_avatar;
        public ImageView iv_protect_icon;
        public TextView tv_name;

        public ViewHolder(final View view) {
            super(view);
            civ_avatar = view.findViewById(R.id.civ_avatar);
            tv_name = view.findViewById(R.id.tv_name);
            iv_protect_icon = view.findViewById(R.id.iv_protect_icon);
        }
    }
}
