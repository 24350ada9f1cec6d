/*
 * Shows selectable broadcast presets in a RecyclerView, where an is_click value of "1" on a
 * DefaultBroadcast marks the checked one. The flags inside the data list are the source of truth:
 * binding, getCurrentSelected and click handling all read them. mCurrentCheckedPosition is
 * recomputed from the flags before each change. A click moves the "1" flag to the tapped item,
 * sets the old item to "0" and rebinds both rows. refresh replaces the contents of the list handed
 * to the constructor in place, so that list is shared with the caller.
 */
package com.pelvonor.chat.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.interfaces.DialogBroadcastClickListener;
import com.pelvonor.chat.model.live.DefaultBroadcast;
import com.quavovia.huadeng.R;

import java.util.List;

public class DefaultBroadcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<DefaultBroadcast> mData;

    private DialogBroadcastClickListener mListener;

    /**
     * This is a cache of the checked index. clickToCheckedChange re-derives it from the flags
     * before use.
     */
    private int mCurrentCheckedPosition;

    public DefaultBroadcastAdapter(Context context, List<DefaultBroadcast> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BroadcastItemViewHolder(mInflater.inflate(R.layout.default_broadcast_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding only records the checked row when a bound row is checked, so the cache reflects
        // the last checked row that was drawn.
        if ("1".equals(mData.get(position).getIs_click())) {
            mCurrentCheckedPosition = position;
        }

        BroadcastItemViewHolder itemViewHolder = (BroadcastItemViewHolder) holder;
        itemViewHolder.bindData(mData.get(position));
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time and stays in use until the row is bound
                // again.
                clickToCheckedChange(position);
            }
        });
    }

    public List<DefaultBroadcast> getData() {
       return mData;
    }

    public DefaultBroadcast getCurrentSelected() {
       // Returns the checked item, or the first item when none is checked. List.get throws if the
       // list is empty.
       return mData.get(findCheckedPosition());
    }

    private int findCheckedPosition() {
        for (int i = 0; i < mData.size(); i++) {
            if ("1".equals(mData.get(i).getIs_click())) {
                return i;
            }
        }
        // With no flagged item, or an empty list, index 0 is treated as checked.
        return 0;
    }

    private void clickToCheckedChange(int currentCheckedPosition) {
        // The flags are re-read because the bind-time cache may point at a row that has since been
        // unchecked.
        mCurrentCheckedPosition = findCheckedPosition();
        if (currentCheckedPosition == mCurrentCheckedPosition) {
            // 点击的是当前选中的内容
            return;
        }
        // Example: item 2 is checked and row 0 is tapped. Item 0 gets "1", item 2 gets "0", and
        // both rows are rebound. With nothing flagged, tapping row 3 sets row 3 and writes "0" to
        // row 0.
        mData.get(currentCheckedPosition).setIs_click("1");
        mData.get(mCurrentCheckedPosition).setIs_click("0");
        notifyItemChanged(currentCheckedPosition);
        notifyItemChanged(mCurrentCheckedPosition);
        mCurrentCheckedPosition = currentCheckedPosition;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setBroadcastClickListener(DialogBroadcastClickListener listener) {
        mListener = listener;
    }

    public void refresh(List<DefaultBroadcast> data) {
        if (data == null) {
            return;
        }
        // mData is cleared before copying, so data must be a different list object than mData.
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    static class BroadcastItemViewHolder extends RecyclerView.ViewHolder {

        ImageView ivCheckedStatus;
        TextView tvRecommend;
        TextView tvContent;

        public BroadcastItemViewHolder(View itemView) {
            super(itemView);
            ivCheckedStatus = itemView.findViewById(R.id.iv_check_status);
            tvRecommend = itemView.findViewById(R.id.tv_recommend);
            tvContent = itemView.findViewById(R.id.tv_content);
        }

        public void bindData(DefaultBroadcast item) {
            // Picks the checked or normal icon from is_click, and shows the recommend tag only
            // when is_recommend is "1".
            ivCheckedStatus.setImageResource("1".equals(item.getIs_click()) ? R.drawable.ic_item_status_checked : R.drawable.ic_item_status_normal);
            tvRecommend.setVisibility("1".equals(item.getIs_recommend()) ? View.VISIBLE : View.GONE);
            tvContent.setText(item.getContent());
        }
    }
}
