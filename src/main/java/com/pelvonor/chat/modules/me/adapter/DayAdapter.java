/*
 * Lists coin log entries in a RecyclerView, each row showing a date and a signed amount. Amounts
 * are drawn in a bundled font loaded once from assets. Entries are appended through addAll or
 * wiped through clear, and only the last row shows a bottom divider line.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.Coin_log_list;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.ViewHolder> {

    private List<Coin_log_list.CoinLogBean> mDatas = new ArrayList<>();
    private int type = 1;
    private Context context;
    private View mInflate;

    /**
     * This is an inner, non-static class so it can read the adapter's typeface. The constructor
     * loads that typeface before any holder can be created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView count;
        View bottomLine;

        public ViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.time_count_tv);
            count = (TextView) view.findViewById(R.id.integral_tv);
            count.setTypeface(typeface);
            bottomLine = view.findViewById(R.id.bottomLine);
        }
    }

    private Typeface typeface;

    public DayAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        typeface = Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Appends the entries and announces only the new range. For example, holding 10 and adding 5
     * notifies (10, 5). ArrayList.addAll returns false for an empty list, so nothing is notified
     * then.
     */
    public void addAll(List<Coin_log_list.CoinLogBean> beans) {
        int startPosition = mDatas.size();
        if (mDatas.addAll(beans)) {
            notifyItemRangeInserted(startPosition, beans.size());
        }
    }

    /**
     * Empties the list and redraws all rows.
     */
    public void clear() {
        if (mDatas != null)
            mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public DayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mInflate = View.inflate(context, R.layout.item_integral, null);
        return new DayAdapter.ViewHolder(mInflate);
    }

    @Override
    public void onBindViewHolder(DayAdapter.ViewHolder holder, int position) {
        holder.time.setText(mDatas.get(position).getDate());
        // A positive amount gets a leading plus. Zero and negative amounts print unchanged, with
        // the minus sign coming from the number itself.
        if (mDatas.get(position).getMoney() > 0) {
            holder.count.setText("+" + mDatas.get(position).getMoney());
        } else {
            holder.count.setText(mDatas.get(position).getMoney() + "");
        }
        // The divider is shown only on the last row. Both cases are set because recycled holders
        // would otherwise keep an earlier row's divider state.
        if (position == getItemCount() - 1){
            holder.bottomLine.setVisibility(View.VISIBLE);
        }else {
            holder.bottomLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * An id equals its position, so an entry's id changes whenever rows before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
