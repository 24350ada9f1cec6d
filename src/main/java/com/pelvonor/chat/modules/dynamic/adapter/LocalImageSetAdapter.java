/*
 * Lists local image folders for a picker, each row showing a cover image, the folder name and its
 * image count, with one row highlighted as selected. The selected index lives in lastSelected:
 * refreshData and setSelectIndex change it and redraw, and getView compares each position against
 * it.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.bean.ImageSet;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class LocalImageSetAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty list so getCount works before the first refreshData.
     */
    private List<ImageSet> mImageSets = new ArrayList<>();
    int mImageSize;
    int lastSelected = 0;

    public LocalImageSetAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageSize = mContext.getResources().getDimensionPixelOffset(R.dimen.image_cover_size);
    }

    /**
     * 刷新数据
     */
    public void refreshData(List<ImageSet> imageSets, int lastSelected) {
        // A null or empty list clears the current contents rather than keeping stale folders; a
        // non-empty list is kept by reference.
        if (imageSets != null && imageSets.size() > 0) {
            mImageSets = imageSets;
        } else {
            mImageSets.clear();
        }
        this.lastSelected = lastSelected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImageSets.size();
    }

    @Override
    public ImageSet getItem(int position) {
        return mImageSets.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows create a holder that stores itself as the view's tag; recycled rows read it
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photo_folder_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        // The selected row gets a translucent white background (#e0ffffff); every other row is
        // reset to white, because rows are recycled.
        if (lastSelected == position) {
            convertView.setBackgroundColor(Color.parseColor("#e0ffffff"));
        } else {
            convertView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    public void setSelectIndex(int i) {
        // Choosing the same folder again skips the redraw.
        if (lastSelected == i) {
            return;
        }
        lastSelected = i;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return lastSelected;
    }

    class ViewHolder {
        SimpleDraweeView sdvCover;
        TextView tvFolderName;
        TextView tvFolderChildCount;

        ViewHolder(View view) {
            sdvCover = (SimpleDraweeView) view.findViewById(R.id.sdv);
            tvFolderName = (TextView) view.findViewById(R.id.tv_folder_name);
            tvFolderChildCount = (TextView) view.findViewById(R.id.tv_folder_child_count);
            view.setTag(this);
        }

        void bindData(ImageSet imageSet) {
            tvFolderName.setText(imageSet.name);
            // The count is the folder's number of items, turned into a String by concatenation so
            // setText takes it as text rather than a resource id.
            tvFolderChildCount.setText(imageSet.imageItems.size() + "");

            // 显示图片
            sdvCover.setImageURI("file://" + imageSet.cover.path);
        }
    }
}
