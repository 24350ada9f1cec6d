/*
 * ArrayAdapter over the gifts inside one pack. Rows use whatever layout id was passed in, so the
 * same adapter works with any layout that has the expected ids. Each field is set only when its
 * view exists in that layout.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * The contents of a gift pack shown before it is opened: each gift's picture, name and count.
 */
public class BagGiftItemAdapter extends ArrayAdapter<BagItemList.BagItem.Item.GiftBagItem> {
    /**
     * The layout inflated for new rows; the same id is also handed to ArrayAdapter.
     */
    private final int resource;

    public BagGiftItemAdapter(Context context, int resource, List<BagItemList.BagItem.Item.GiftBagItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in place; a new one is inflated only when convertView is null.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        BagItemList.BagItem.Item.GiftBagItem item = getItem(position);
        SimpleDraweeView image = view.findViewById(R.id.iv_gift);
        TextView name = view.findViewById(R.id.tv_gift_name);
        TextView number = view.findViewById(R.id.tv_gift_number);
        // If there is no item at the position, the view is returned without binding.
        if (item != null) {
            if (image != null) image.setImageURI(OtherUtils.getFileUrl(item.getFilename()));
            if (name != null) name.setText(item.getName());
            // Written as "x" plus the count, for example "x5".
            if (number != null) number.setText("x" + item.getNumber());
        }
        return view;
    }
}
