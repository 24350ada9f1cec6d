/*
 * Lists moment tags as text items and reports a tapped tag to an optional listener.
 */
package com.pelvonor.chat.modules.moment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.moment.model.MomentTag;
import com.quavovia.huadeng.R;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    /**
     * The caller's list is used directly, so refresh() clears and refills it.
     */
    private List<MomentTag> mData;
    private LayoutInflater mInflater;
    private OnTagItemClickListener mListener;

    public void setOnTagItemClickListener(OnTagItemClickListener listener) {
        this.mListener = listener;
    }

    public TagAdapter(Context context, List<MomentTag> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagViewHolder(mInflater.inflate(R.layout.moment_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        MomentTag tag = mData.get(position);
        holder.tv.setText(tag.getName());
        // The listener is read at click time, so one set after binding still receives clicks.
        holder.tv.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTagClick(tag);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Null data leaves the list empty rather than failing, and any data always redraws every row.
     */
    public void refresh(List<MomentTag> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            // The view id comes from the roomlibrary module's R class.
            tv = itemView.findViewById(com.torvalia.roomlibrary.R.id.tv_tag);
        }
    }

    public interface OnTagItemClickListener {
        void onTagClick(MomentTag tag);
    }
}
