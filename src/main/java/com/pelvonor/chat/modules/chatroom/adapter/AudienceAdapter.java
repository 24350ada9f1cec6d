/*
 * Feeds a RecyclerView of chat room audience members, each row showing an avatar with an optional
 * frame, a wealth level badge and a noble badge. The adapter works on the list it was given, not a
 * copy, so clear and refresh change the caller's list too. refresh either replaces the contents or
 * appends a page, and it sends the matching change notification. Row taps and long presses go
 * through PersonViewHolder to the optional OnRecyclerViewListener with the adapter position.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.level.LevelDrawablBuilder;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class AudienceAdapter extends RecyclerView.Adapter {
    private List<ChatRoomMemberList.ChatRoomMember> list;
    private Context context;
    private static final String TAG = AudienceAdapter.class.getSimpleName();
    private OnRecyclerViewListener onRecyclerViewListener;

    /**
     * Callbacks receive the adapter position of the tapped row; the return value of
     * onItemLongClick tells the view whether the long press was consumed.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public AudienceAdapter(Context mContext, List<ChatRoomMemberList.ChatRoomMember> list) {
        this.list = list;
        context = mContext;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * A null page is ignored entirely, even when refresh is true, so the old rows stay. Appending
     * reports only the new range: with 20 rows and a page of 10, rows 20 to 29 are announced as
     * inserted.
     */
    public void refresh(boolean refresh, List<ChatRoomMemberList.ChatRoomMember> moreList) {
        if (moreList == null) return;
        if (refresh) {
            list.clear();
        }
        int start = list.size();
        list.addAll(moreList);
        if (refresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, moreList.size());
        }
    }

    public List<ChatRoomMemberList.ChatRoomMember> getList() {
        return list;
    }

    /**
     * Swaps the backing list without any notify call, so the caller must trigger a refresh for the
     * view to show it.
     */
    public void setList(List<ChatRoomMemberList.ChatRoomMember> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.room_audience_list_item, null);
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PersonViewHolder personViewHolder = (PersonViewHolder) holder;
        ChatRoomMemberList.ChatRoomMember member = list.get(position);
        String avatar = member.getAvatar();
        // The current user's avatar is taken from local preferences rather than the member record.
        if (member.getId() == PreferenceManager.getInstance().getUserId()) {
            avatar = PreferenceManager.getInstance().getUserAvatar();
        }
        // The tag holds the avatar last loaded into this recycled view. The image is reloaded only
        // when the tag is missing or differs, ignoring case, so rebinding the same member does not
        // reload it.
        if (personViewHolder.avatarView.getTag(com.torvalia.roomlibrary.R.id.image_id) == null ||
                !((String) personViewHolder.avatarView.getTag(com.torvalia.roomlibrary.R.id.image_id)).equalsIgnoreCase(avatar)) {
            personViewHolder.avatarView.setVisibility(View.VISIBLE);
            personViewHolder.avatarView.setTag(com.torvalia.roomlibrary.R.id.image_id, avatar);
            personViewHolder.avatarView.setAvatar(OtherUtils.getFileUrl(avatar), OtherUtils.dpToPx(38), OtherUtils.dpToPx(38));
        }
        // The badge drawable is rebuilt from the wealth level on every bind.
        int wealth_level = member.getWealth_level();
        personViewHolder.levelImageView.setImageDrawable(
                LevelDrawablBuilder.getWealthDrawable(context, wealth_level, 0));
        if (member.getVip_data() != null) {
            showVipLevel(personViewHolder.iv_vip_level, member.getVip_data().getLevel());
        }

        Ward_data ward_data = member.getWard_data();
        int wardLevel = 0;
        if (ward_data != null) {
            // The ward level arrives as a string and is parsed here; it only decides which branch
            // below runs.
            wardLevel = Integer.parseInt(ward_data.getLevel());
        }
        // With a frame, the avatar gets 5dp padding; without one, the frame view is hidden and the
        // padding is 4dp.
        if (!TextUtils.isEmpty(member.getDefault_avatar_frame())) {
            personViewHolder.avatarView.showOrnament( member.getDefault_avatar_frame());
            personViewHolder.avatarView.setPadding(OtherUtils.dpToPx(5));
        } else {
            personViewHolder.avatarView.getSdvOrnament().setVisibility(View.GONE);
            personViewHolder.avatarView.setPadding(OtherUtils.dpToPx(4));
        }
        // In either branch the badge ends up visible only for a non-null level other than "0".
        // Level n maps to imageNoble[n - 1], so "3" uses index 2.
        if (wardLevel > 0) {
            personViewHolder.iv_noble_level.setVisibility(View.GONE);
            if (member.getNoble_level() != null && !"0".equals(member.getNoble_level())) {
                personViewHolder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(member.getNoble_level()) - 1]);
                personViewHolder.iv_noble_level.setVisibility(View.VISIBLE);
            }

        } else {
            if (member.getNoble_level() != null && !"0".equals(member.getNoble_level())) {
                personViewHolder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(member.getNoble_level()) - 1]);
                personViewHolder.iv_noble_level.setVisibility(View.VISIBLE);
            }else{
                personViewHolder.iv_noble_level.setVisibility(View.GONE);
            }

        }
    }

    private void showVipLevel(ImageView iv_vip_level, String levelStr) {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public AvatarView avatarView;
        public ImageView levelImageView;
        public ImageView iv_vip_level;
        public ImageView iv_noble_level;
        public View rootView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar_view);
            levelImageView = itemView.findViewById(R.id.imageView_level);
            iv_vip_level = (ImageView) itemView.findViewById(R.id.iv_vip_level);
            iv_noble_level = (ImageView) itemView.findViewById(R.id.iv_noble_level);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION if the row is being
                // removed.
                onRecyclerViewListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener, the long press is reported as not consumed.
            if (onRecyclerViewListener != null) {
                return onRecyclerViewListener.onItemLongClick(getAdapterPosition());
            }
            return false;
        }
    }
}
