/*
 * Shows a grid of Video entries as square thumbnails with a duration label and a marker for
 * unpublished videos, and reports row taps to an optional listener. refresh and clear replace or
 * empty the backing list and redraw everything. showLayer only chooses which cover field later
 * binds load and does not redraw by itself. Each holder makes its image a third of the screen
 * width, less spacing, when the holder is created.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private Context context;
    /**
     * When true, binding loads getCover; when false, it loads getCover_filename.
     */
    private boolean showLayer = true;
    private OnVideoListItemClickListener mListener;
    /**
     * Public, so callers can read it directly; refresh copies entries into it.
     */
    public ArrayList<Video> data = new ArrayList<>();

    public VideoListAdapter(Context context) {
        this.context = context;
    }

    public void setOnVideoListItemClickListener(OnVideoListItemClickListener listener) {
        this.mListener = listener;
    }

    public void refresh(List<Video> data) {
        // A null list is ignored, so the current items stay and nothing is redrawn.
        if (data == null) return;
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void showLayer(boolean isShowLayer) {
        this.showLayer = isShowLayer;
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    public Video getItem(int position) {
        if (data == null) {
            return null;
        }
        // Binding only asks for positions below getItemCount, so the index is always in range
        // there.
        return data.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the root's layout params from XML are not
        // applied; the holder sets the image size in code instead.
        View view = View.inflate(context, R.layout.me_video_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Video item = getItem(position);
        // The length is divided by 1000 before formatting, so 65000 becomes 65. Zero or a negative
        // length shows "00:00".
        holder.length.setText(item.getLength() > 0 ? OtherUtils.getTimeStr2(item.getLength() / 1000) : "00:00");
        // The marker stays visible while public_at is zero or less and hides once it is positive.
        holder.check_bg.setVisibility(item.getPublic_at() > 0 ? View.GONE : View.VISIBLE);
        holder.play_icon.setVisibility(View.VISIBLE);
        if (showLayer) {
            holder.img.setImageURI(OtherUtils.getFileUrl(item.getCover()));
        } else {
            holder.img.setImageURI(OtherUtils.getFileUrl(item.getCover_filename()));
        }
        // The lambda captures this row's Video, and nothing happens if no listener is set.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onVideoItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * For example, on a 1080 px wide screen where 2 dp is 6 px, the result is (1080 - 12) / 3
         * = 356 px per side, using integer division.
         */
        int imgSize = (OtherUtils.getScreenWidth(context) - ScreenUtil.dip2px(2.0F) * 2) / 3;
        SimpleDraweeView img;
        TextView length;
        ImageView play_icon;
        View check_bg;

        public ViewHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) img.getLayoutParams();

            // The image becomes square. The cast requires the image's parent to be a
            // ConstraintLayout.
            layoutParams.height = layoutParams.width = imgSize;
            img.setLayoutParams(layoutParams);

            length = itemView.findViewById(R.id.length);
            play_icon = itemView.findViewById(R.id.play_icon);
            check_bg = itemView.findViewById(R.id.check_bg);

            // Stores the holder on its own view, so code that has only the view can reach the
            // holder.
            itemView.setTag(this);
        }
    }


    public interface OnVideoListItemClickListener {
        void onVideoItemClick(Video item);
    }

}
