/*
 * Shows users as tiles with an avatar and a nickname. Tapping a tile hides the soft keyboard,
 * hands the user's room cover images to RoomController and enters a voice room, using the user's
 * uid as the room id. addAll adds rows and skips duplicates, and clear removes them all at once.
 */
package com.pelvonor.chat.modules.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class SearchViewedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<User> mDatas = new ArrayList<>();
    private Context mContext;

    public SearchViewedAdapter(Context context) {
        mContext=context;
    }





    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_viewed_item, parent, false);
            return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Every row uses the same layout, so the holder is cast straight to ViewHolder.
            final User user = mDatas.get(position);
            ViewHolder contentViewHolder = (ViewHolder) holder;
            contentViewHolder.avator.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
            contentViewHolder.nickName.setText(user.getNickname());
            contentViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OtherUtils.hideSoftInputFromWindow(v);
                    RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                    // The room id passed here is the user's uid, not an in_room value.
                    RoomController.getInstance().startVoiceRoom(mContext,String.valueOf(user.getUid()));
                }
            });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avator;
        private TextView nickName;
        private View root;
        public ViewHolder(View root) {
            super(root);
            this.root=root;
            avator = (SimpleDraweeView) root.findViewById(R.id.gift_user_avator);
            nickName = (TextView) root.findViewById(R.id.gift_user_nickname);
        }
    }

    /**
     * Adds only users not already listed, checked through contains and so through User.equals,
     * then announces one range for what was appended. With 4 rows and 3 incoming users of which
     * one is a duplicate, the list grows to 6 and positions 4 and 5 are announced. Nothing is
     * announced when every user was already present.
     */
    public void addAll(List<User> mUserList) {
        int prev = mDatas.size();
        for (User user : mUserList) {
            if (!mDatas.contains(user)) {
                mDatas.add(user);
             }
        }
        if (prev != mDatas.size())
            notifyItemRangeInserted(prev, Math.abs(mDatas.size() - prev));
    }

    /**
     * Empties the list and tells the RecyclerView.
     */
    public void clear(){
        mDatas.clear();
        notifyDataSetChanged();
    }

}
