/*
 * Binds Video items to a list-style view; each row shows a cover image and a duration label.
 * setData swaps the backing list and refreshes the view. Rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class HomepageProfileVideoAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Public backing list. Direct edits appear only after notifyDataSetChanged runs.
     */
    public ArrayList<Video> data = new ArrayList<>();


    public HomepageProfileVideoAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the caller's list by reference. Null is accepted and yields a count of 0.
     */
    public void setData(ArrayList<Video> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    @Override
    public Video getItem(int position) {
        // A null entry gives null. An out-of-range position throws.
        Video video = data.get(position);
        if (video != null){
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.me_homepage_video_photo_list_item, null);
            HomepageProfileVideoAdapter.ViewHolder viewHolder = new HomepageProfileVideoAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }


        HomepageProfileVideoAdapter.ViewHolder holder = (HomepageProfileVideoAdapter.ViewHolder) convertView.getTag();
        // The cover path is passed through OtherUtils.getFileUrl twice before being set on the
        // image.
        holder.img.setImageURI(OtherUtils.getFileUrl(OtherUtils.getFileUrl(getItem(position).getCover())));
        // The length is divided by 1000 before formatting, so a length of 65000 is passed as 65.
        // Lengths of 0 or below skip formatting and show "00:00".
        holder.length.setText(getItem(position).getLength() > 0 ? OtherUtils.getTimeStr2(getItem(position).getLength() / 1000) : "00:00");
        return convertView;
    }

    public class ViewHolder {

        SimpleDraweeView img;
        /**
         * Label that shows the formatted video length.
         */
        TextView length;

        public ViewHolder(View convertView) {
            img = (SimpleDraweeView) convertView.findViewById(R.id.img);
            length = (TextView) convertView.findViewById(R.id.length);
            convertView.setTag(this);
        }
    }
}
