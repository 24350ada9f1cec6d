/*
 * Shows a ranking list in which each row has an avatar, the rank, the name, gender and age, wealth
 * level, a text value, and one action button. `clear` and `addAll` fill the list from outside.
 * Each bind picks the rank display and the button style from the item's fields. A button click
 * either opens a one-to-one chat or enters the user's voice room, depending on the same room test
 * used when binding. After that, the enclosing rank dialog is closed when the fragment sits inside
 * one.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.RankListData;
import com.pelvonor.chat.modules.room.fragments.RoomRankFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomRankAdapter extends RecyclerView.Adapter<RoomRankAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Rows are kept in arrival order, and all binding reads from this list by adapter position.
     */
    private List<RankListData.ListBean> mDatas = new ArrayList<>();
    private RoomRankFragment mFragment;

    public RoomRankAdapter(Context context, RoomRankFragment fragment) {
        this.mContext = context;
        this.mFragment = fragment;
    }

    /**
     * Notifies only when there was something to remove, so clearing an already empty list triggers
     * no redraw.
     */
    public void clear() {
        if (!mDatas.isEmpty()) {
            mDatas.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after any rows already held, without removing duplicates, so a caller that reloads
     * must call `clear` first. Every append redraws the whole list.
     */
    public void addAll(List<RankListData.ListBean> list) {
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RoomRankAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new RoomRankAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_room_rank, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RoomRankAdapter.ViewHolder holder, int position) {
        final RankListData.ListBean item = mDatas.get(position);

        OtherUtils.glideLoadCircleImage(item.getAvatar(), holder.mAvatar, mContext);

        // Ranks "1" to "3" swap the text for a medal image, and every other rank shows its own
        // text. Both views are set on each branch because recycled holders keep whatever
        // visibility the previous row left them.
        if (item.getRank().equals("1")) {
            holder.mRankImage.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.GONE);
            holder.mRankImage.setImageResource(R.drawable.icon_paiming_1);
        } else if (item.getRank().equals("2")) {
            holder.mRankImage.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.GONE);
            holder.mRankImage.setImageResource(R.drawable.icon_paiming_2);
        } else if (item.getRank().equals("3")) {
            holder.mRankImage.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.GONE);
            holder.mRankImage.setImageResource(R.drawable.icon_paiming_3);
        } else {
            holder.mRankImage.setVisibility(View.GONE);
            holder.mRank.setVisibility(View.VISIBLE);
            holder.mRank.setText(item.getRank());
        }

        holder.mName.setText(item.getNickname());
        // Gender is turned into a string by concatenation, and age by `String.valueOf`, because
        // the view takes both as text.
        holder.mAge.setData("" + item.getGender(), String.valueOf(item.getAge()));
        holder.mLevel.setWealthLevel(item.getWealth_level());
        holder.mMoeny.setText(item.getText());
        final String room_id = item.getIn_room();
        final String is_live = item.getIs_live();

        // An empty room id or "0" means the user is in no room, so the button becomes the pink
        // outlined chat button. Any other value must be numeric text, because `Integer.valueOf`
        // parses it.
        if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
            holder.mClick.setTextColor(mContext.getResources().getColor(R.color.common_pink));
            holder.mClick.setBackgroundResource(R.drawable.shape_corners_4_stroke_pink_1);
            holder.mClick.setText(mContext.getResources().getString(R.string.room_msg_chat_list));
        } else {
            holder.mClick.setBackgroundResource(R.drawable.gradient_corner_4_fd5c4d_fb2d7a);
            holder.mClick.setTextColor(mContext.getResources().getColor(R.color.white));
            // The user is in a room, and `is_live` chooses between the in-room label and the live
            // label. Empty or "0" means not live; for example, "1" shows the live label.
            if (TextUtils.isEmpty(is_live) || Integer.valueOf(is_live) == 0) {
                holder.mClick.setText(mContext.getResources().getString(R.string.rank_item_rooming));
            } else {
                holder.mClick.setText(mContext.getResources().getString(R.string.rank_item_living));
            }
        }

        // The listener captures the row's final `room_id`, so a click repeats the binding's room
        // test and always acts as the button's label says.
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
                    ChatActivity.navToChat(mContext, item.getUid());
                } else {
                    RoomController.getInstance().startVoiceRoom(mContext, item.getIn_room());
                }

                // The rank list may be hosted inside `RoomRankListDialog`. In that case it is
                // dismissed after navigating, so the dialog does not stay above the chat or room
                // screen.
                if (mFragment != null && mFragment.getParentFragment() instanceof RoomRankListDialog) {
                    RoomRankListDialog dialog = (RoomRankListDialog) mFragment.getParentFragment();
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Caches the row's child views once per inflated layout so that binding does not look them up
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mRank;
        private ImageView mRankImage;
        private ImageView mAvatar;
        private TextView mName;
        private GenderAndAgeView mAge;
        private LevelView mLevel;
        private TextView mMoeny;
        private TextView mClick;

        public ViewHolder(View itemView) {
            super(itemView);
            mRank = (TextView) itemView.findViewById(R.id.item_rank);
            mAvatar = (ImageView) itemView.findViewById(R.id.item_avatar);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mAge = (GenderAndAgeView) itemView.findViewById(R.id.item_age);
            mLevel = (LevelView) itemView.findViewById(R.id.item_level);
            mMoeny = (TextView) itemView.findViewById(R.id.item_money);
            mRankImage = (ImageView) itemView.findViewById(R.id.item_rank_image);
            mClick = (TextView) itemView.findViewById(R.id.item_btn);
        }
    }
}
