/*
 * Binds one row per User in the search results: avatar, nickname, location, last-online text, id,
 * room status, gender and age, and a noble badge. The owning screen fills the list with addAll and
 * empties it with clear. Tapping a row opens HomepageActivity for that uid. Tapping the status
 * text enters the user's voice room through RoomController. Tapping the call text starts a video
 * chat through AVChatController, and when MyApplication.SpeedDatingState is not 0 it ends the
 * speed-dating session first.
 */
package com.pelvonor.chat.modules.search.adapter;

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
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

    private List<User> mData = new ArrayList<>();
    private Context mContext;

    public SearchResultAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void clear() {
        if (mData != null)
            mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends and announces only the new range: with 10 rows and 5 added, positions 10 to 14 are
     * reported as inserted. Nothing is announced when addAll returns false, as for an empty list.
     */
    public void addAll(List<User> list) {
        int prev = mData.size();
        if (mData.addAll(list)) {
            notifyItemRangeInserted(prev, list.size());
        }
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, final int position) {
        final User user = mData.get(position);
        holder.civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tv_name.setText(user.getNickname());//用户名

        // Province and city are joined with a space, so "A" and "B" give "A B"; a null province
        // leaves only the city.
        String location = "" + (user.getProvince() != null ? user.getProvince() + " " : "") + user.getCity();
        holder.tv_location.setText(location);
        // The location line is hidden only when the joined text is empty.
        holder.tv_location.setVisibility(location.isEmpty() ? View.GONE : View.VISIBLE);

        // Concatenating with an empty string turns a null last-online value into the text "null"
        // instead of throwing.
        String time = "" + user.getLast_online_at_text();

        holder.tv_distance_time.setText(time);
        // The id label string is placed in front of the numeric uid.
        holder.tv_id.setText(TextUtils.concat(mContext.getResources().getString(R.string.id_label), String.valueOf(user.getUid())));

        holder.tv_status.setText(user.getIn_room_text());
        // An in_room of "0" means the user is not in a room: the status is hidden and the call
        // button shows only if canShowSupei allows it. Any other value is a room id, so the status
        // shows and the call button is hidden.
        if (user.getIn_room().equals("0")) {
            holder.tv_status.setVisibility(View.GONE);
            holder.tv_call.setVisibility(OtherUtils.canShowSupei() ? View.VISIBLE : View.GONE);
        } else {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_call.setVisibility(View.GONE);
        }
        holder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                // in_room is parsed as a Long and turned back into a string, so "0123" is passed
                // as "123".
                RoomController.getInstance().startVoiceRoom(mContext, String.valueOf(Long.valueOf(user.getIn_room())));
            }
        });

        holder.genderAndAgeView.setData(user.getGender() + "", user.getAge() + "");
        holder.tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A SpeedDatingState of 0 calls at once; otherwise the current session is ended
                // first, and the call starts only in the success callback.
                if (MyApplication.SpeedDatingState == 0) {
                    AVChatController.getInstance().startVideoChat(mContext, String.valueOf(mData.get(position).getUid()), CreateInType.AVCHAT.getValue(), null);
                } else
                    SpeedDatingConstants.endDating(mContext, new SpeedDatingCallBack() {
                        @Override
                        public void endDatingSuccess() {
                            AVChatController.getInstance().startVideoChat(mContext, String.valueOf(user.getUid()), CreateInType.AVCHAT.getValue(), null);

                        }
                    });
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                // HomepageActivity receives the user's uid under the "uid" extra.
                intent.putExtra("uid", user.getUid());
                mContext.startActivity(intent);

            }
        });

        // A null or "0" noble level hides the badge; otherwise level n picks imageNoble[n - 1], so
        // level 3 shows the third image.
        if (user.getNoble_level() == null || TextUtils.equals("0", user.getNoble_level())) {
            holder.iv_noble_level.setVisibility(View.GONE);
        } else {
            holder.iv_noble_level.setVisibility(View.VISIBLE);
            holder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(user.getNoble_level()) - 1]);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Finds each child view once per inflated row, so rebinding a recycled row does not repeat the
     * lookups.
     */
    class SearchResultViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private TextView tv_distance_time;
        private TextView tv_location;
        private TextView tv_status;
        private TextView tv_id;
        private TextView tv_call;
        private SimpleDraweeView civ_avatar;
        private GenderAndAgeView genderAndAgeView;
        private ImageView iv_noble_level;

        SearchResultViewHolder(View itemView) {
            super(itemView);
            civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.civ_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.textView_nickname);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            tv_distance_time = (TextView) itemView.findViewById(R.id.tv_distance_time);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_id = (TextView) itemView.findViewById(R.id.search_id);
            tv_call = (TextView) itemView.findViewById(R.id.tv_call);
            genderAndAgeView = (GenderAndAgeView) itemView.findViewById(R.id.gender_age_view);
            iv_noble_level = (ImageView) itemView.findViewById(R.id.iv_noble_level);
        }
    }
}
