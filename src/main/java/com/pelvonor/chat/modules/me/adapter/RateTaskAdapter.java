/*
 * Shows a list of tasks, each row holding a title, a grey description line and a rate on the
 * right. Rows are built in code rather than inflated from a layout, and the ViewHolder keeps the
 * three text views handed to it. addAll replaces the whole list and redraws.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.RateToday;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks that raise the anchor's income rate: title, description, the rate it adds and the
 * progress text.
 */
public class RateTaskAdapter extends RecyclerView.Adapter<RateTaskAdapter.ViewHolder> {
    private final Context mContext;
    private final List<RateToday.Task> mDatas = new ArrayList<>();

    public RateTaskAdapter(Context context) {
        this.mContext = context;
    }

    public void addAll(List<RateToday.Task> data) {
        // The list is cleared first so that a new load replaces the old tasks. A null list leaves
        // the adapter empty.
        mDatas.clear();
        if (data != null) mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The same padding value goes on all four sides of the row.
        int pad = OtherUtils.dpToPx(14);
        row.setPadding(pad, pad, pad, pad);
        // RecyclerView needs its own LayoutParams on the item view: full width, with the height
        // taken from the content.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mContext);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(15);
        TextView intro = new TextView(mContext);
        intro.setTextColor(Color.parseColor("#999999"));
        intro.setTextSize(12);
        texts.addView(title);
        texts.addView(intro);
        // A width of 0 with weight 1 makes the text column take all the width the rate text does
        // not use, which pushes the rate to the right end of the row.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView rate = new TextView(mContext);
        rate.setTextColor(Color.parseColor("#FF4D80"));
        rate.setTextSize(14);
        row.addView(rate);
        return new ViewHolder(row, title, intro, rate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RateToday.Task task = mDatas.get(position);
        holder.title.setText(task.getTitle());
        // When there is progress text, it follows the description after two spaces; for example,
        // "Stream 2 hours" and "1/2" give "Stream 2 hours  1/2".
        holder.intro.setText(task.getPercent_text() == null ? task.getIntro() : task.getIntro() + "  " + task.getPercent_text());
        holder.rate.setText(task.getRate());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView intro;
        final TextView rate;

        ViewHolder(LinearLayout itemView, TextView title, TextView intro, TextView rate) {
            super(itemView);
            this.title = title;
            this.intro = intro;
            this.rate = rate;
        }
    }
}
