/*
 * Displays a new-user gift bag page as one RecyclerView list whose rows are header, intro or gift
 * box items, chosen by each model's type value. getItemViewType reads that type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills intro and box rows
 * from the same model. Header rows are inflated but given no data. The list passed to the
 * constructor is kept and later rewritten in place by refresh.
 */
package com.pelvonor.chat.modules.newuser.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.newuser.model.GiftBagModel;
import com.pelvonor.chat.modules.newuser.view.GiftBagView;
import com.quavovia.huadeng.R;

import java.util.List;

public class NewUserGiftBagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes that GiftBagModel.getType() is expected to return; a value of 3 gives a gift
     * box row.
     */
    public static final int TYPE_BOX = 3;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_INTRO = 2;
    /**
     * This is the caller's list itself, so refresh clears and refills that same object.
     */
    private List<GiftBagModel> mData;
    private LayoutInflater mInflater;

    public NewUserGiftBagAdapter(Context context, List<GiftBagModel> list) {
        mInflater=LayoutInflater.from(context);
        mData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderItemHolder(mInflater.inflate(R.layout.nu_giftbag_header_item, parent, false));
            case TYPE_INTRO:
                return new IntroItemHolder(mInflater.inflate(R.layout.nu_giftbag_intro_item, parent, false));
            case TYPE_BOX:
                return new GiftBagItemHolder(mInflater.inflate(R.layout.nu_giftbag_box_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The model is read before the holder check, so header rows still look up their item even
        // though nothing is bound to them.
        GiftBagModel model = mData.get(position);
        if (holder instanceof IntroItemHolder) {
            setupIntroItemHolder(((IntroItemHolder)holder), model, position);
        } else if (holder instanceof GiftBagItemHolder) {
            setupGiftBagItemHolder(((GiftBagItemHolder)holder), model, position);
        }
    }

    private void setupGiftBagItemHolder(GiftBagItemHolder holder, GiftBagModel model, int position) {
        holder.bagView.bindData(model);
    }

    private void setupIntroItemHolder(IntroItemHolder holder, GiftBagModel model, int position) {
        // The rule text is parsed as HTML, so markup in it is shown as styled text rather than as
        // raw tags.
        holder.tvIntro.setText(Html.fromHtml(model.getRule()));
    }

    /**
     * Replaces the whole contents and redraws every row, with no per-item change events.
     */
    public void refresh(List<GiftBagModel> mData) {
        this.mData.clear();
        this.mData.addAll(mData);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    static class HeaderItemHolder extends RecyclerView.ViewHolder {

        public HeaderItemHolder(View itemView) {
            super(itemView);
        }

    }

    static class IntroItemHolder extends RecyclerView.ViewHolder {
        TextView tvIntro;
        public IntroItemHolder(View itemView) {
            super(itemView);
            tvIntro=(TextView)itemView.findViewById(R.id.nu_giftbag_intro);
        }

    }

    static class GiftBagItemHolder extends RecyclerView.ViewHolder {
        GiftBagView bagView;
        public GiftBagItemHolder(View itemView) {
            super(itemView);
            // The whole inflated box layout is the GiftBagView, so the cast needs that layout's
            // root to be a GiftBagView.
            bagView = (GiftBagView) itemView;
        }

    }


}
