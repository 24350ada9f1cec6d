/*
 * Shows a single-choice list of VideoPrice options, each with its price text and a checked or
 * unchecked icon taken from its is_select flag. mCurrentSelectedPosition tracks the chosen row.
 * Binding a row whose flag is 1 moves the index to that row, and a tap moves the flag from the old
 * row to the tapped one and redraws both. getSelectedItem returns the entry at that index. The
 * list given to the constructor is kept, and taps and refresh change it in place.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.VideoPrice;
import com.quavovia.huadeng.R;

import java.util.List;

public class VideoPriceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VideoPrice> mData;
    private LayoutInflater mInflater;
    /**
     * Starts at 0 and refresh resets it to 0, so getSelectedItem returns the first entry until a
     * row with is_select 1 is bound or tapped.
     */
    private int mCurrentSelectedPosition = 0;
    private TagItemClickListener mListener;

    public VideoPriceAdapter(Context context, List<VideoPrice> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    public void setPriceItemClickListener(TagItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoPriceViewHolder(mInflater.inflate(R.layout.user_tag_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        VideoPriceViewHolder viewHolder = (VideoPriceViewHolder) holder;
        VideoPrice item = mData.get(position);
        viewHolder.tvName.setText(item.getPrice_detail());

        if (item.getIs_select() == 1) {
            // The selection is picked up during binding, so it only reflects rows that have
            // already been drawn.
            mCurrentSelectedPosition = position;
        }
        viewHolder.ivCheckStatus.setImageResource(item.getIs_select() == 0 ? R.drawable.ic_userinfo_default : R.drawable.ic_userinfo_checked);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                onItemClick(position);
            }
        });
    }

    private void onItemClick(int position) {
        // Tapping the row that is already selected changes nothing.
        if (mCurrentSelectedPosition == position) return;

        // For example, with row 0 selected and row 2 tapped, row 2 gets 1, row 0 gets 0, both rows
        // are redrawn, and the index becomes 2.
        mData.get(position).setIs_select(1);
        mData.get(mCurrentSelectedPosition).setIs_select(0);

        notifyItemChanged(position);
        notifyItemChanged(mCurrentSelectedPosition);

        mCurrentSelectedPosition = position;
    }

    public void refresh(List<VideoPrice> data) {
        // The index is reset before the new rows are bound, and binding then moves it to any row
        // whose flag is 1.
        mCurrentSelectedPosition = 0;
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public List<VideoPrice> getData() {
        return mData;
    }

    public VideoPrice getSelectedItem() {
        // Throws when the list is empty, because index 0 does not exist.
        return mData.get(mCurrentSelectedPosition);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    static class VideoPriceViewHolder extends RecyclerView.ViewHolder {

        ImageView ivCheckStatus;
        TextView tvName;

        public VideoPriceViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCheckStatus = itemView.findViewById(R.id.iv_checked_status);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface TagItemClickListener {
        void onTagItemClick(int position);
    }


}
