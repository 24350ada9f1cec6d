/*
 * Shows a table in a RecyclerView where each row is a List<String> with at least three cells.
 * Position 0 always uses the header layout and binds its cells as plain text. Every later position
 * uses the item layout, parses its second and third cells as HTML, and grays the second cell when
 * it equals "无". refresh either replaces or appends rows in the same list the caller passed in.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovia.huadeng.R;

import java.util.List;

public class VipInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private LayoutInflater mInflater;
    private List<List<String>> mData;

    public VipInfoAdapter(Context context, List<List<String>> mData) {
        this.mInflater = LayoutInflater.from(context);
        this.mData=mData;

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==TYPE_HEADER){
            // Both layouts must contain tv_vip_1 to tv_vip_3, since both holders look up the same
            // three ids.
            return new InfoHeaderViewHolder(mInflater.inflate(R.layout.vipinfo_header,parent,false));
        }else {
            return new InfoViewHolder(mInflater.inflate(R.layout.vipinfo_item,parent,false));

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof InfoHeaderViewHolder){
              setupheader((InfoHeaderViewHolder) holder,position);
        }else if(holder instanceof InfoViewHolder){
            setupInfo((InfoViewHolder)holder,position);

        }
    }

    private void setupInfo(InfoViewHolder holder, int position) {
    // Reads indexes 0 to 2, so a row with fewer than three cells throws IndexOutOfBoundsException.
    List <String>data=mData.get(position);
    holder.tv1.setText(data.get(0));
    holder.tv3.setText(Html.fromHtml(data.get(2)));
            // Resets the color to black on every bind, so a recycled view that last showed "无" in
            // gray does not stay gray.
            int colorId=R.color.common_black;
    // The raw cell is compared before HTML parsing, so the cell must be exactly "无", with no
    // markup, to be grayed.
    if("无".equals(data.get(1))){
        colorId=R.color.common_light_gray;
    }
    holder.tv2.setTextColor(ContextCompat.getColor(holder.tv2.getContext(),colorId));

    holder.tv2.setText(Html.fromHtml(data.get(1)));
    }

    private void setupheader(InfoHeaderViewHolder holder, int position) {
        List <String>data=mData.get(position);
        holder.tv1.setText(data.get(0));
        holder.tv2.setText(data.get(1));
        holder.tv3.setText(data.get(2));
    }



    /**
     * When isRefresh is true the rows are replaced, and when false they are appended. Either way
     * mData's first entry remains the header row.
     */
    public void refresh(boolean isRefresh,List<List<String>> data) {
        if (isRefresh)
            mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first entry is treated as a header, and every other position is an item.
        if(position==0) {
            return TYPE_HEADER;
        }else{
            return TYPE_ITEM;
        }
    }

    static class InfoHeaderViewHolder extends RecyclerView.ViewHolder
    {
          TextView  tv1,tv2,tv3;
        public InfoHeaderViewHolder(View itemView) {
            super(itemView);
            tv1=itemView. findViewById(R.id.tv_vip_1);
            tv2=itemView. findViewById(R.id.tv_vip_2);
            tv3=itemView. findViewById(R.id.tv_vip_3);


        }
    }

    static class InfoViewHolder extends RecyclerView.ViewHolder
    {
        TextView  tv1,tv2,tv3;
        public InfoViewHolder(View itemView) {
            super(itemView);
            tv1=itemView. findViewById(R.id.tv_vip_1);
            tv2=itemView. findViewById(R.id.tv_vip_2);
            tv3=itemView. findViewById(R.id.tv_vip_3);


        }
    }

}
