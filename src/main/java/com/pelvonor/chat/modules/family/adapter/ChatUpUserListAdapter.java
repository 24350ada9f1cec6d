/*
 * Shows a list of nearby users with avatar, nickname, signature and a composed profile line, plus
 * a button that switches from a chat-up action to a private-message action once used. Positions
 * that have been chatted up are kept in mTempChatUpPosition. The caller reports a finished chat-up
 * through refreshStatus, onBindViewHolder reads the list to choose icon and label, and isChatUp
 * lets the caller check which action applies. Tapping the button calls the registered listener,
 * tapping the row opens the user's home page, and the video badge plays the authentication video.
 */
package com.pelvonor.chat.modules.family.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于索引列表 ---- 搭讪列表展示
 */
public class ChatUpUserListAdapter extends RecyclerView.Adapter<ChatUpUserListAdapter.ChatUpItemViewHolder> {

    /**
     * 进行搭讪切换显示之后，临时存储列表显示的position相关数据
     */
    private List<Integer> mTempChatUpPosition;

    private LayoutInflater mInflater;

    /**
     *  用于展示的本地数据列表
     */
    private List<SimpleUserInfo> mData;

    /**
     * 搭讪列表点击监听
     */
    private ChatUpUserListClickListener mListener;

    public ChatUpUserListAdapter(Context context, List<SimpleUserInfo> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mTempChatUpPosition = new ArrayList<>();
    }

    /**
     * set 搭讪列表点击监听
     */
    public void setChatUpUserListClickListener(ChatUpUserListClickListener ml) {
        mListener = ml;
    }

    /**
     * 是否展示搭讪
     * @param position position of item
     */
    public boolean isChatUp(int position) {
        // True while refreshStatus has not recorded the position, meaning the row still offers
        // chat-up rather than private message; contains boxes the int, so it compares by value.
        return !mTempChatUpPosition.contains(position);
    }

    /**
     * 操作item搭讪之后显示搭讪成功状态，刷新显示
     * @param position position of item
     */
    public void refreshStatus(int position) {
        // Adding a position twice only duplicates the entry, which contains does not care about;
        // notifyItemChanged rebinds just that row so its icon and label switch.
        mTempChatUpPosition.add(position);
        notifyItemChanged(position);
    }

    /**
     * 刷新数据
     * @param isRefresh 是否刷新
     * @param newItems 刷新的数据
     */
    public void refresh(boolean isRefresh, List<SimpleUserInfo> newItems) {
        if (newItems == null) {
            return;
        }
        if (isRefresh) {
            // Recorded positions refer to rows of the old list, so they are dropped along with it.
            // Appending without refresh keeps them, because existing rows keep their indices.
            mTempChatUpPosition.clear();
            mData.clear();
        }

        // Example: 20 rows plus a page of 10 announces an insert of 10 rows at position 20.
        int start = mData.size();
        mData.addAll(newItems);

        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newItems.size());
        }
    }

    @Override
    public ChatUpItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatUpItemViewHolder(mInflater.inflate(R.layout.chat_up_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatUpItemViewHolder holder, int position) {
        // Recycled holders keep the previous row's icon and label, so both branches set them on
        // every bind.
        if (mTempChatUpPosition.contains(position)) {
            holder.ivChatUpStatus.setImageResource(R.drawable.icon_personalletter);
            holder.tvChatUpStatus.setText("私信");
        } else {
            holder.ivChatUpStatus.setImageResource(R.drawable.icon_accost);
            holder.tvChatUpStatus.setText("搭讪");
        }

        SimpleUserInfo itemData = getItem(position);
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(itemData.getAvatar()));
        holder.tvName.setText(itemData.getNickname());
        holder.tvDesc2.setText(itemData.getSign());

        // Builds the line as distance | age岁 | job | height and skips an empty job or height; the
        // StringBuilder constructor needs a non-null distance text. Example: 1.2km, 25, 设计师, 170
        // gives "1.2km | 25岁 | 设计师 | 170cm".
        StringBuilder distanceAndTime = new StringBuilder(itemData.getDistance_text());
        distanceAndTime.append(" | ");
        distanceAndTime.append(itemData.getAge()).append("岁");

        if (!TextUtils.isEmpty(itemData.getJob())) {
            distanceAndTime.append(" | ").append(itemData.getJob());
        }
        if (!TextUtils.isEmpty(itemData.getDetail_height())) {
            distanceAndTime.append(" | ");
            // A height made only of digits gets a cm suffix, while text such as 170cm is shown
            // unchanged; the empty case never reaches here.
            if (TextUtils.isDigitsOnly(itemData.getDetail_height())) {
                distanceAndTime.append(itemData.getDetail_height()).append("cm");
            } else {
                distanceAndTime.append(itemData.getDetail_height());
            }
        }
        holder.tvDesc.setText(distanceAndTime.toString());

        // The listener gets the clicked view, the bound position and the item, so after a
        // successful chat-up the caller can pass that position to refreshStatus.
        holder.viewStatusContainer.setOnClickListener((v) -> {
            if (mListener != null) {
                mListener.onChatUpUser(v, position, itemData);
            }
        });
        // Opens the user's home page directly and passes the user id under the extra key uid.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), HomepageActivity.class);
            intent.putExtra("uid", itemData.getId());
            view.getContext().startActivity(intent);
        });

        // Badge and tip show only when is_video_auth equals 1 and are hidden otherwise, which also
        // clears any state left by a recycled row.
        holder.ivVideoAuth.setVisibility(itemData.getIs_video_auth() == 1 ? View.VISIBLE : View.GONE);
        holder.tvVideoAuthTip.setVisibility(itemData.getIs_video_auth() == 1 ? View.VISIBLE : View.GONE);
        // Plays the authentication video, identified by the user id as a string and the video file
        // name.
        holder.ivVideoAuth.setOnClickListener((v) -> {
            AuthVideoPlayActivity.play(v.getContext(), String.valueOf(itemData.getId()), itemData.getAuth_video_filename());
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public SimpleUserInfo getItem(int position) {
        return mData.get(position);
    }

    public interface ChatUpUserListClickListener {
        void onChatUpUser(View v, int position, SimpleUserInfo itemData);
    }

    static class ChatUpItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvAvatar;
        ImageView ivChatUpStatus;
        TextView tvName;
        TextView tvDesc;
        TextView tvDesc2;
        TextView tvChatUpStatus;
        View viewStatusContainer;
        ImageView ivVideoAuth;
        TextView tvVideoAuthTip;

        public ChatUpItemViewHolder(View itemView) {
            super(itemView);
            sdvAvatar = (SimpleDraweeView)itemView.findViewById(R.id.sdv_avatar);
            tvName = (TextView)itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView)itemView.findViewById(R.id.tv_desc);
            tvDesc2 = (TextView)itemView.findViewById(R.id.tv_desc2);
            tvChatUpStatus = (TextView)itemView.findViewById(R.id.tv_chatup_status);
            ivChatUpStatus = (ImageView)itemView.findViewById(R.id.iv_chatup_status);
            viewStatusContainer = itemView.findViewById(R.id.cl_chatup);
            ivVideoAuth = (ImageView)itemView.findViewById(R.id.iv_video_auth);
            tvVideoAuthTip = (TextView)itemView.findViewById(R.id.tv_auth_video_tip);
        }
    }
}
