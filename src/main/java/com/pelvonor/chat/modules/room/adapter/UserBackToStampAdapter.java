/*
 * Shows a single-choice list of pokes, each with an image, a name and a price, and highlights the
 * chosen row. A tap on a row moves the selection and redraws the list. Callers read the choice
 * back by position through `getSelected`.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.room.model.PokeList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class UserBackToStampAdapter extends RecyclerView.Adapter<UserBackToStampAdapter.ViewHolder> {
    private ArrayList<PokeList.List> mList = new ArrayList<>();
    /**
     * Position of the highlighted row, which is the first row until the user taps another.
     */
    private int selected = 0;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_chuo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        PokeList.List data = mList.get(i);
        // Each bind sets the background from the current selection, so recycled holders never keep
        // an old highlight.
        viewHolder.mClView.setBackgroundResource(selected == i ? R.drawable.select_chuo_bg : R.drawable.shape_8_f7f7f7_bg);
        // The lambda captures the bind-time position. `notifyDataSetChanged` rebinds every row, so
        // the old highlight clears and the new one shows.
        viewHolder.mClView.setOnClickListener(v -> {
            this.selected = i;
            notifyDataSetChanged();
        });
        viewHolder.mSdvItem.setImageURI(OtherUtils.getFileUrl(data.getFilename()));
        viewHolder.mTvName.setText(data.getName());
        // A price of exactly "0" shows a fixed free label and hides the coin icon. Any other
        // string is shown as it is, with the icon.
        viewHolder.mTvMoney.setText(TextUtils.equals(data.getPrice(),"0") ? "免费" : data.getPrice());
        viewHolder.mIvMoney.setVisibility(TextUtils.equals(data.getPrice(),"0") ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Replaces the poke list but leaves `selected` unchanged, so the same position stays
     * highlighted in the new data.
     */
    public void refresh(ArrayList<PokeList.List> data) {
        mList.clear();
        mList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns a position in the current list, not an item, so it must be read against the same
     * data that was shown.
     */
    public int getSelected() {
        return selected;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mClView;
        public SimpleDraweeView mSdvItem;
        public TextView mTvName;
        public TextView mTvMoney;
        public ImageView mIvMoney;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mClView = itemView.findViewById(R.id.cl_view);
            this.mSdvItem = itemView.findViewById(R.id.sdv_item);
            this.mTvName = itemView.findViewById(R.id.tv_name);
            this.mTvMoney = itemView.findViewById(R.id.tv_money);
            this.mIvMoney = itemView.findViewById(R.id.iv_money);
        }
    }
}
