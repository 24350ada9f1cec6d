/*
 * Shows the blocked users as rows of avatar and nickname, and lets each row be taken off the block
 * list through a server request. The rows live in mData. addAll and clear change it without
 * notifying the view, so the caller redraws after using them. A tap on a row's remove text sends
 * the delete request, and when showErrorCode returns false that user is dropped from mData and the
 * list is redrawn.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocked users; "remove" takes a user off the blacklist (user-blacklist/delete).
 */
public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Rows in display order; the RecyclerView position indexes straight into this list.
     */
    private final List<User> mData = new ArrayList<>();

    public BlackListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends only, with no notify; the caller calls notifyDataSetChanged after filling.
     */
    public void addAll(List<User> list) {
        mData.addAll(list);
    }

    public void clear() {
        mData.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_black_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = mData.get(position);
        holder.avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.nickname.setText(user.getNickname());
        // The listener captures the bound User, not the position, so a later removal still finds
        // the right row after the list has shifted.
        holder.remove.setOnClickListener(v -> remove(user));
    }

    private void remove(User user) {
        // The user's uid is appended to the delete endpoint as the fuid query parameter.
        String url = ApiUtils.getApiUserBlacklistDelete("&fuid=" + user.getUid());
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(mContext, response)) {
                // The row is looked up again by object when the reply arrives, because rows may
                // have moved or gone while the request ran; an index of -1 means the user is
                // already gone and nothing changes.
                int index = mData.indexOf(user);
                if (index >= 0) {
                    mData.remove(index);
                    notifyDataSetChanged();
                }
            }
        }, error -> MySingleton.showVolleyError(mContext, error));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView nickname, remove;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.sdv_avatar);
            nickname = itemView.findViewById(R.id.tv_nickname);
            remove = itemView.findViewById(R.id.tv_remove);
        }
    }
}
