/*
 * Lists users, each with avatar, nickname, age, gender badge and wealth level. A tap on either the
 * row or its exchange button is reported to one listener together with that user. Rows are
 * appended with addAll and dropped all at once with clear. The listener field is read at tap time,
 * so setOnClickSelectListener may be called before or after data arrives.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class ExchangeFavListAdapter extends RecyclerView.Adapter<ExchangeFavListAdapter.FavListViewHolder> {

    private OnClickSelectListener mListener;
    /**
     * Owned by the adapter: addAll copies the caller's elements into it rather than keeping the
     * caller's list.
     */
    private List<User> mDatas = new ArrayList<>();

    @Override
    public FavListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recharge_to_another_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FavListViewHolder holder, int position) {
        final User user = mDatas.get(position);
        holder.avatarView.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.nicknameView.setText(user.getNickname());
        holder.tv_age.setText(String.valueOf(user.getAge()));
        // Gender 2 selects the girl background and female icon; every other value, including
        // unknown ones, gets the boy background and male icon.
        holder.gender_layout.setBackgroundResource(user.getGender() == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
        holder.sdv_gender.setImageResource(user.getGender() == 2 ? R.drawable.icon_female : R.drawable.icon_male);
        holder.levelView.setWealthLevel(user.getWealth_level());
        // Both views carry the bound user as a tag, so code holding only the view can recover
        // which user it shows.
        holder.itemView.setTag(user);
        holder.exchangeBtn.setTag(user);

        // A new listener is made on each bind so that the captured user always matches the row
        // being shown, even after the holder is recycled.
        holder.itemView.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (mListener != null) {
                    mListener.onClickSelectListener(user);
                }
            }
        });

        // The button and the row report the same callback with the same user, so the listener
        // cannot tell which one was tapped.
        holder.exchangeBtn.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (mListener != null) {
                    mListener.onClickSelectListener(user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnClickSelectListener(OnClickSelectListener listener) {
        mListener = listener;
    }

    /**
     * Notifies an insert starting at the old end. For example, 5 existing users plus 3 new ones
     * notifies positions 5 to 7. An empty input makes addAll return false, so nothing is notified.
     */
    public void addAll(List<User> data) {
        int size = this.mDatas.size();
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(size, data.size());
        }
    }

    public void clear() {
        if (mDatas != null) mDatas.clear();
        // A full change is notified even when the list was already empty.
        notifyDataSetChanged();
    }

    public interface OnClickSelectListener {
        /**
         * Receives the bound user for both row taps and button taps.
         */
        void onClickSelectListener(User user);
    }

    public class FavListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private View gender_layout;
        private SimpleDraweeView sdv_gender;
        private TextView tv_age;
        private LevelView levelView;
        private TextView exchangeBtn;

        public FavListViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.avatar);
            nicknameView = view.findViewById(R.id.nickname);
            gender_layout = view.findViewById(R.id.gender_layout);
            sdv_gender = view.findViewById(R.id.sdv_gender);
            tv_age = view.findViewById(R.id.tv_age);
            // Loaded from the app's assets by exact file name, once for each holder created.
            Typeface typeFace = Typeface.createFromAsset(tv_age.getContext().getAssets(), "DINCondensedBold.woff.ttf");
            tv_age.setTypeface(typeFace);
            levelView = view.findViewById(R.id.level);
            exchangeBtn = view.findViewById(R.id.exchange_btn);
            // The button is forced visible in every holder, whatever its visibility in the layout.
            exchangeBtn.setVisibility(View.VISIBLE);
        }

    }
}
