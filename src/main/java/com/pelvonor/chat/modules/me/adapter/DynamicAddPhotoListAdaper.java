/*
 * Backs the photo grid of a new post: up to nine chosen local photos, followed by an add tile
 * while fewer than nine are chosen. Photos come in through addImageItems or refresh and are drawn
 * from their file paths. Tapping a photo opens PhotoViewerActivity with every path, and its delete
 * mark removes it and calls DynamicAddActivity.updateImages. The add tile opens
 * DynamicPhotoVideoChooseActivity for a result with request code 100, so the host activity
 * receives the picked items.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.dynamic.DynamicPhotoVideoChooseActivity;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicAddPhotoListAdaper extends BaseAdapter {
    /**
     * Side length in pixels of each square thumbnail, set once in the constructor and applied in
     * every ViewHolder.
     */
    private int size;

    private DynamicAddActivity context;
    private List<ImageItem> imageItems = new ArrayList<>();

    /**
     * Thumbnail size is the screen width less 32dp and 24dp, split over four columns, less 8dp;
     * with a 1080px screen and dpToPx giving 96, 72 and 24, that is (1080 - 96 - 72) / 4 - 24 =
     * 204 px.
     */
    public DynamicAddPhotoListAdaper(DynamicAddActivity context) {
        this.context = context;
        //小img宽度;
        size = (OtherUtils.getScreenWidth(context) - OtherUtils.dpToPx(32) - OtherUtils.dpToPx(24)) / 4 - OtherUtils.dpToPx(8);
    }

    /**
     * Appends without a cap; getCount never shows more than nine cells, so items past the ninth
     * stay in the list but are not drawn.
     */
    public void addImageItems(List<ImageItem> list) {
        imageItems.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null list leaves the current items untouched; otherwise the contents are replaced inside
     * the same list object.
     */
    public void refresh(List<ImageItem> list) {
        if (list == null)
            return;

        imageItems.clear();
        imageItems.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, and this same list is what pickPhotos sends to the
     * picker.
     */
    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    @Override
    public int getCount() {
        // With n photos chosen and n below nine, there are n + 1 cells and the last is the add
        // tile: 3 photos give 4 cells. At nine or more there are exactly nine cells and no add
        // tile.
        if (imageItems.size() >= 9) {
            return 9;
        }
        return (imageItems.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_photo, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cell right after the last photo is the add tile.
        if (position == imageItems.size()) {
            OtherUtils.displayDrawable(context, holder.imageview_photo, R.drawable.icon_addpic_unfocused);
            if (position == 9) {
                holder.imageview_photo.setVisibility(View.GONE);
            }
            holder.viewDelete.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the add tile are ignored while the host activity reports that it is
                    // sending.
                    if (context.getIsSending()) {
                        return;
                    }

                    // With SpeedDatingState 0 the picker opens at once; otherwise it opens only
                    // after endDating reports success.
                    if (MyApplication.SpeedDatingState == 0) {
                        pickPhotos();
                    } else {
                        //如果是闪恋状态， 则结束闪恋后选择照片
                        SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                            @Override
                            public void endDatingSuccess() {
                                pickPhotos();
                            }
                        });
                    }
                }
            });
        } else {
            // Both views are reset to visible because a recycled view may come from the add tile,
            // which hides the delete mark.
            holder.viewDelete.setVisibility(View.VISIBLE);
            holder.imageview_photo.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, "file://" + imageItems.get(position).path, holder.imageview_photo);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhotoViewerActivity.class);
                    // id is the tapped index into photo_list, which is built in the same order as
                    // imageItems.
                    intent.putExtra("id", position);
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    intent.putExtra("flag", "dynamiclist");

                    final ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < imageItems.size(); i++) {
                        list.add("file://" + imageItems.get(i).path);
                    }
                    intent.putStringArrayListExtra("photo_list", list);
                    context.startActivity(intent);
                }
            });

            // Deletes by the position bound here; notifyDataSetChanged then rebinds every cell, so
            // later photos shift down by one.
            holder.viewDelete.setOnClickListener(v -> {
                imageItems.remove(position);
                context.updateImages();
                notifyDataSetChanged();
            });
        }
        return convertView;
    }

    public class ViewHolder {
        View viewDelete;
        ImageView imageview_photo;

        /**
         * Forces each thumbnail to a size-by-size square and stores the holder as the row's tag,
         * which getView reads back on reuse.
         */
        public ViewHolder(View view) {
            viewDelete = view.findViewById(R.id.iv_delete);
            imageview_photo = (ImageView) view.findViewById(R.id.imageView_photo);
            ViewGroup.LayoutParams layoutParams = imageview_photo.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            imageview_photo.setLayoutParams(layoutParams);

            view.setTag(this);
        }
    }

    private void showDelete(final int position) {
        PopMenuView.getInstance().addMenu("删除照片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageItems.remove(position);
                context.updateImages();
                notifyDataSetChanged();
            }
        }).show(context);
    }

    private void pickPhotos() {
        Intent intent = new Intent(context, DynamicPhotoVideoChooseActivity.class);
        intent.putExtra("show_type", 1);
        intent.putExtra("for_result", true);

        Bundle bundle = new Bundle();
        // The cast holds because the list is an ArrayList, which is Serializable; the picker gets
        // the current selection under the key "images".
        bundle.putSerializable("images", (Serializable) getImageItems());
        intent.putExtras(bundle);

        context.startActivityForResult(intent, 100);
    }
}
