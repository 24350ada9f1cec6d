/*
 * Shows invite-earning log entries as rows of an action text and a time. The owner fills the list
 * through clear and addAll, which don't notify the RecyclerView themselves.
 */
package com.pelvonor.chat.modules.invite.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.InviterLog;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invite earnings log rows.
 */
public class InviteTodayDetailAdapter extends RecyclerView.Adapter<InviteTodayDetailAdapter.ViewHolder> {
    private final List<InviterLog> mData = new ArrayList<>();

    public void clear() {
        mData.clear();
    }

    public void addAll(List<InviterLog> list) {
        mData.addAll(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.apprentice_earning_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InviterLog log = mData.get(position);
        // type_text can carry HTML markup, so it is rendered with Html.fromHtml; a null value is
        // replaced by an empty string first, which leaves the row's action blank.
        holder.action.setText(Html.fromHtml(log.getType_text() == null ? "" : log.getType_text()));
        // The time is shown as the server's already formatted text, with no local formatting.
        holder.time.setText(log.getCreated_at_text());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView action, time;

        ViewHolder(View itemView) {
            super(itemView);
            action = itemView.findViewById(R.id.tv_action);
            time = itemView.findViewById(R.id.tv_time);
        }
    }
}
