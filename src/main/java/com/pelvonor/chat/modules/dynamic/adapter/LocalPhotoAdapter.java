/*
 * Shows a grid of local photos; tapping a photo calls the registered listener, and a check icon
 * toggles selection. Selection is kept in the adapter's own list, capped at 9. Each toggle redraws
 * the row and posts a LocalPhotoSelectedChangeEvent with the new count on the default EventBus.
 * The photo list is the caller's own list, which refresh clears and refills in place.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.model.event.LocalPhotoSelectedChangeEvent;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalPhotoAdapter extends RecyclerView.Adapter<LocalPhotoAdapter.LocalPhotoViewHolder> {

    private LayoutInflater mInflater;
    private List<ImageItem> mData;
    private OnLocalPhotoClickListener mListener;
    /**
     * The adapter owns this list; setSelectedItems copies into it rather than replacing it.
     */
    private List<ImageItem> mSelectedItem;

    public void setOnLocalPhotoClickListener(OnLocalPhotoClickListener listener) {
        mListener = listener;
    }

    public LocalPhotoAdapter(Context context, List<ImageItem> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mSelectedItem = new ArrayList<>();
    }

    /**
     * A null argument leaves the current selection unchanged.
     */
    public void setSelectedItems(List<ImageItem> selecteds) {
        if(selecteds != null) {
            mSelectedItem.clear();
            mSelectedItem.addAll(selecteds);
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect the adapter's selection.
     */
    public List<ImageItem> getSelecteds() {
        return mSelectedItem;
    }

    public List<ImageItem> getData() {
        return mData;
    }

    public void refresh(List<ImageItem> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public LocalPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.local_photo_item, parent, false);
        return new LocalPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocalPhotoViewHolder holder, int position) {
        ImageItem imageItem = mData.get(position);
        Glide.with(holder.itemView).load(imageItem.path)
                .placeholder(com.torvalia.roomlibrary.R.drawable.image_default)
                .into(holder.ivPhoto);
        // Toggle: a selected item is removed. Otherwise it is added, unless 9 are already
        // selected; in that case a toast is shown, nothing changes and no event is posted.
        holder.ivCheckedStatus.setOnClickListener(v -> {
            if(mSelectedItem.contains(imageItem)) {
                mSelectedItem.remove(imageItem);
            } else {
                if(mSelectedItem.size() == 9) {
                    ToastUtils.getInstance().showToast("最多能选择9张图片");
                    return;
                }
                mSelectedItem.add(imageItem);
            }
            // Redraws this row so the check icon set below reflects the new state.
            notifyItemChanged(position);
            EventBus.getDefault().post(new LocalPhotoSelectedChangeEvent(mSelectedItem.size()));
        });
        holder.ivCheckedStatus.setImageResource(mSelectedItem.contains(imageItem) ?
                R.drawable.ic_photo_checked : R.drawable.ic_photo_check);
        // position is captured at bind time; the listener is checked at click time, so it may be
        // set later.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onLocalPhotoItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    static class LocalPhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto ;
        ImageView ivCheckedStatus ;

        public LocalPhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            ivCheckedStatus = (ImageView) itemView.findViewById(R.id.iv_checked_status);
        }
    }

    public interface OnLocalPhotoClickListener {
        void onLocalPhotoItemClick(int position);
    }
}
