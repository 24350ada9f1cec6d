/*
 * Shows a dialog's list of performance skills, each row with its gift name, image, formatted price
 * and count, and a send button. The owning AnchorPerformanceDialog is held so that a send tap is
 * passed back to it through sendGift with the row's gift and skill ids. The caller fills the rows
 * with addAll, empties them with clear and removes one with deleteItem. All three change mDatas
 * first and then notify RecyclerView.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.chat.modules.room.widgets.AnchorPerformanceDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are read straight from mDatas by adapter position, so the list and the notify calls must
 * stay in step.
 */
public class AnchorPerformanceAdapter extends RecyclerView.Adapter<AnchorPerformanceAdapter.ViewHolder> {

    /**
     * Starts empty rather than null, so getItemCount is 0 before the first addAll.
     */
    private List<SkillList.SkillListBean> mDatas=new ArrayList<>();
    private Context mContext;
    /**
     * May be null, in which case send taps do nothing.
     */
    private AnchorPerformanceDialog mDialog;

    public AnchorPerformanceAdapter(AnchorPerformanceDialog dialog,Context mContext) {
        this.mContext = mContext;
        mDialog=dialog;
    }

    /**
     * Appends and notifies only the new range. For example, 4 rows plus 3 more gives
     * notifyItemRangeInserted(4, 3). An empty input makes List.addAll return false, so no notify
     * is sent.
     */
    public void addAll(List<SkillList.SkillListBean> datas){
        Integer start=mDatas.size();
        if (mDatas.addAll(datas)){
            notifyItemRangeInserted(start,datas.size());
        }
    }
    public void clear(){
        mDatas.clear();
        notifyDataSetChanged();
    }
    @Override
    public AnchorPerformanceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_anchor_performance, parent, false));
    }

    @Override
    public void onBindViewHolder(AnchorPerformanceAdapter.ViewHolder holder, final int position) {
        holder.mPerformanceName.setText(mDatas.get(position).getContent());
        holder.mGiftName.setText(mDatas.get(position).getGift_name());
        // The stored gift filename is turned into a full URL by OtherUtils.getFileUrl before
        // Fresco loads it.
        holder.mGiftImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getGift_filename()));
        // The price is formatted by OtherUtils.format3Num and then put into the
        // setting_performance_price string template.
        holder.mPrice.setText(String.format(mContext.getResources().getString(R.string.setting_performance_price), OtherUtils.format3Num(mDatas.get(position).getGift_price())));
        holder.mGiftCount.setText(mDatas.get(position).getCount());
        holder.mSend.setOnClickListener(new View.OnClickListener() {//赠送礼物
            @Override
            public void onClick(View v) {
                if (mDialog!=null) {
                    mDialog.sendGift(mDatas.get(position).getGift_id(), mDatas.get(position).getSkill_id());
                }
            }
        });
    }
    /**
     * Removes the row only when the index is below the size. The whole list is refreshed with
     * notifyDataSetChanged in every case.
     */
    public void deleteItem(int positon){
        if (mDatas.size()>positon){
            mDatas.remove(positon);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mPerformanceName;
        private TextView mSend;
        private TextView mGiftName;
        private SimpleDraweeView mGiftImage;
        private TextView mPrice;
        private TextView mGiftCount;

        public ViewHolder(View itemView) {
            super(itemView);
            mPerformanceName = (TextView) itemView.findViewById(R.id.item_name);
            mSend = (TextView) itemView.findViewById(R.id.item_send);
            mGiftName = (TextView) itemView.findViewById(R.id.item_gift_name);
            mGiftImage = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_image);
            mPrice = (TextView) itemView.findViewById(R.id.item_gift_price);
            mGiftCount = (TextView) itemView.findViewById(R.id.gift_count);

        }
    }
}
