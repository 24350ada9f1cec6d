/*
 * Shows a RecyclerView list of users, one row each with avatar, nickname, gender and age, live and
 * wealth levels, and either the user's signature or the days left on a ward plus a ward-level
 * badge. The owning screen feeds rows through addAll, which appends, and clear, which empties
 * everything. onBindViewHolder resets every per-row widget before filling it, because holders are
 * reused across positions. Tapping a row opens HomepageActivity with that row's uid.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class ProtectForMeAdapter extends RecyclerView.Adapter<ProtectForMeAdapter.ViewHolder> {

    /**
     * Only ever appended to or emptied, so a row's position equals its index here.
     */
    private List<User> mData = new ArrayList<>();
    private Context mContext;

    public ProtectForMeAdapter(Context context){
        mContext = context;
    }

    /**
     * Appends after the current end and notifies just the new range, e.g. with 10 rows held,
     * adding 10 notifies positions 10 to 19; an empty list leaves the data unchanged and sends no
     * notification, and data must not be null since ArrayList.addAll rejects it.
     */
    public void addAll(List<User> data) {
        // Size taken before adding, which is where the inserted range starts.
        int storeData = mData.size();
        if (mData.addAll(data)) {
            notifyItemRangeInserted(storeData, data.size());
        }
    }

    public void clear() {
        if (mData != null)
            mData.clear();
        // A full refresh is sent because every position has gone.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_protect_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        var user = mData.get(position);
        holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        user.getVip_data();

        holder.tv_nickname.setText(user.getNickname());
        holder.genderAndAgeView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
        holder.iv_live_level.setLiveLevel(user.getLive_level());
        holder.iv_wealth_level.setWealthLevel(user.getWealth_level() );

        // Signature is the default text for the line; it is replaced below when ward data exists.
        holder.tv_day.setText(user.getSign() == null ? "" : user.getSign());

        // Holders are recycled, so the badge and label from a previous row are cleared first;
        // otherwise they would leak into rows whose ward data is missing.
        holder.iv_protect_icon.setVisibility(View.GONE);
        holder.tv_protect_label.setText("");
        Ward_data ward_data = user.getWard_data();
        if (ward_data != null) {
            String text = setHtmlText("剩余", ward_data.getEnd_day(), "天");
            holder.tv_day.setText(Html.fromHtml(text));

            String level = ward_data.getLevel();
            // A null level leaves the badge hidden and the label empty from the reset above; "0"
            // also keeps the badge hidden.
            if (level != null) {
                if (!"0".equals(level)) {
                    // ImageRes maps the same level string to the badge drawable, the label text
                    // and the label colour.
                    holder.iv_protect_icon.setImageResource(ImageRes.getWardLevel(level));
                    holder.tv_protect_label.setText(ImageRes.getWardName(String.valueOf(level), holder.tv_protect_label.getContext()));
                    holder.tv_protect_label.setTextColor(holder.tv_protect_label.getResources().getColor(ImageRes.getWardTextColor(level)));
                    holder.iv_protect_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_protect_icon.setVisibility(View.GONE);
                }
            }
        }

        // The listener is set on every bind so a recycled row opens the uid of the user now shown,
        // not one bound earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("uid", user.getUid());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Builds markup for Html.fromHtml with the middle value in its own colour, e.g. day "7"
     * becomes the prefix, then <font color='#ff4d80'>7</font>, then the suffix; day is inserted as
     * is.
     */
    private String setHtmlText(String prefix, String day, String suffix) {
        return "<font color='#999999'>" + prefix + "</font><font color='#ff4d80'>"
                + day + "</font><font color='#999999'>" + suffix + "</font>";
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up each child view once per inflated row so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView sdv_avatar;
        private TextView tv_nickname;
        private GenderAndAgeView genderAndAgeView;
        private LevelView iv_live_level;
        private LevelView iv_wealth_level;
        private TextView tv_day;

        private ImageView iv_protect_icon;
        private TextView tv_protect_label;
        private ImageView iv_vip;

        public ViewHolder(View itemView) {
            super(itemView);
            sdv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            // The gender and age widget is found under the id ll_gender_box.
            genderAndAgeView = (GenderAndAgeView) itemView.findViewById(R.id.ll_gender_box);
            iv_live_level = (LevelView) itemView.findViewById(R.id.iv_live_level);
            iv_wealth_level = (LevelView) itemView.findViewById(R.id.iv_wealth_level);
            tv_day = (TextView) itemView.findViewById(R.id.tv_day);

            iv_protect_icon = (ImageView) itemView.findViewById(R.id.iv_protect_icon);
            tv_protect_label = (TextView) itemView.findViewById(R.id.tv_protect_label);
            iv_vip = itemView.findViewById(R.id.iv_vip);
        }
    }
}
