/*
 * Lists users as avatar tiles and forwards taps and long presses to an OnRecyclerViewListener with
 * the item's position. For the signed-in user, the avatar stored in PreferenceManager replaces the
 * one in the data. The image is reloaded only when the view's image_id tag does not already match
 * that URL.
 */
package com.pelvonor.chat.modules.speeddating.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.speeddating.model.HomeUserListBean;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class DatingHomeUserListAdapter extends RecyclerView.Adapter {
    private static final String TAG = DatingHomeUserListAdapter.class.getSimpleName();
    private List<HomeUserListBean.DataBean> list;
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public DatingHomeUserListAdapter(Context context, List<HomeUserListBean.DataBean> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Same append pattern as the card list: the inserted range starts at the old size, and nothing
     * is announced when the input is empty.
     */
    public void addAll(List<HomeUserListBean.DataBean> list) {
        int lastIndex = this.list.size();
        if (this.list.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PersonViewHolder(LayoutInflater.from(context).inflate(R.layout.room_audience_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PersonViewHolder personViewHolder = (PersonViewHolder) holder;
        // Saved on the holder so the click handlers report the position from the last bind.
        personViewHolder.position = position;
        HomeUserListBean.DataBean dataBean = list.get(position);
        String headImageUrl = dataBean.getAvatar();
        // Compares the item id with the current user id as text, ignoring case; getId must not be
        // null here.
        if (dataBean.getId().equalsIgnoreCase(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            headImageUrl = PreferenceManager.getInstance().getUserAvatar();
        }
        // Skips setImageURI when the tag already holds the same URL, ignoring case, so a rebind
        // does not restart the image load. A missing tag always triggers a load.
        if (personViewHolder.headImageView.getTag(com.torvalia.roomlibrary.R.id.image_id) == null
                || !((String) personViewHolder.headImageView.getTag(com.torvalia.roomlibrary.R.id.image_id)).equalsIgnoreCase(headImageUrl)) {
            personViewHolder.headImageView.setImageURI(OtherUtils.getFileUrl(headImageUrl));
        }

        // Items without vip_data skip the VIP level step.
        if (dataBean.getVip_data() != null) {
            showVipLevel(personViewHolder.iv_vip_level, dataBean.getVip_data().getLevel());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public int position;
        public View rootView;
        public SimpleDraweeView headImageView;
        public ImageView iv_vip_level;

        public PersonViewHolder(View itemView) {
            super(itemView);
            headImageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView_header);
            iv_vip_level = (ImageView) itemView.findViewById(R.id.iv_vip_level);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns the listener's answer, so the listener decides whether the long press is
            // consumed. With no listener it returns false and the press is not consumed.
            if (onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick(position);
            }
            return false;
        }
    }

    private void showVipLevel(ImageView iv_vip_level, String vipLevel) {
    }

    /**
     * Callbacks receive the position saved at bind time.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
