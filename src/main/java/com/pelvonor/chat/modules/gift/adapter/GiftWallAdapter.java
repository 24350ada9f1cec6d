/*
 * Binds gift wall entries to grid cells with a picture, a name and a status. refresh swaps the
 * whole contents and redraws.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class GiftWallAdapter extends RecyclerView.Adapter<GiftWallAdapter.GiftWallItemHolder> {
    /**
     * This is the caller's list itself, so refresh clears and refills that same list object.
     */
    private List<GiftEnty> mData;
    private LayoutInflater mInflater;

    public GiftWallAdapter(Context context, List<GiftEnty> list) {
        this.mData = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public GiftWallItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftWallItemHolder(mInflater.inflate(R.layout.gift_wall_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GiftWallItemHolder holder, int position) {
        GiftEnty bean = mData.get(position);
        holder.sdvGift.setImageURI(OtherUtils.getFileUrl(bean.getGift_pic()));
        holder.tvGiftName.setText(bean.getGift_name());
        // A count of 0 shows "未获得" at 0.8 alpha, and a count of 3 shows "x3" at full alpha. Both
        // branches set alpha so a recycled cell does not keep the other state.
        if (bean.getNum() == 0) {
            holder.tvGiftStatus.setText("未获得");
            holder.tvGiftStatus.setAlpha(0.8f);
        } else {
            holder.tvGiftStatus.setText("x" + bean.getNum());
            holder.tvGiftStatus.setAlpha(1.0f);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void refresh(List<GiftEnty> list) {
        this.mData.clear();
        // A null list leaves the wall empty instead of throwing.
        if(list != null){
            this.mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    static class GiftWallItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvGift;
        TextView tvGiftName;
        TextView tvGiftStatus;

        public GiftWallItemHolder(View itemView) {
            super(itemView);
            sdvGift = (SimpleDraweeView) itemView.findViewById(R.id.sdv_gift);
            tvGiftName = (TextView) itemView.findViewById(R.id.tv_gift_name);
            tvGiftStatus = (TextView) itemView.findViewById(R.id.tv_gift_status);
        }
    }
}
