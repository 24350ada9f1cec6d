package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.FansGroupListData;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomFansGroupListAdapter extends RecyclerView.Adapter<RoomFansGroupListAdapter.ViewHolder> {
    private List<FansGroupListData.ListBean> mDatas = new ArrayList<>();
    private Context mContext;

    public RoomFansGroupListAdapter(Context context) {
        mContext = context;
    }


    /**
     * Sends a refresh only when there was something to remove.
     */
    public void clear(){
        if (!mDatas.isEmpty()){
            mDatas.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the existing rows. The caller must call clear first if it wants to replace them.
     */
    public void addAll(List<FansGroupListData.ListBean> datas){
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Returns the default type, so every row shares the item_fans_group_list layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_group_list,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FansGroupListData.ListBean sectionItemBean = mDatas.get(position);
        OtherUtils.glideLoadCircleImage(sectionItemBean.getAvatar(), holder.mAvatar, mContext);
        // The rank must not be null. Ranks "1" to "3" swap the text for the matching medal
        // drawable, and any other value, such as "4" or "", is shown as text.
        if (sectionItemBean.getRank().equals("1")){
            holder.mRankImage.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.GONE);
            holder.mRankImage.setImageResource(R.drawable.icon_paiming_1);
        }else if (sectionItemBean.getRank().equals("2")){
            holder.mRankImage.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.GONE);
            holder.mRankImage.setImageResource(R.drawable.icon_paiming_2);
        }else if (sectionItemBean.getRank().equals("3")){
            holder.mRankImage.setVisibility(View.VISIBLE);
            holder.mRank.setVisibility(View.GONE);
            holder.mRankImage.setImageResource(R.drawable.icon_paiming_3);
        }else {
            holder.mRankImage.setVisibility(View.GONE);
            holder.mRank.setVisibility(View.VISIBLE);
            holder.mRank.setText(sectionItemBean.getRank());
        }
        holder.mName.setText(sectionItemBean.getTitle());
        holder.mAge.setData(sectionItemBean.getGender() + "", String.valueOf(sectionItemBean.getAge()));
        holder.mLevel.setWealthLevel(sectionItemBean.getWealth_level());
        holder.mSign.setText(sectionItemBean.getSign());
        holder.mCount.setText(sectionItemBean.getText());
        // join_club_data must be present, and club_level must be a parsable integer string,
        // because both are used without checks.
        FansGroupListData.ListBean.JoinClubDataBean join_club_data = sectionItemBean.getJoin_club_data();
        holder.mClubLvel.setLevel(join_club_data.getName(),Integer.valueOf(join_club_data.getClub_level()));
        Ward_data ward_data = sectionItemBean.getWard_data();
        // The guard icon is shown only when the level is non-empty and not "0".
        // ImageRes.getWardLevel maps it to a drawable. The icon is hidden in every other case,
        // including when there is no ward data.
        if (ward_data != null) {
            String level = ward_data.getLevel();
            if (!TextUtils.isEmpty(level) && !"0".equals(level)) {
                holder.mIvWardLevel.setVisibility(View.VISIBLE);
                holder.mIvWardLevel.setImageResource(ImageRes.getWardLevel(level));
            } else {
                holder.mIvWardLevel.setVisibility(View.GONE);
            }
        }else {
            holder.mIvWardLevel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAvatar,mRankImage;
        private TextView mName;
        private GenderAndAgeView mAge;
        private LevelView mLevel;
        private TextView mSign,mRank,mCount;
        private FansClubLevelView mClubLvel;
        private ImageView mIvWardLevel;

        public ViewHolder(View itemView) {
            super(itemView);
            mRank = (TextView) itemView.findViewById(R.id.item_rank);
            mAvatar = (ImageView) itemView.findViewById(R.id.item_avatar);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mAge = (GenderAndAgeView) itemView.findViewById(R.id.item_age);
            mLevel = (LevelView) itemView.findViewById(R.id.item_level);
            mSign = (TextView) itemView.findViewById(R.id.item_sign);
            mRankImage = (ImageView) itemView.findViewById(R.id.item_rank_image);
            mCount = (TextView) itemView.findViewById(R.id.item_count);
            mClubLvel = (FansClubLevelView) itemView.findViewById(R.id.item_club_level);
            mIvWardLevel = itemView.findViewById(R.id.iv_ward_level);
        }
    }
}
