/*
 * Shows a list of reward items, each as an image loaded from a file URL with its name below. The
 * list is replaced as a whole through `refreshData`.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.room.model.WatchInfo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class RoomWatchAwardAdapter extends RecyclerView.Adapter<RoomWatchAwardAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<WatchInfo.Item> mData = new ArrayList<>();

    public RoomWatchAwardAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_watch_award, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        WatchInfo.Item item = mData.get(i);
        // A null entry is skipped, so a recycled holder keeps its previous image and name for that
        // position.
        if (null != item) {
            viewHolder.mSdvBox.setImageURI(OtherUtils.getFileUrl(item.getPic()));
            viewHolder.mTvName.setText(item.getName());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the whole list rather than appending. The caller's list is copied into the
     * adapter's own list, so later changes to the caller's list are not seen.
     */
    public void refreshData(ArrayList<WatchInfo.Item> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mSdvBox;
        public TextView mTvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mSdvBox = itemView.findViewById(R.id.sdv_box);
            this.mTvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
