/*
 * Displays photos, each with a status overlay that shows until the photo's public_at value is
 * positive. Taps report only the position to OnSecretPhotoClickListener, so the listener reads the
 * photo from its own copy of the list. refresh swaps the contents of the kept list in place and
 * redraws.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class SecretPhotoAdapter extends RecyclerView.Adapter<SecretPhotoAdapter.SecretPhotoHolder> {

    private LayoutInflater mInflater;
    private List<Photo> mData;
    private OnSecretPhotoClickListener mListener;

    public SecretPhotoAdapter(Context context, List<Photo> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    public void setOnSecretPhotoClickListener(OnSecretPhotoClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public SecretPhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.secret_photo_item, parent, false);
        return new SecretPhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SecretPhotoHolder holder, final int position) {
        // The stored filename is turned into a full URL by OtherUtils.getFileUrl before Fresco
        // loads it.
        holder.simpleDraweeView.setImageURI(OtherUtils.getFileUrl(mData.get(position).filename));
        // A public_at above zero hides the overlay, and zero or below shows it. Both branches set
        // visibility because recycled holders keep the previous row's state.
        if (mData.get(position).public_at > 0) {
            holder.viewStatus.setVisibility(View.GONE);
        } else {
            holder.viewStatus.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // position is the final value captured at bind time.
                    mListener.onSecretPhotoClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void refresh(List<Photo> data) {
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    static class SecretPhotoHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView simpleDraweeView;
        View viewStatus;

        public SecretPhotoHolder(@NonNull View itemView) {
            super(itemView);
            this.simpleDraweeView = itemView.findViewById(R.id.sdv);
            this.viewStatus = itemView.findViewById(R.id.tv_status);
        }
    }


    /**
     * Callback the host implements to react to a photo tap by its index.
     */
    public interface OnSecretPhotoClickListener {

        void onSecretPhotoClick(int position);
    }
}
