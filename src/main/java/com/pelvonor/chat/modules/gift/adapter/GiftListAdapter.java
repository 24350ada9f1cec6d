/*
 * Feeds an AdapterView with gift cells: image, name and price followed by "金币". setData installs
 * the server list as the visible data and keeps a separate copy. resetData rebuilds the visible
 * list from that copy, either in full or filtered to one price band, and then notifies the view.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter {

    private List<GiftList.GiftItem> data = new ArrayList<GiftList.GiftItem>();
    private List<GiftList.GiftItem> oldGiftItemList = new ArrayList<GiftList.GiftItem>();
    private Activity activity;

    public GiftListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(GiftList giftList) {
        this.data = new ArrayList<GiftList.GiftItem>();
        if (giftList != null) {
            // data now refers to the same list the GiftList holds, so a later resetData that
            // clears data also empties that list. setData itself does not notify the view.
            this.data = giftList.getGift_list();
            // This copy is the source that every resetData filters from. With a null giftList, the
            // copy from the previous call is kept while data becomes empty.
            this.oldGiftItemList.clear();
            this.oldGiftItemList.addAll(giftList.getGift_list());
        }
    }

    /**
     * position 0 restores all items, 1 keeps prices below 10000, 2 keeps prices from 10000 to
     * 100000 inclusive, and 3 keeps prices above 100000. Any other value leaves the list empty.
     * For example, a price of 10000 lands in band 2, not band 1.
     */
    public void resetData(int position) {
        data.clear();
        if (position == 0) {
            this.data.addAll(oldGiftItemList);
            notifyDataSetChanged();
        } else {
            List<GiftList.GiftItem> searchGiftModelList = new ArrayList<>();
            for (GiftList.GiftItem giftItem : oldGiftItemList) {
                if (position == 1 && giftItem.getPrice() < 10000) {
                    searchGiftModelList.add(giftItem);
                    continue;
                }
                if (position == 2 && giftItem.getPrice() >= 10000 && giftItem.getPrice() <= 100000) {
                    searchGiftModelList.add(giftItem);
                    continue;
                }
                if (position == 3 && giftItem.getPrice() > 100000) {
                    searchGiftModelList.add(giftItem);
                    continue;
                }
            }
            this.data.addAll(searchGiftModelList);
            searchGiftModelList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null or empty list gives a count of 0.
        if (data != null && data.size() > 0) {
            return data.size();
        }
        return 0;
    }

    @Override
    public GiftList.GiftItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // 优化listview,设置缓存
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.gift_list_item, null);
            holder = new ViewHolder(convertView);
        } else {
            // A recycled row already carries its holder, because the ViewHolder constructor tagged
            // the view with it.
            holder = (ViewHolder) convertView.getTag();
        }
        com.pelvonor.chat.utils.OtherUtils.displayImage(activity, getItem(position).getFilename(), holder.img);
        holder.name.setText(getItem(position).getName());
        holder.price.setText(getItem(position).getPrice() + "金币");
        return convertView;
    }

    private class ViewHolder {

        ImageView img;
        TextView name;
        TextView price;

        public ViewHolder(View view) {
            img = (ImageView) view.findViewById(R.id.giftImg);
            name = (TextView) view.findViewById(R.id.giftName);
            price = (TextView) view.findViewById(R.id.giftPrice);
            view.setTag(this);
        }
    }
}
