/*
 * RecyclerView adapter that shows a list of film entries, each with a cover image and a name.
 * onCreateViewHolder inflates one film_item row per holder. onBindViewHolder stores the row's
 * position as the item view's tag and fills the views from the bean at that index. The click
 * handler reads that tag back, so a click reports the position last bound to that row. The
 * listener is optional and can be set or replaced at any time.
 */
package com.pelvonor.chat.modules.adolescent.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.adolescent.Film_list;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class FilmAdapter extends RecyclerView.Adapter<FilmAdapter.innerHolder> {
    private OnItemClickListener mOnItemClickListener;
    /**
     * Held by reference, not copied, so changes to the caller's list show up only after the caller
     * notifies the adapter.
     */
    private final List<Film_list.FilmDataBean> mDatas;

    public FilmAdapter(List<Film_list.FilmDataBean> datas) {
        mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public innerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = View.inflate(parent.getContext(), R.layout.film_item, null);
        return new innerHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull innerHolder holder, int position) {
        // The position tag is what the click handler in innerHolder reads back, so it must be
        // refreshed on every bind because rows are recycled.
        holder.itemView.setTag(position);
        holder.setData(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked to read from it.
        return mDatas != null ? mDatas.size() : 0;
    }

    public class innerHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mDraweeView;
        public TextView mTvFilmName;

        public innerHolder(@NonNull View itemView) {
            super(itemView);
            mDraweeView = itemView.findViewById(R.id.iv_film_picture);
            mTvFilmName = itemView.findViewById(R.id.tv_film_name);
            // One click listener is attached per holder at creation and is reused across recycles;
            // it reads the current position from the tag instead of capturing it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are silently ignored until setOnItemClickListener has been called.
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(itemView, (Integer) itemView.getTag());
                }
            });
        }

        public void setData(Film_list.FilmDataBean data) {
            // The cover value goes through OtherUtils.getFileUrl before the image view loads it.
            mDraweeView.setImageURI(OtherUtils.getFileUrl(data.getCover()));
            mTvFilmName.setText(data.getName());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
