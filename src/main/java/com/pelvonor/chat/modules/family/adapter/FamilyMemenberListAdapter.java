/*
 * Shows a flat RecyclerView list that mixes header rows and member rows, and picks each row's
 * layout from the item's getType() value. The caller's list is kept as mData and shared by every
 * method. refresh appends to it or replaces it. removeItem deletes a member, and also deletes its
 * group's header when no member of that type is left. setJobTitle changes one member's type and
 * rebuilds the whole list into groups for types 100, 3, 2 and 0, in that order. Member rows report
 * taps to an optional listener, and toggleGongXian switches the contribution label on all rows.
 */
package com.pelvonor.chat.modules.family.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.pelvonor.chat.modules.family.model.FamilyMemenber;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemenberListAdapter extends RecyclerView.Adapter {

    /**
     * The constructor stores the caller's list reference itself, so refresh, removeItem and
     * setJobTitle also change the list the caller passed in.
     */
    private List<FamilyMemenber> mData;
    private LayoutInflater mInflater;

    /**
     * getItemViewType returns the item's getType(). onCreateViewHolder compares it only with
     * TYPE_STICKY_HEADER, so any other value gets the member layout.
     */
    public static final int TYPE_STICKY_HEADER = 1;
    public static final int TYPE_NORMAL_ITEM = 2;
    /**
     * Chooses between the two contribution labels when a member row is bound. It starts true and
     * changes only through toggleGongXian.
     */
    private boolean showToday = true;

    private FamilyMemberListItemClickListener mListener;

    public void setFamilyMemberListItemClickListener(FamilyMemberListItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 刷新
     */
    public void refresh(boolean clear, List<FamilyMemenber> familyMemenberData) {
        // A null list is ignored completely, so even with clear set to true the old rows stay.
        if (familyMemenberData == null) {
            return;
        }
        if (clear) {
            this.mData.clear();
        }
        // New rows are inserted after the old end. For example, 10 existing rows plus 5 new ones
        // notifies an insert of 5 starting at 10, which covers positions 10 to 14. With clear set,
        // start is 0 and a full data-set change is sent instead.
        int start = this.mData.size();
        this.mData.addAll(familyMemenberData);
        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, familyMemenberData.size());
        }
    }

    /**
     * 获取数据
     */
    public List<FamilyMemenber> getData() {
        return mData;
    }

    /**
     * Rebinds every row because the label is chosen from showToday at bind time.
     */
    public void toggleGongXian(boolean showToday) {
        this.showToday = showToday;
        notifyDataSetChanged();
    }

    public interface FamilyMemberListItemClickListener {
        /**
         * 点击一个成员
         */
        public void onMemberItemClick(FamilyMemenber familyMemenber, int position);
    }

    public FamilyMemenberListAdapter(Context context, List<FamilyMemenber> data) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * position must be in range. After the removal, the loop checks whether any remaining item has
     * the removed item's member type. That result decides whether the group's header row is
     * removed too.
     */
    public void removeItem(int position) {
        FamilyMemenber removedMember = this.mData.remove(position);
        int type = removedMember.getMemberType();

        boolean stillHasSameTypeMembers = false;
        for (int i = 0; i < mData.size(); i++) {
            if (type == mData.get(i).getMemberType()) {
                stillHasSameTypeMembers = true;
                break;
            }
        }
        if (stillHasSameTypeMembers) {
            notifyItemRemoved(position);
            // Rows after the removed one move down by one, so they are rebound to refresh the
            // position captured in their click handlers. For example, removing index 3 from 9
            // items leaves 8 items and rebinds positions 3 to 7.
            notifyItemRangeChanged(position, mData.size() - position);
        } else {
            //移除该条目时，同时移除对应的标题项
            int indexToRemoveTitle = -1;
            // Only types 3, 2 and 0 are mapped to a header title here. For any other type
            // indexToRemoveTitle stays -1, and only the member row is removed.
            if (type == 3) {
                indexToRemoveTitle = findStickyTitlePosition("副族长");
            } else if (type == 2) {
                indexToRemoveTitle = findStickyTitlePosition("长老");
            } else if (type == 0) {
                indexToRemoveTitle = findStickyTitlePosition("普通成员");
            }

            // In lists built by setJobTitle, a header comes before its group. Its index is
            // therefore below position and is not shifted by the member removal, so the member can
            // be notified first and the header second.
            notifyItemRemoved(position);
            if (indexToRemoveTitle != -1) {
                mData.remove(indexToRemoveTitle);
                notifyItemRemoved(indexToRemoveTitle);
                // Every row from the header's old index onward has moved, so they are rebound from
                // there to the end.
                notifyItemRangeChanged(indexToRemoveTitle, mData.size() - indexToRemoveTitle);
            } else {
                notifyItemRangeChanged(position, mData.size() - position);
            }
        }
    }

    public void setZhangLao(FamilyMemenber familyMemenber, int position) {
        setJobTitle(position, 2);
    }

    public void setFuZuZhang(FamilyMemenber familyMemenber, int position) {
        setJobTitle(position, 3);
    }

    public void setNomarl(FamilyMemenber familyMemenber, int position) {
        setJobTitle(position, 0);
    }

    /**
     * Writes the new type onto the item at position, then sorts every item into buckets for types
     * 100, 3, 2 and 0. Items whose member type matches none of these four cases are left out of
     * the rebuilt list. Each non-empty bucket gets a new header item in front of it. For example,
     * if a type 0 member who was the only one of that type is set to 2, it moves under the "长老"
     * header and the "普通成员" header disappears.
     */
    private void setJobTitle(int position, int type) {
        mData.get(position).setMemberType(type);
        List<FamilyMemenber> zuzhangData = new ArrayList<>();
        List<FamilyMemenber> fuZuZhangData = new ArrayList<>();
        List<FamilyMemenber> zhanghLaoData = new ArrayList<>();
        List<FamilyMemenber> putongChengYuanData = new ArrayList<>();

        for (int i = 0; i < mData.size(); i++) {
            FamilyMemenber familyMemenber = mData.get(i);
            int memberType = familyMemenber.getMemberType();
            switch (memberType) {
                case 100://族长
                    zuzhangData.add(familyMemenber);
                    break;
                case 3:
                    fuZuZhangData.add(familyMemenber);
                    break;
                case 2:
                    zhanghLaoData.add(familyMemenber);
                    break;
                case 0:
                    putongChengYuanData.add(familyMemenber);
                    break;
            }
        }

        List<FamilyMemenber> retList = new ArrayList<>();

        if (zuzhangData.size() > 0) {
            FamilyMemenber titleMember = new FamilyMemenber(1);
            titleMember.setStickyTitle("族长");
            retList.add(titleMember);
            retList.addAll(zuzhangData);
        }

        if (fuZuZhangData.size() > 0) {
            FamilyMemenber titleMember = new FamilyMemenber(1);
            titleMember.setStickyTitle("副族长");
            retList.add(titleMember);
            retList.addAll(fuZuZhangData);
        }

        if (zhanghLaoData.size() > 0) {
            FamilyMemenber titleMember = new FamilyMemenber(1);
            titleMember.setStickyTitle("长老");
            retList.add(titleMember);
            retList.addAll(zhanghLaoData);
        }

        if (putongChengYuanData.size() > 0) {
            FamilyMemenber titleMember = new FamilyMemenber(1);
            titleMember.setStickyTitle("普通成员");
            retList.add(titleMember);
            retList.addAll(putongChengYuanData);
        }

        // The buckets were filled before refresh clears mData. retList still holds the member
        // references, so they survive the clear and are added back.
        refresh(true, retList);
    }

    //查找给定title在数据集中的位置
    private int findStickyTitlePosition(String targetTitle) {
        int position = -1;
        int i = 0;
        for (; i < mData.size(); i++) {
            FamilyMemenber member = mData.get(i);
            String title = member.getStickyTitle();
            if (targetTitle.equals(title)) {
                position = i;
                break;
            }
        }
        return position;
    }


    public FamilyMemenber getItem(int position) {
        return mData.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STICKY_HEADER) {
            return new HeaderStickyViewHolder(mInflater.inflate(R.layout.family_member_list_item_sticky_header, parent, false));
        } else {
            return new MemenberViewHolde(mInflater.inflate(R.layout.family_member_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderStickyViewHolder) {
            setupHeaderStickyViewHolder((HeaderStickyViewHolder) holder, position);
        } else {
            setupMemenberViewHolde((MemenberViewHolde) holder, position);
        }
    }

    private void setupMemenberViewHolde(MemenberViewHolde holde, int position) {
        // The click handler below captures this bind-time position. That is why removeItem rebinds
        // the shifted range after a removal.
        FamilyMemenber memenber = mData.get(position);
        holde.tvName.setText(memenber.getName());

        holde.genderAndAgeView.setData(2 + "", 18 + "");
        holde.levelView.setLiveLevel(35);
        holde.ivNoble.setImageResource(ImageRes.imageNoble[3]);
        if (showToday) {
            holde.tvGongXian.setText("今日贡献：2563");
        } else {
            holde.tvGongXian.setText("总贡献：5288");
        }
        holde.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onMemberItemClick(memenber, position);
            }
        });
        // A tap on the avatar starts HomepageActivity from the view's own context, separately from
        // the row tap that goes to mListener.
        holde.sdvAvatar.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), HomepageActivity.class);
            intent.putExtra("uid", 2 + "");
            v.getContext().startActivity(intent);
        });
    }

    private void setupHeaderStickyViewHolder(HeaderStickyViewHolder holde, int position) {
        holde.tvHeader.setText(mData.get(position).getStickyTitle());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here becomes viewType in onCreateViewHolder and selects the header or
        // member layout.
        return mData.get(position).getType();
    }


    /**
     * Looks up the child views once per holder, so binding does not repeat findViewById.
     */
    static class MemenberViewHolde extends RecyclerView.ViewHolder {

        SimpleDraweeView sdvAvatar;
        TextView tvName;
        ImageView ivNoble;
        GenderAndAgeView genderAndAgeView;
        LevelView levelView;
        TextView tvGongXian;
        ImageView ivHandle;

        public MemenberViewHolde(View itemView) {
            super(itemView);
            sdvAvatar = itemView.findViewById(R.id.sdv_memenber_avatar);
            tvName = itemView.findViewById(R.id.tv_memenber_name);
            ivNoble = itemView.findViewById(R.id.iv_memenber_noble);
            genderAndAgeView = itemView.findViewById(R.id.memenber_gender);
            levelView = itemView.findViewById(R.id.zuzhang_level);
            tvGongXian = itemView.findViewById(R.id.tv_gongxian);
            ivHandle = itemView.findViewById(R.id.iv_handle);
        }
    }

    static class HeaderStickyViewHolder extends RecyclerView.ViewHolder {

        TextView tvHeader;

        public HeaderStickyViewHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tv_header);
        }
    }

}
