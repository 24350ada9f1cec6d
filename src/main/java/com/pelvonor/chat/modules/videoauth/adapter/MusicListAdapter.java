/*
 * Feeds a RecyclerView with music entries, each row showing a cover image and a name, and passes
 * row taps to one optional listener. The adapter keeps the caller's list as its backing store, so
 * refresh either empties and refills it or appends to it, then sends the matching RecyclerView
 * notification. Each holder makes its cover square, one third of the screen width left after fixed
 * side padding and gaps.
 */
package com.pelvonor.chat.modules.videoauth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.videoauth.model.MusicEntity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicItemHolder> {

    private LayoutInflater mInflater;
    /**
     * The constructor assigns the caller's list here without copying it, and refresh changes it in
     * place, so the caller's list changes too.
     */
    private List<MusicEntity> mData;

    private OnMusicItemClickListener mListener;

    public void setOnMusicItemClickListener(OnMusicItemClickListener listener) {
        mListener = listener;
    }

    public MusicListAdapter(Context context, List<MusicEntity> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    /**
     * A null batch is ignored. With isClear the old rows are dropped and the whole set is redrawn.
     * Otherwise originSize is read before addAll, so 10 old rows plus 5 new ones report 5 rows
     * inserted starting at index 10.
     */
    public void refresh(boolean isClear, List<MusicEntity> data) {
        if (data == null) {
            return;
        }

        if (isClear) {
            mData.clear();
        }
        int originSize = mData.size();
        mData.addAll(data);

        if (isClear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(originSize, data.size());
        }
    }

    @NonNull
    @Override
    public MusicItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MusicItemHolder(mInflater.inflate(R.layout.music_list_item_online, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MusicItemHolder holder, int position) {
        MusicEntity music = mData.get(position);
        holder.sdvCover.setImageURI(OtherUtils.getFileUrl(music.getCover()));
        holder.tvName.setText(music.getName());

        // The listener is read at click time, so a listener set after binding still receives taps;
        // with none set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onMusicItemClick(position, music);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class MusicItemHolder extends RecyclerView.ViewHolder {
        protected SimpleDraweeView sdvCover;
        protected TextView tvName, tvAutor;

        public MusicItemHolder(@NonNull View itemView) {
            super(itemView);
            sdvCover = itemView.findViewById(R.id.sdv_music_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAutor = itemView.findViewById(R.id.tv_autor);

            // 求每个item的宽度
            int padding = OtherUtils.dpToPx(16);
            int interval = OtherUtils.dpToPx(11);
            int screenWidth = OtherUtils.getScreenWidth(itemView.getContext());
            // Three cover columns share the width left after 16dp padding on each side and two
            // 11dp gaps. If dpToPx gives 48 and 33 on a 1080px screen, (1080 - 96 - 66) / 3 =
            // 306px, and integer division drops any remainder.
            int itemWidth = (screenWidth - padding * 2 - interval * 2) / 3;

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) sdvCover.getLayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            sdvCover.setLayoutParams(params);
        }
    }

    public interface OnMusicItemClickListener {
        void onMusicItemClick(int position, MusicEntity music);
    }
}
