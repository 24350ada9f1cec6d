/*
 * Shows a row of local images for choosing a video cover, with a coloured frame behind the
 * selected one. Each holder's setData builds a file URL from the image's filename, colours the
 * frame from isSelected, loads the image and passes taps to an AdapterView.OnItemClickListener.
 * The adapter keeps the list it was given, so selection changes made by the caller appear once the
 * adapter is notified.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class VideoSetCoverAdapter extends RecyclerView.Adapter<com.pelvonor.chat.modules.me.adapter.VideoSetCoverAdapter.ImgVh> {
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Kept by reference; a null list shows no rows.
     */
    private List<Image> imgList;

    public VideoSetCoverAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, List<Image> imgList) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.imgList = imgList;
    }

    @Override
    public ImgVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImgVh(LayoutInflater.from(this.context).inflate(R.layout.item_me_video_set_cover_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImgVh holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return imgList == null ? 0 : imgList.size();
    }

    public class ImgVh extends RecyclerView.ViewHolder {

        private ImageView ivImg;
        private View vBg;

        public ImgVh(@NonNull View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.small_img);
            vBg = itemView.findViewById(R.id.vBg);
        }

        public void setData(final int position) {
            String url = "file://" + imgList.get(position).getFilename();
            if (imgList.get(position).isSelected()) {
                // Holders are reused, so the unselected branch must reset the frame to
                // transparent, or an earlier highlight would stay.
                vBg.setBackgroundColor(Color.parseColor("#FE5F99"));
            } else {
                vBg.setBackgroundColor(Color.TRANSPARENT);
            }
            OtherUtils.displayImage(context, url, ivImg);
            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Only the position carries meaning: the parent and view arguments are
                        // null, and the position is passed as both the position and the id.
                        onItemClickListener.onItemClick(null, null, position, position);
                    }
                }
            });

        }

    }
}
