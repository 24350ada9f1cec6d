/*
 * Shows a list of users built entirely in code, with no layout file. Each item is a vertical
 * column with a round avatar over a single-line nickname. Binding loads the avatar through
 * OtherUtils.getFileUrl and sets a click that opens ChatActivity with the user's uid, nickname and
 * raw avatar value. A null user list counts as empty.
 */
package com.pelvonor.chat.common.im.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.model.RecommendOnLine;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.List;

/**
 * The users of an "online now" message: avatar and nickname; a tap opens the chat with the user.
 */
public class LKCustomOnLineUserAdapter extends RecyclerView.Adapter<LKCustomOnLineUserAdapter.Holder> {
    /**
     * Kept from the constructor; no method here reads it.
     */
    private final LKMessage message;
    private final List<RecommendOnLine.UserItem> users;

    public LKCustomOnLineUserAdapter(LKMessage message, List<RecommendOnLine.UserItem> users) {
        this.message = message;
        this.users = users;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        // 6dp padding on each side keeps neighbouring avatars apart in the row.
        item.setPadding(OtherUtils.dpToPx(6), OtherUtils.dpToPx(6), OtherUtils.dpToPx(6), OtherUtils.dpToPx(6));
        SimpleDraweeView avatar = new SimpleDraweeView(parent.getContext());
        // Circle rounding clips the 48dp square avatar to a disc.
        avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        item.addView(avatar, new LinearLayout.LayoutParams(OtherUtils.dpToPx(48), OtherUtils.dpToPx(48)));
        TextView name = new TextView(parent.getContext());
        // The nickname is held to one line and 64dp, so a long name can't widen the column past
        // the avatar and its padding.
        name.setMaxWidth(OtherUtils.dpToPx(64));
        name.setSingleLine(true);
        item.addView(name);
        return new Holder(item, avatar, name);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RecommendOnLine.UserItem user = users.get(position);
        // The list holds the stored avatar value, and getFileUrl turns it into the address the
        // image view loads.
        holder.avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.name.setText(user.getNickname());
        // The listener is set again on every bind, so a recycled row always opens the chat of the
        // user it currently shows.
        holder.itemView.setOnClickListener(v -> ChatActivity.navToChat(v.getContext(), user.getUid(), user.getNickname(), user.getAvatar()));
    }

    @Override
    public int getItemCount() {
        // A null list is read as zero rows, so onBindViewHolder is never called on it.
        return users == null ? 0 : users.size();
    }

    /**
     * Keeps direct references to the two views made in onCreateViewHolder, because the rows have
     * no ids to look them up by.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;

        Holder(LinearLayout itemView, SimpleDraweeView avatar, TextView name) {
            super(itemView);
            this.avatar = avatar;
            this.name = name;
        }
    }
}
