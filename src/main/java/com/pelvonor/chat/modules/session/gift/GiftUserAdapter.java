/*
 * Keeps three pieces of state: users (the rows drawn), selected (a subset of those same objects)
 * and the selectAll flag. While selectAll is on, it overrides selected both when a row is coloured
 * and when the uid string is built. setData and setData(toUid) rebuild the selection by uid.
 * selectAll and a row tap change the selection and redraw all rows. A tap also passes the chosen
 * user to the IOnClickItemListener.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients row of the room gift picker: the users on mic (and the current recipient). A tap
 * makes that user the recipient; with "send to all mics" every user is selected and gifts go to
 * getUserOnMicList().
 */
public class GiftUserAdapter extends RecyclerView.Adapter<GiftUserAdapter.ViewHolder> {

    public interface IOnClickItemListener {
        void onDistoryView(long uid, String nickname, String avatarUrl);
    }

    private final Context context;
    private final GiftPickerView giftPickerView;
    /**
     * Rows in display order. Only addTalkUser checks for a uid that is already present.
     */
    private final List<TalkUserList.TalkUser> users = new ArrayList<>();
    /**
     * select fills this from users itself, so its entries are the same objects the rows are bound
     * to.
     */
    private final List<TalkUserList.TalkUser> selected = new ArrayList<>();
    private IOnClickItemListener listener;
    /**
     * When true, every row draws as selected, getUserOnMicList reads users instead of selected,
     * and toUid is ignored in select. A row tap sets it back to false.
     */
    private boolean selectAll;

    public GiftUserAdapter(Context context, GiftPickerView giftPickerView) {
        this.context = context;
        this.giftPickerView = giftPickerView;
    }

    public void setOnClickItemListener(IOnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * Null entries and users with uid 0 are dropped, and a null list leaves no rows. The selection
     * is then rebuilt against the new rows, so a recipient no longer listed drops out of selected.
     */
    public void setData(List<TalkUserList.TalkUser> talkUsers, long toUid) {
        users.clear();
        if (talkUsers != null) {
            for (TalkUserList.TalkUser user : talkUsers) {
                if (user != null && user.getUid() != 0) users.add(user);
            }
        }
        select(toUid);
    }

    /**
     * Keeps the current rows and only moves the selection to toUid, or to every row while
     * selectAll is on.
     */
    public void setData(long toUid) {
        select(toUid);
    }

    /**
     * Without selectAll, only rows whose uid equals toUid are selected. A uid that no row has
     * leaves the selection empty.
     */
    private void select(long toUid) {
        selected.clear();
        for (TalkUserList.TalkUser user : users) {
            if (selectAll || user.getUid() == toUid) selected.add(user);
        }
    }

    /**
     * A recipient that is not on a mic, to be added with addTalkUser.
     */
    public TalkUserList.TalkUser addUser(String avatar, String nickname, long uid) {
        // TalkUser is an inner class, so it needs an enclosing TalkUserList; a throwaway one is
        // created for it. The id is set to the uid, and the user is not added to the rows here.
        TalkUserList.TalkUser user = new TalkUserList().new TalkUser();
        user.setUid(uid);
        user.setId(uid);
        user.setAvatar(avatar);
        user.setNickname(nickname);
        return user;
    }

    /**
     * Does nothing if a row with the same uid already exists; otherwise the user is appended. The
     * new row is not added to selected.
     */
    public void addTalkUser(TalkUserList.TalkUser user) {
        for (TalkUserList.TalkUser u : users) {
            if (u.getUid() == user.getUid()) return;
        }
        users.add(user);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the rows without any
     * notify.
     */
    public List<TalkUserList.TalkUser> getAllUserOnMicList() {
        return users;
    }

    /**
     * The selected recipients' uids, comma separated.
     */
    public String getUserOnMicList() {
        StringBuilder sb = new StringBuilder();
        // Example: rows with uids 11, 12 and 13, with 12 selected, give "12"; with selectAll on
        // they give "11,12,13". An empty selection gives an empty string.
        for (TalkUserList.TalkUser user : selectAll ? users : selected) {
            if (sb.length() > 0) sb.append(',');
            sb.append(user.getUid());
        }
        return sb.toString();
    }

    /**
     * Turning it off clears the selection entirely rather than restoring the previous single
     * recipient.
     */
    public void selectAll(boolean all) {
        selectAll = all;
        selected.clear();
        if (all) selected.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is built in code: a 40dp avatar above a single-line name capped at 4 ems, with
        // 4dp padding on every side.
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = OtherUtils.dpToPx(4);
        item.setPadding(pad, pad, pad, pad);
        SimpleDraweeView avatar = new SimpleDraweeView(context);
        item.addView(avatar, new LinearLayout.LayoutParams(OtherUtils.dpToPx(40), OtherUtils.dpToPx(40)));
        TextView name = new TextView(context);
        name.setTextSize(11);
        name.setMaxEms(4);
        name.setSingleLine();
        item.addView(name);
        return new ViewHolder(item, avatar, name);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TalkUserList.TalkUser user = users.get(position);
        holder.avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.name.setText(user.getNickname());
        // Selection is shown only by the name's colour, pink or white; the avatar is not marked.
        boolean isSelected = selectAll || selected.contains(user);
        holder.name.setTextColor(isSelected ? Color.parseColor("#FF4D80") : Color.WHITE);
        // The tap narrows the selection to just this user and turns selectAll off. It then redraws
        // every row, so the previous pick loses its colour, and finally reports the new recipient.
        holder.itemView.setOnClickListener(v -> {
            selectAll = false;
            selected.clear();
            selected.add(user);
            notifyDataSetChanged();
            if (listener != null) listener.onDistoryView(user.getUid(), user.getNickname(), user.getAvatar());
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;

        ViewHolder(LinearLayout itemView, SimpleDraweeView avatar, TextView name) {
            super(itemView);
            this.avatar = avatar;
            this.name = name;
        }
    }
}
