/*
 * Renders a list of gifts, each row showing a picture, the gift name and an "x"-prefixed count,
 * with a divider under every row except the last. The list passed to the constructor is kept by
 * reference and read directly, so the caller must notify the adapter of any changes. Row taps call
 * the UserHomePageAdapter.OnItemClickListener's onGifClick without any position or gift.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GiftEnty> mData;

    private LayoutInflater mInflater;

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private UserHomePageAdapter.OnItemClickListener mListener;

    public void setOnGiftClickListener(UserHomePageAdapter.OnItemClickListener listener) {
        this.mListener = listener;
    }

    public GiftAdapter(Context context, List<GiftEnty> data) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.gitf_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        GiftEnty giftEnty = mData.get(position);
        // The stored gift_pic value is turned into a full URL by OtherUtils.getFileUrl before
        // Fresco loads it.
        String filePath = OtherUtils.getFileUrl(giftEnty.getGift_pic());
        h.sdv.setImageURI(filePath);
        h.tvGiftName.setText(giftEnty.getGift_name());
        // For example, a num of 3 shows "x3".
        String number = "x" + giftEnty.getNum();
        h.tvNumber.setText(number);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGifClick();
                }
            }
        });

        // The divider is hidden only on the final row; with 4 gifts, positions 0 to 2 show it and
        // position 3 hides it. It is set on every bind because holders are recycled.
        h.viewLine.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdv;
        TextView tvGiftName;
        TextView tvNumber;

        View viewLine;

        public ViewHolder(View v) {
            super(v);
            sdv = (SimpleDraweeView) v.findViewById(R.id.sdv);
            tvGiftName = v.findViewById(R.id.tv_gift_name);
            tvNumber = v.findViewById(R.id.tv_number);
            viewLine = v.findViewById(R.id.view_line);
        }
    }
}
