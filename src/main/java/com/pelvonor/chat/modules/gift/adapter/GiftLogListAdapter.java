/*
 * Lists gift records in a RecyclerView, appending pages with addAll and emptying with clear. The
 * gender extra from the hosting GiftLogListActivity's intent picks which party each row shows.
 * With gender 2 a row shows user_nickname and user_avatar; any other value shows to_nickname and
 * to_user_avatar. Each row also shows the gift name, icon, price, a time built from created_at,
 * and a VIP badge when a nonzero level is present.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.modules.gift.GiftLogListActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftLogListAdapter extends RecyclerView.Adapter<GiftLogListAdapter.ViewHolder>{

    private Context context;

    private List<GiftLogList.GiftLogListBean> data;

    private int gender;

    public GiftLogListAdapter(Context context) {
        this.data = new ArrayList<>();
        this.context = context;
        // The context must be a GiftLogListActivity, or this cast throws. A missing gender extra
        // reads as 0, which selects the to_* fields.
        Intent intent = ((GiftLogListActivity)context).getIntent();
        gender = intent.getIntExtra("gender", 0);
    }

    public void addAll(List<GiftLogList.GiftLogListBean> data){
        int oldSize = this.data.size();
        // The view is notified only when the list actually grew. The range starts at the old size,
        // so with 20 rows already present, 10 new ones are inserted at positions 20 to 29.
        if(this.data.addAll(data)){
            notifyItemRangeInserted(oldSize, data.size());
        }
    }

    public void clear(){
        // The null check never fails here, because the constructor always assigns a list.
        if(this.data != null){
            this.data.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_receive_gift, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftLogList.GiftLogListBean bean = data.get(position);
        holder.tv_gift_name.setText(bean.getName());
        holder.tv_gift_price.setText("价格：" + bean.getPrice() + "金币");
        // created_at is parsed as seconds and turned into milliseconds, so 60 becomes 60000. A
        // non-numeric value makes Long.valueOf throw.
        holder.tv_receive_date.setText(OtherUtils.dateToDateHour(new Date(Long.valueOf(bean.getCreated_at()) * 1000)));
        holder.tv_giver_name.setText((gender == 2) ? bean.getUser_nickname() : bean.getTo_nickname());
        holder.iv_gift_icon.setImageURI(OtherUtils.getFileUrl(bean.getFilename()));
        holder.civ_giver_avatar.setImageURI(OtherUtils.getFileUrl((gender == 2) ? bean.getUser_avatar() : bean.getTo_user_avatar()));
        // The badge is hidden whenever the level is absent or "0", so a recycled holder never
        // keeps a badge from an earlier row.
        if (bean.getVip_data() != null && bean.getVip_data().getLevel() != null && !"0".equalsIgnoreCase(bean.getVip_data().getLevel())) {
            holder.iv_vip_level.setImageResource(ImageRes.getVipLevel(bean.getVip_data().getLevel()));
            holder.iv_vip_level.setVisibility(View.VISIBLE);
        } else {
            holder.iv_vip_level.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_gift_icon;
        TextView tv_gift_name;
        TextView tv_gift_price;
        TextView tv_receive_date;
        SimpleDraweeView civ_giver_avatar;
        TextView tv_giver_name;
        ImageView iv_vip_level;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_gift_icon = (SimpleDraweeView) itemView.findViewById(R.id.iv_gift_icon);
            tv_gift_name = (TextView) itemView.findViewById(R.id.tv_gift_name);
            tv_gift_price = (TextView) itemView.findViewById(R.id.tv_gift_price);
            tv_receive_date = (TextView) itemView.findViewById(R.id.tv_receive_date);
            civ_giver_avatar = (SimpleDraweeView) itemView.findViewById(R.id.civ_giver_avatar);
            tv_giver_name = (TextView) itemView.findViewById(R.id.tv_giver_name);
            iv_vip_level = (ImageView) itemView.findViewById(R.id.iv_vip_level);
        }
    }
}
