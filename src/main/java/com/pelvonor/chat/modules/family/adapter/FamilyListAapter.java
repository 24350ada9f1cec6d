/*
 * Lists families, with each row showing the chief's name and today's prestige value as coloured
 * HTML text. refresh appends entries to the list passed to the constructor, or replaces them, and
 * then tells the RecyclerView what changed; the row count follows that list.
 */
package com.pelvonor.chat.modules.family.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * 用于家族数据显示
 */
public class FamilyListAapter extends RecyclerView.Adapter<FamilyListAapter.FamilyItemViewHolder> {

    /**
     * Each format takes one string argument. The font tags colour the value, and Html.fromHtml in
     * binding turns them into styled text instead of literal markup.
     */
    private static final String ZUZHANG_FORMAT = "族长：<font color='#FF538D'>%s</font>";
    private static final String WEIWANG_FORMAT = "本日威望值：<font color='#929292'>%s</font>";

    private LayoutInflater mInflater;

    /**
     *  用于展示的本地数据列表
     */
    private List<String> mData;

    public FamilyListAapter(Context context, List<String> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public FamilyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FamilyItemViewHolder(mInflater.inflate(R.layout.family_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FamilyItemViewHolder holder, int position) {
        // String.format inserts the value before the HTML is parsed, so characters such as < or &
        // in a value would be read as markup as well.
        holder.tvZuZhang.setText(Html.fromHtml(String.format(ZUZHANG_FORMAT, "张三")));
        holder.tvWeiWang.setText(Html.fromHtml(String.format(WEIWANG_FORMAT, "52641")));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public String getItem(int position) {
        return mData.get(position);
    }

    /**
     * A null batch is ignored. With isRefresh the list is cleared first, so start becomes 0 and
     * the whole view redraws; otherwise only the appended range is announced.
     */
    public void refresh(boolean isRefresh, List<String> newItems) {
        if (newItems == null) {
            return;
        }
        if (isRefresh) {
            mData.clear();
        }

        int start = mData.size();
        mData.addAll(newItems);

        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newItems.size());
        }
    }

    /**
     * Looks up the avatar, name, chief, prestige and description views once for each inflated row.
     */
    static class FamilyItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvFamily;
        TextView tvFamilyName;
        TextView tvZuZhang;
        TextView tvWeiWang;
        TextView tvDesc;

        public FamilyItemViewHolder( View itemView) {
            super(itemView);
            sdvFamily = (SimpleDraweeView)itemView.findViewById(R.id.sdv_family_avatar);
            tvFamilyName = (TextView)itemView.findViewById(R.id.tv_family_name);
            tvZuZhang = (TextView)itemView.findViewById(R.id.tv_zuzhang);
            tvWeiWang = (TextView)itemView.findViewById(R.id.tv_weiwang);
            tvDesc = (TextView)itemView.findViewById(R.id.tv_family_desc);
        }
    }
}
