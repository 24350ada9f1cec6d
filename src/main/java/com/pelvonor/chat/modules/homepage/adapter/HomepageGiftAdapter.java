/*
 * Feeds a list-style view with gift log entries, one image per row. Each image is loaded from the
 * URL that OtherUtils.getFileUrl builds from the entry's filename. setData swaps the whole backing
 * list and refreshes the view. getView reuses row views through a ViewHolder kept in the view tag.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class HomepageGiftAdapter extends BaseAdapter {

    private Context mContext;

    private List<GiftLogList.GiftLogListBean> data = new ArrayList<>();

    public HomepageGiftAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list reference. A null list is accepted and makes getCount return 0.
     */
    public void setData(List<GiftLogList.GiftLogListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports 0 for both a null list and an empty list.
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    @Override
    public GiftLogList.GiftLogListBean getItem(int position) {
        // Returns null when the stored entry is null. An out-of-range position throws from
        // List.get.
        GiftLogList.GiftLogListBean giftLogList = data.get(position);
        if (giftLogList != null) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated. Recycled views already carry their holder in the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.me_homepage_gift_list_item, null);
            HomepageGiftAdapter.ViewHolder viewHolder = new HomepageGiftAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }


        HomepageGiftAdapter.ViewHolder holder = (HomepageGiftAdapter.ViewHolder) convertView.getTag();
        // getItem runs for each row, so the position must be within the current list.
        holder.img.setImageURI(OtherUtils.getFileUrl(getItem(position).getFilename()));
        return convertView;
    }


    public class ViewHolder {

        SimpleDraweeView img;

        public ViewHolder(View convertView) {
            img = (SimpleDraweeView) convertView.findViewById(R.id.img);
            convertView.setTag(this);
        }
    }
}
