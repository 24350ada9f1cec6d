/*
 * Lists work order entries by title and, on tap, opens each entry's link in the in-app web view
 * under the same title. The list is held by reference and replaced wholesale through refresh,
 * which redraws every row.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.me.model.WorkOrderData;
import com.quavovia.huadeng.R;

import java.util.List;

public class QueriesAdapter extends RecyclerView.Adapter<QueriesAdapter.QueriesViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Must be non-null before the RecyclerView asks for a count, since getItemCount reads its
     * size.
     */
    public List<WorkOrderData.ListBean> mList;

    public QueriesAdapter(Context context, List<WorkOrderData.ListBean> mList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = mList;
    }

    @Override
    public QueriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueriesViewHolder(this.mInflater.inflate(R.layout.querier_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(QueriesViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        holder.mTitle.setText(mList.get(position).getTitle());
        holder.mRlContainer.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // mList is read at tap time, so after a refresh the tap uses the item now at that
                // position.
                AppChromeActivity.showWebView(context, mList.get(position).getTitle(), mList.get(position).getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Swaps the reference rather than copying, so later edits to the passed list show on the next
     * bind.
     */
    public void refresh(List<WorkOrderData.ListBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public static class QueriesViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private View mRlContainer;

        public QueriesViewHolder(View v) {
            super(v);
            mTitle = v.findViewById(R.id.tv_title);
            mRlContainer = v.findViewById(R.id.rl_container);
        }
    }
}
