/*
 * Binds a list of users into dating cards that show avatar, nickname, signature, last-online text,
 * video chat price, a status label and an animated indicator for online users. Holders are created
 * with the shared click listener and receive the bound item in their data field, so the listener
 * can tell which user was tapped. refresh appends a page to the shared list or replaces its
 * contents.
 */
package com.pelvonor.chat.modules.family.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.modules.family.DatingListViewHolder;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class DatingListAdapter extends RecyclerView.Adapter<DatingListViewHolder> {
    /**
     * Resource URI built from the drawable id, so Fresco can load the animated image from app
     * resources.
     */
    private static final Uri animationUri = new Uri.Builder().scheme("res")
            .path(String.valueOf(R.drawable.zb_1_1s_webp_maker))
            .build();
    private View.OnClickListener onClickListener;
    private List<SimpleUserInfo> mData;

    public DatingListAdapter(List<SimpleUserInfo> mData, View.OnClickListener listener) {
        this.mData = mData;
        onClickListener = listener;
    }

    @Override
    public DatingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DatingListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_dating_list_item, parent, false), onClickListener);
    }

    @Override
    public void onBindViewHolder(DatingListViewHolder holder, int position) {
        // Storing the item on the holder lets the listener passed at creation find the current
        // user even after the holder is recycled.
        SimpleUserInfo item = (SimpleUserInfo) getItemData(position);
        holder.data = item;
        // Hidden first so a recycled holder never keeps the previous label; video authentication
        // takes precedence over the in-room text.
        holder.mIsVideoAuth.setVisibility(View.GONE);
        if (item.getIs_video_auth() == 1) {
            holder.mIsVideoAuth.setVisibility(View.VISIBLE);
            holder.mIsVideoAuth.setText("真实视频认证");
        } else if (!TextUtils.isEmpty(item.getIn_room_text())){
            holder.mIsVideoAuth.setVisibility(View.VISIBLE);
            holder.mIsVideoAuth.setText(item.getIn_room_text());
        }
        holder.mSign.setText(item.getSign());

        holder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));

        // 先隐藏在线动画，在线时再显示
        holder.mAnimationView.setVisibility(View.GONE);

        // Online status is compared as the string "1". setOldController hands Fresco the holder's
        // previous controller so it can be reused instead of built anew on each bind.
        if ("1".equals(item.getIs_online())) {
            // install animation
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(animationUri)
                    .setAutoPlayAnimations(true)
                    .setOldController(holder.mAnimationView.getController())
                    .build();
            holder.mAnimationView.setController(controller);
            holder.mAnimationView.setVisibility(View.VISIBLE);
        }

        holder.mDistanceAndTimeView.setText(item.getLast_online_at_text());
        holder.mNickname.setText(item.getNickname());

        // A float size passed to setTextSize is in sp, and it is set again on every bind along
        // with the price text.
        holder.mTvChatPrice.setTextSize(14);
        holder.mTvChatPrice.setText(item.getVideo_chat_price_text());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mData != null) ? mData.size() : 0;
    }

    private Object getItemData(int position) { return mData.get(position); }

    public void refresh(boolean isRefresh, List<SimpleUserInfo> newItems) {
        // Same paging rule as the other adapters: null is ignored, a refresh clears and redraws,
        // and an append announces only the new range starting at the old size.
        if (newItems == null) { return;}
        if (isRefresh) { mData.clear(); }

        int start = mData.size();
        mData.addAll(newItems);

        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newItems.size());
        }
    }
}
