/*
 * Lists gifts in an AdapterView, each item showing a gift's image, name and price from a list of
 * GiftSendList.GiftItem held by reference. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag. updateGiftListData swaps the list without notifying, so the caller has to
 * call notifyDataSetChanged afterwards.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.model.GiftSendList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class EditInformationGiftAdapter extends BaseAdapter {
    private Context mContext;
    private List<GiftSendList.GiftItem> giftList;

    public EditInformationGiftAdapter(Context context, List<GiftSendList.GiftItem> list) {
        mContext = context;
        giftList = list;
    }
    @Override
    public int getCount() {
        return giftList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer rather than the gift object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        private ImageView giftImage;
        private TextView giftName;
        private TextView giftPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when no recycled view is offered; otherwise it reuses the holder in the
        // view's tag, which every view returned here carries.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_edit_information_gift, null);
            viewHolder = new ViewHolder();
            viewHolder.giftImage = convertView.findViewById(R.id.edit_information_gift_picture);
            viewHolder.giftName = convertView.findViewById(R.id.edit_information_gift_name);
            viewHolder.giftPrice = convertView.findViewById(R.id.edit_information_gift_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Image, name and price are rebound on each call because a reused view may have shown
        // another gift.
        OtherUtils.displayImage(mContext, giftList.get(position).getFilename(), viewHolder.giftImage, R.drawable.liwuquesheng);
        viewHolder.giftName.setText(giftList.get(position).getName());
        // Concatenating with "" turns the price into text; an int passed straight to setText would
        // be taken as a string resource id.
        viewHolder.giftPrice.setText("" + giftList.get(position).getPrice());
        return convertView;
    }

    /**
     * Replaces only the list reference.
     */
    public void updateGiftListData(List<GiftSendList.GiftItem> list) {
        giftList = list;
    }
}
