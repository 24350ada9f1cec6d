/*
 * Binds FansClubModel rows into fans_club_item_layout views and forwards taps on the renew button,
 * the badge label, the avatar and the whole row to a single OnFansClubItemClickListener. The list
 * given to the constructor is kept and changed in place by refresh, which either replaces or
 * appends rows and sends the matching change notification.
 */
package com.pelvonor.chat.modules.me.fansclub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.modules.me.fansclub.model.FansClubModel;
import com.pelvonor.chat.modules.me.fansclub.model.JoinClubData;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class FansClubAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    /**
     * The backing list is held by reference, not copied; refresh clears it and adds to it, so it
     * must be a mutable list such as the ArrayList the activity passes in.
     */
    private List<FansClubModel> mData;
    /**
     * May be null; taps are then ignored.
     */
    private OnFansClubItemClickListener mListener;

    public FansClubAdapter(Context context, List<FansClubModel> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setOnFansClubItemClickListener(OnFansClubItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fans_club_item_layout, parent, false);
        return new FansClubHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FansClubHolder fansClubHolder = (FansClubHolder) holder;

        final FansClubModel model = mData.get(position);

        fansClubHolder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(model.getAvatar()));
        fansClubHolder.tvName.setText(model.getTitle());
        fansClubHolder.tvEndTime.setText(model.getText());
        fansClubHolder.tvHoneyNumber.setText(model.getText2());

        JoinClubData join_club_data = model.getJoin_club_data();
        // This requires join_club_data to be present and club_level to be a decimal integer
        // string, because Integer.valueOf parses it directly.
        fansClubHolder.clubLevelView.setLevel(join_club_data.getName(), Integer.valueOf(join_club_data.getClub_level()));
        if ("1".equals(join_club_data.getBadge())) {
            fansClubHolder.tvbadgeStatus.setText("已佩带徽章");
        } else {
            fansClubHolder.tvbadgeStatus.setText("佩戴徽章");
        }

        // in_room takes precedence over is_live; the GONE branch matters because holders are
        // recycled and would otherwise keep an earlier row's label.
        if("1".equals(model.getIn_room())){//是否在房间中，用于显示房间中字样
            fansClubHolder.tvRoomStatus.setVisibility(View.VISIBLE);
            fansClubHolder.tvRoomStatus.setText("房间中");

        }else if("1".equals(model.getIs_live())){//是否直播中，用于显示直播中字样
            fansClubHolder.tvRoomStatus.setVisibility(View.VISIBLE);
            fansClubHolder.tvRoomStatus.setText("直播中");

        }else{
            fansClubHolder.tvRoomStatus.setVisibility(View.GONE);
        }

        // The listeners are attached again on every bind, so a recycled holder reports the model
        // it currently shows rather than an earlier one.
        fansClubHolder.tvRenew.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRenewClick(model);
            }
        });

        fansClubHolder.tvbadgeStatus.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onBadgeClick(model);
            }
        });

        fansClubHolder.sdvAvatar.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAvatarClick(model);
            }
        });

        fansClubHolder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onFansItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * With isFreshHf the list is emptied and fully redrawn; otherwise only the appended range is
     * announced, so 10 existing rows plus 5 new ones inserts positions 10 to 14. Null data appends
     * nothing and, when appending, sends no notification.
     */
    public void refresh(boolean isFreshHf, List<FansClubModel> data) {
        if (isFreshHf) {
            mData.clear();
        }
        final int preSize = mData.size();
        if (data != null) {
            mData.addAll(data);
        }
        if (isFreshHf) {
            notifyDataSetChanged();
        } else if (data != null) {
            notifyItemRangeInserted(preSize, data.size());
        }
    }

    /**
     * Caches the row's child views once so binding does not look them up again.
     */
    static class FansClubHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdvAvatar;
        TextView tvName;
        TextView tvEndTime;
        TextView tvHoneyNumber;
        FansClubLevelView clubLevelView;
        TextView tvRenew;
        TextView tvbadgeStatus;

        TextView tvRoomStatus;

        public FansClubHolder(View itemView) {
            super(itemView);
            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvbadgeStatus = itemView.findViewById(R.id.tv_badge_status);
            tvRenew = itemView.findViewById(R.id.tv_renew);
            tvEndTime = itemView.findViewById(R.id.tv_endtime);
            tvHoneyNumber = itemView.findViewById(R.id.tv_honey_number);
            clubLevelView = itemView.findViewById(R.id.fansclublevelview);
            tvRoomStatus = itemView.findViewById(R.id.tv_room_status);
        }
    }

    /**
     * Implemented by the hosting screen; every callback receives the model of the row that was
     * tapped.
     */
    public interface OnFansClubItemClickListener {
        void onRenewClick(FansClubModel model);

        void onBadgeClick(FansClubModel model);

        void onAvatarClick(FansClubModel model);

        void onFansItemClick(FansClubModel model);
    }
}
