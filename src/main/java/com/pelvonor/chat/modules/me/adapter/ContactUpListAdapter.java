/*
 * Lists the user's tickets with their title, creation time and status, and opens the ticket's
 * detail screen on a tap. The list passed to the constructor is kept as is, not copied, and
 * refresh changes it in place, so the caller and the adapter share the same entries.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.me.ContactUsDetailActivity;
import com.pelvonor.chat.modules.me.model.ContactUsQuestion;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * My tickets; a row opens the ticket's messages.
 */
public class ContactUpListAdapter extends RecyclerView.Adapter<ContactUpListAdapter.ViewHolder> {
    private final Context mContext;
    private final List<ContactUsQuestion> mData;

    public ContactUpListAdapter(Context context, List<ContactUsQuestion> data) {
        mContext = context;
        mData = data;
    }

    /**
     * When isRefresh is true, the new page replaces the list; when it is false, the page is
     * appended, as when loading more. Either way the whole view is redrawn.
     */
    public void refresh(boolean isRefresh, List<ContactUsQuestion> list) {
        if (isRefresh) {
            mData.clear();
        }
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ticket, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContactUsQuestion item = mData.get(position);
        holder.title.setText(item.getTitle());
        holder.time.setText(item.getCreated_at_text());
        holder.status.setText(item.getStatus_text());
        // The ticket id goes to the detail screen as the "id" string extra.
        holder.itemView.setOnClickListener(v ->
                mContext.startActivity(new Intent(mContext, ContactUsDetailActivity.class).putExtra("id", item.getId())));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, time, status;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            status = itemView.findViewById(R.id.tv_status);
        }
    }
}
