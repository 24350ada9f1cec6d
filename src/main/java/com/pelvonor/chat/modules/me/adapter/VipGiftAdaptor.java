/*
 * Shows a list of PrizeBean gifts, each with its picture, trimmed name and a count prefixed with
 * "X". addAll appends entries and announces only the new range, clear empties the list and redraws
 * everything, and getItem reads an entry by index.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class VipGiftAdaptor extends RecyclerView.Adapter<VipGiftAdaptor.Holder> {

    /**
     * Owned by the adapter; addAll copies entries into it.
     */
    private List<PrizeBean> mDatas = new ArrayList<>();
    private Context context;

    public VipGiftAdaptor(Context context) {
        this.context = context;
    }

    public void clear() {
        this.mDatas.clear();
        notifyDataSetChanged();
    }

    public PrizeBean getItem(int position) {
        return this.mDatas.get(position);
    }

    public void addAll(List<PrizeBean> data) {
        // The old size is where the new block starts. For example, with 3 items, adding 2 more
        // announces an insert at 3 with count 2.
        int oldSize = mDatas.size();
        // List.addAll returns false for an empty input, so nothing is announced in that case.
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(oldSize, data.size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (mDatas!=null&&mDatas.size()!=0){
            OtherUtils.displayImage(context,mDatas.get(position).getPic(),holder.iv_gift);
            holder.tv_gift_name.setText(mDatas.get(position).getName().trim());
            // The count is trimmed and prefixed with "X", so " 5 " is shown as "X5".
            holder.tv_gift_num.setText("X"+mDatas.get(position).getNumber().trim());
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        private TextView tv_gift_name;
        private TextView tv_gift_num;
        private ImageView iv_gift;

        public Holder(View itemView) {
            super(itemView);
            iv_gift = (ImageView) itemView.findViewById(R.id.iv_gift);
            tv_gift_name = (TextView) itemView.findViewById(R.id.tv_gift_name);
            tv_gift_num = (TextView) itemView.findViewById(R.id.tv_gift_num);
        }
    }

}
