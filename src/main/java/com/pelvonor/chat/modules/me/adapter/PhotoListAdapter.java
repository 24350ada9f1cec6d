/*
 * Shows photos as square thumbnails sized to fit three across the screen width. check_bg appears
 * on photos whose public_at is not positive. The showLayer flag picks what each cell shows: the
 * cover with a lock badge when pay is 0, or the full file with no badge. The flag is read at bind
 * time, so callers set it before data is added or trigger a refresh afterwards. removePhoto
 * deletes one item and returns its id to the caller.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {

    private Context context;
    private boolean showLayer = true;
    /**
     * Public, so callers may read it directly; this class never reassigns it.
     */
    public ArrayList<Photo> data = new ArrayList<>();

    public PhotoListAdapter(Context context) {
        this.context = context;
    }

    public void showLayer(boolean showLayer) {
        this.showLayer = showLayer;
    }

    public void clear() {
        if (data != null) data.clear();
        this.notifyDataSetChanged();
    }

    public void addAll(ArrayList<Photo> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position returns 0 instead of throwing; for example, 3 photos and position 3
     * gives 0. A negative position still throws from get.
     */
    public long removePhoto(int position) {
        if (data == null) return 0;
        if (data.size() <= position) return 0;
        long id = data.get(position).getId();
        data.remove(position);
        notifyDataSetChanged();
        return id;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView img;
        View check_bg;
        ImageView check_lock_image;
        /**
         * The screen width minus two 2 dp gaps, divided by three. For example, 1080 px with
         * dip2px(2) returning 6 gives (1080 - 12) / 3 = 356 px.
         */
        int imgSize = (OtherUtils.getScreenWidth(context) - ScreenUtil.dip2px(2) * 2) / 3;

        PhotoViewHolder(View view) {
            super(view);
            img = (SimpleDraweeView) view.findViewById(R.id.img);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) img.getLayoutParams();
            // Width and height are both set to imgSize so every thumbnail is square. The cast
            // requires img's parent to be a ConstraintLayout.
            layoutParams.height = layoutParams.width = imgSize;
            img.setLayoutParams(layoutParams);
            check_bg = view.findViewById(R.id.check_bg);
            check_lock_image = (ImageView) view.findViewById(R.id.check_lock_image);
            view.setTag(this);
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(View.inflate(context, R.layout.me_photos_list_item, null));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public Photo getItem(int position) {
        if (data == null) return null;
        return data.get(position);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        Photo photo = getItem(position);
        // A public_at above 0 hides check_bg; 0 or a negative value shows it.
        holder.check_bg.setVisibility(photo.getPublic_at() > 0 ? View.GONE : View.VISIBLE);
        if (showLayer) {
            holder.img.setImageURI(OtherUtils.getFileUrl(photo.getCover()));
            // The lock shows only when pay is exactly 0.
            holder.check_lock_image.setVisibility(photo.getPay() == 0 ? View.VISIBLE : View.GONE);
        } else {
            holder.img.setImageURI(OtherUtils.getFileUrl(photo.getFilename()));
            holder.check_lock_image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
