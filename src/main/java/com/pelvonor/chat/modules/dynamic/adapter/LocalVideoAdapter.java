/*
 * Shows a grid of local videos, each with a thumbnail and a duration label; a tap passes the item
 * to the registered listener. The list is the caller's own, which refresh clears and refills in
 * place.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pizidea.imagepicker.GlideImgLoader;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.bean.VideoItem;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.LocalVideoViewHolder> {

    private List<ImageItem> mData;
    private LayoutInflater mInflater;
    private GlideImgLoader mImageLoader;
    private OnLocalVideoItemClickListener mListener;

    public LocalVideoAdapter(Context context,  List<ImageItem> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new GlideImgLoader();
    }

    public void setOnLocalVideoItemClickListener(OnLocalVideoItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public LocalVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocalVideoViewHolder(mInflater.inflate(R.layout.local_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LocalVideoViewHolder holder, int position) {
        ImageItem item = mData.get(position);
        mImageLoader.onPresentImage(holder.imageView, item.path, 0);
        // Every item must be a VideoItem or this cast throws. Duration is treated as milliseconds:
        // 65432 becomes 65 seconds for getTimeStr2, and zero or a negative value shows "00:00".
        long duration = ((VideoItem)item).duration;
        holder.tvDuration.setText(duration > 0 ? OtherUtils.getTimeStr2((int) (duration/1000)) : "00:00");
        // The listener is checked at click time, so it may be set after binding.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onLocalVideoItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too.
     */
    public void refresh(List<ImageItem> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    static class LocalVideoViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView tvDuration;

        public LocalVideoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
            tvDuration = itemView.findViewById(R.id.tv_duration);
        }
    }

    public interface OnLocalVideoItemClickListener {
        void onLocalVideoItemClick(ImageItem item);
    }

}
