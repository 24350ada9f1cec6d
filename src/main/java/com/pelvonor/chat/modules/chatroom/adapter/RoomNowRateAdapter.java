/*
 * Shows a list of level rows, each with a LevelView set from the model's numeric code, a rate text
 * and a number text. The adapter owns its backing list. addAll swaps that list's whole contents
 * and redraws every row, and the item count always follows the list.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.LevelModel;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomNowRateAdapter extends RecyclerView.Adapter<RoomNowRateAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 and nothing is drawn until addAll is first called.
     */
    private List<LevelModel> mDatas = new ArrayList<>();

    public RoomNowRateAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_now_rate, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Replaces rather than appends: the old rows are cleared, the new ones copied in, then every
     * row is rebound. A null argument makes ArrayList.addAll throw.
     */
    public void addAll(List<LevelModel> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LevelModel levelModel = mDatas.get(position);
        String code = levelModel.getCode();
        // The code must be a decimal integer string; for example "3" sets level 3. A null or
        // non-numeric code throws NumberFormatException while the row is bound.
        int lv = Integer.valueOf(code);
        holder.mLevelView.setLiveLevel(lv);
        holder.mPercent.setText(levelModel.getRate_text());
        holder.mMoney.setText(levelModel.getNumber());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LevelView mLevelView;
        private TextView mPercent, mMoney;
        public ViewHolder(View itemView) {
            super(itemView);
            mLevelView = itemView.findViewById(R.id.room_now_rate_level);
            mPercent = itemView.findViewById(R.id.room_now_rate_percent);
            mMoney = itemView.findViewById(R.id.room_now_rate_money);
        }
    }
}
