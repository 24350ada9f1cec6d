/*
 * Binds a list of Photo items to a list-style view, one image per row. Each image is loaded from
 * the URL that OtherUtils.getFileUrl builds from the photo's cover. setData replaces the whole
 * list and refreshes the view. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class HomepageProfilePhotoAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * This list is public, so callers may change it directly. Such changes show only after a
     * data-set notification.
     */
    public ArrayList<Photo> data = new ArrayList<>();

    public HomepageProfilePhotoAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the given list by reference. A null list is accepted and yields a count of 0.
     */
    public void setData(ArrayList<Photo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    @Override
    public Photo getItem(int position) {
        // A null entry gives null. An out-of-range position throws.
        Photo photo = data.get(position);
        if (photo != null){
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.me_homepage_photo_list_item, null);
            HomepageProfilePhotoAdapter.ViewHolder viewHolder = new HomepageProfilePhotoAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }


        HomepageProfilePhotoAdapter.ViewHolder holder = (HomepageProfilePhotoAdapter.ViewHolder) convertView.getTag();
        // The image path comes from the photo's cover value.
        holder.img.setImageURI(OtherUtils.getFileUrl(getItem(position).getCover()));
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
