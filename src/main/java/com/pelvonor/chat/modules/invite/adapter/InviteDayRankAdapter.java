/*
 * Shows a list of users as ranking rows. The owner fills it through clear and addAll, and each
 * row's rank comes from its position, so the list order is the ranking order.
 */
package com.pelvonor.chat.modules.invite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invite ranking rows: rank, avatar, nickname and invite score.
 */
public class InviteDayRankAdapter extends RecyclerView.Adapter<InviteDayRankAdapter.ViewHolder> {
    /**
     * clear and addAll don't notify the RecyclerView, so the caller must call a notify method
     * after changing the list.
     */
    private final List<User> mData = new ArrayList<>();

    public void clear() {
        mData.clear();
    }

    public void addAll(List<User> list) {
        mData.addAll(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = mData.get(position);
        // Rank is 1-based: position 0 shows 1, position 9 shows 10.
        holder.rank.setText(String.valueOf(position + 1));
        // The avatar value goes through OtherUtils.getFileUrl first and is not used as the image
        // url directly.
        holder.avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.nickname.setText(user.getNickname());
        holder.score.setText(String.valueOf(user.getScore()));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView rank, nickname, score;
        SimpleDraweeView avatar;

        ViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.tv_item_rankinglist_rank);
            avatar = itemView.findViewById(R.id.iv_item_rankinglist_icon);
            nickname = itemView.findViewById(R.id.tv_item_rankinglist_nickname);
            // The score goes into the generic tv_text view of the shared ranking row layout.
            score = itemView.findViewById(R.id.tv_text);
        }
    }
}
