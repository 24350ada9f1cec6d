/*
 * One adapter per page over a list shared by all pages. Each adapter covers the slice that begins
 * at start and holds at most BagFragment.GIFT_PER_PAGE items. BagFragment keeps the selection as
 * an absolute index into that list, so every page compares it with start + position to decide
 * whether to show the marker.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * One page (up to 8) of the bag: each item's picture, name and how many are left. The selected
 * item is BagFragment's.
 */
public class BagGiftAdapter extends RecyclerView.Adapter<BagGiftAdapter.ViewHolder> {
    private final BagFragment fragment;
    private final Context context;
    private final List<BagItemList.BagItem> items;
    /**
     * Offset of this page's first entry in items; each row position is added to it.
     */
    private final int start;

    public BagGiftAdapter(BagFragment fragment, Context context, List<BagItemList.BagItem> items, int start) {
        this.fragment = fragment;
        this.context = context;
        this.items = items;
        this.start = start;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_gift_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: with start 16 and position 2 the row draws items[18], and shows the marker only
        // if getDefaultSelected() returns 18.
        int index = start + position;
        BagItemList.BagItem bag = items.get(index);
        // When the entry has no Item, only the count and the marker are set for this row.
        if (bag.getItem() != null) {
            holder.image.setImageURI(OtherUtils.getFileUrl(bag.getItem().getFilename()));
            holder.name.setText(bag.getItem().getName());
        }
        // The count is written as "x" plus the number left, for example "x3".
        holder.count.setText("x" + bag.getNumber());
        holder.selected.setVisibility(fragment.getDefaultSelected() == index ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // The row count is whatever remains after start, capped at the page size and never below
        // 0. A start at or beyond the end of the list gives an empty page instead of a negative
        // count.
        return Math.max(0, Math.min(items.size() - start, BagFragment.GIFT_PER_PAGE));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final TextView name;
        final TextView count;
        final View selected;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_imge);
            name = itemView.findViewById(R.id.item_name);
            // The layout's price field is reused here to show the count.
            count = itemView.findViewById(R.id.item_price);
            selected = itemView.findViewById(R.id.item_selected);
        }
    }
}
