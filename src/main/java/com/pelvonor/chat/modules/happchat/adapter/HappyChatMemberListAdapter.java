/*
 * Feeds a RecyclerView a flat list of rows, group titles and members, built from GroupMember
 * groups, with collapsible groups and an optional check mode. mGroups holds the groups in order
 * and mData holds the rows currently shown. refresh fills both lists, collapse removes a group's
 * members from mData, and expand puts them back after the title. Row types come from each item's
 * getType: 1 for a title and 2 for a member. Click handlers capture the row position at bind time,
 * so each insert or removal is followed by rebinding the rows after it.
 */
package com.pelvonor.chat.modules.happchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.modules.family.model.FamilyMemenber;
import com.pelvonor.chat.modules.happchat.model.GroupMember;
import com.pelvonor.chat.modules.happchat.utils.GroupToListUtil;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class HappyChatMemberListAdapter extends RecyclerView.Adapter {
    public static final int TYPE_STICKY_TITLE = 1;
    public static final int TYPE_NORMAL_ITEM = 2;

    private LayoutInflater mInflater;
    /**
     * Rows currently shown; this is the list the caller passed in, cleared and refilled in place.
     */
    private List<FamilyMemenber> mData;
    /**
     * True while check boxes are shown; in this mode member taps toggle checks instead of opening
     * a homepage.
     */
    private boolean canChecked = false;
    private OnHappyChatMemberItemClickListener mListener;
    /**
     * Groups in order; the position in a title's StickAttr indexes into this list.
     */
    private List<GroupMember> mGroups;

    public HappyChatMemberListAdapter(Context context, List<FamilyMemenber> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mGroups = new ArrayList<>();
    }

    public void setOnHappyChatMemberItemClickListener(OnHappyChatMemberItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Both lists are replaced, not appended to; the rows come from GroupToListUtil and the whole
     * view is rebound.
     */
    public void refresh(List<GroupMember> data) {
        mGroups.clear();
        mGroups.addAll(data);
        mData.clear();
        mData.addAll(GroupToListUtil.groupMemberToList(data));
        notifyDataSetChanged();
    }

    public void toggleCheck() {
        // Leaving check mode clears every check without notifying, because this method rebinds
        // everything once afterwards.
        canChecked = !canChecked;
        if (!canChecked) {
            // 取消选择，全数还原
            resetCheck(false);
        }
        notifyDataSetChanged();
    }

    public boolean canChecked() {
        return canChecked;
    }

    /**
     * Clears each group's selection and each title row's check; pass false when the caller will
     * notify itself, as toggleCheck does.
     */
    public void resetCheck(boolean isNeedNotify) {
        for (int i = 0; i < mGroups.size(); i++) {
            mGroups.get(i).toggleSelectGroup(false);
        }
        for (int i = 0; i < mData.size(); i++) {
            FamilyMemenber item = mData.get(i);
            if (item.getType() == TYPE_STICKY_TITLE) {
                item.getStickAttr().setChecked(false);
            }
        }
        if (isNeedNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Sets every group and every shown title to isAll without calling the listener, so the caller
     * must update its own count.
     */
    public void selecteAll(boolean isAll) {
        // 组选择
        for (int i = 0; i < mGroups.size(); i++) {
            mGroups.get(i).toggleSelectGroup(isAll);
        }
        // 头部状态改变
        for (int i = 0; i < mData.size(); i++) {
            FamilyMemenber item = mData.get(i);
            if (item.getType() == TYPE_STICKY_TITLE) {
                item.getStickAttr().setChecked(isAll);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True only when every group reports all selected; an empty group list counts as all selected.
     */
    public boolean isSelecteAll() {
        for (int i = 0; i < mGroups.size(); i++) {
            if (!mGroups.get(i).isSelectAll()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts checked member rows in mData, so members of collapsed groups are not counted because
     * they are not in mData.
     */
    public int getSelecteCount() {
        int count = 0;
        for (int i = 0; i < mData.size(); i++) {
            FamilyMemenber item = mData.get(i);
            if (item.getType() == TYPE_NORMAL_ITEM && item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_STICKY_TITLE) {
            // group title  type == 1
            holder = new GroupTitleHolder(mInflater.inflate(R.layout.happy_chat_member_list_group_item, parent, false));
        } else {
            holder = new MemberItemHolder(mInflater.inflate(R.layout.happy_chat_member_list_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupTitleHolder) {
            setupGroupTitleHolder((GroupTitleHolder) holder, position);
        } else if (holder instanceof MemberItemHolder) {
            setupMemberHolder((MemberItemHolder) holder, position);
        }
    }

    /**
     * Gender, age, level and noble icon are fixed values on every row; only the name and the check
     * state come from the item.
     */
    private void setupMemberHolder(MemberItemHolder holder, int position) {
        FamilyMemenber memenber = mData.get(position);
        holder.genderAndAgeView.setData("2", "18");
        holder.levelView.setLiveLevel(35);
        holder.ivNoble.setImageResource(ImageRes.imageNoble[3]);
        holder.tvName.setText(memenber.getName());
        holder.ivCheckStatus.setVisibility(canChecked ? View.VISIBLE : View.GONE);
        holder.ivCheckStatus.setImageResource(memenber.isChecked() ?
                R.drawable.ic_userinfo_checked : R.drawable.ic_userinfo_default);
        holder.itemView.setOnClickListener(v -> {
            // The title's check mirrors whether the group is now fully selected; the member row
            // and its title row are both rebound, and then the listener gets the new totals.
            if (canChecked) {
                memenber.setChecked(!memenber.isChecked());
                int groupPostion = memenber.getStickAttr().getPosition();
                GroupMember group = mGroups.get(groupPostion);
                // 是否是全选
                boolean isSelecteAllInGroup = group.isSelectAll();
                int groupIndexInList = findGroupTitleInItemPosition(groupPostion);
                FamilyMemenber groupTitle = mData.get(groupIndexInList);// 待测试找到的是不是Title
                groupTitle.getStickAttr().setChecked(isSelecteAllInGroup);
                notifyItemChanged(position);
                notifyItemChanged(groupIndexInList);
                selectedChange();
            } else {
                // Outside check mode a tap opens HomepageActivity with the uid extra set to "2".
                Intent intent = new Intent(v.getContext(), HomepageActivity.class);
                intent.putExtra("uid", "2");
                v.getContext().startActivity(intent);
            }
        });
    }

    private void setupGroupTitleHolder(GroupTitleHolder holder, int position) {
        FamilyMemenber memenber = mData.get(position);
        FamilyMemenber.StickAttr stickAttr = memenber.getStickAttr();
        if (stickAttr.isExpand()) {
            holder.arrow.setImageResource(R.drawable.ic_group_downarrow);
            holder.viewRoot.setBackgroundResource(R.color.white);
        } else {
            holder.viewRoot.setBackgroundResource(R.color.stick_title_bg);
            holder.arrow.setImageResource(R.drawable.ic_uparrow);
        }
        holder.ivCheckStatus.setVisibility(canChecked ? View.VISIBLE : View.GONE);
        holder.ivCheckStatus.setImageResource(stickAttr.isChecked() ?
                R.drawable.ic_userinfo_checked : R.drawable.ic_userinfo_default);
        holder.tvTitle.setText(memenber.getStickyTitle());
        // position is captured here and stays correct only because collapse and expand rebind the
        // rows after each change.
        holder.itemView.setOnClickListener(v -> {
            // 增删item的动画，待加
            toggleExpand(stickAttr, position);
        });
        // Checking the title applies to the whole group; the title and its members are rebound, so
        // a group of four rebinds five rows starting at the title.
        holder.ivCheckStatus.setOnClickListener(v -> {
            stickAttr.setChecked(!stickAttr.isChecked());
            GroupMember group = mGroups.get(stickAttr.getPosition());
            group.toggleSelectGroup(stickAttr.isChecked());
            notifyItemRangeChanged(position, group.getMembers().size() + 1);
            selectedChange();
        });
    }

    /**
     * Finds a group's title row by adding the group index (one title per earlier group) to the
     * member counts of the earlier expanded groups. With two groups of four, group 1's title is at
     * 4 + 1 = 5 when group 0 is expanded, and at 1 when group 0 is collapsed.
     */
    private int findGroupTitleInItemPosition(int groupPosition) {
        int result = 0;
        for (int i = 0; i < groupPosition; i++) {
            GroupMember group = mGroups.get(i);
            boolean isExpand = group.isExpand();
            if (isExpand) {
                result = result + group.getMembers().size();
            }
        }
        result = result + groupPosition;
        return result;
    }

    /**
     * Chooses collapse or expand from the state before the flip; the group's own flag is then
     * synced so findGroupTitleInItemPosition sees the new layout.
     */
    private void toggleExpand(FamilyMemenber.StickAttr stickAttr, int position) {
        if (stickAttr.isExpand()) {
            collapse(stickAttr, position);
        } else {
            expand(stickAttr, position);
        }
        stickAttr.setExpand(!stickAttr.isExpand());// 改变展开状态
        notifyItemChanged(position);
        mGroups.get(stickAttr.getPosition()).setExpand(stickAttr.isExpand());
    }

    /**
     * Counts checked members across each group's member list, not mData, so a check made on a row
     * counts only if that row is the same object as the group's member; isSelectAll stays true
     * when there are no members.
     */
    private void selectedChange() {
        if (mListener != null) {
            int count = 0;
            boolean isSelectAll = true;
            for (int i = 0; i < mGroups.size(); i++) {
                GroupMember group = mGroups.get(i);
                for (int j = 0; j < group.getMembers().size(); j++) {
                    if (group.getMembers().get(j).isChecked()) {
                        count++;
                    } else {
                        isSelectAll = false;
                    }
                }
            }
            mListener.onSelectedChange(count, isSelectAll);
        }
    }

    /**
     * removeAll drops every row equal to one of the group's members. position is pre-incremented
     * to the first member row, so a title at 0 with four members removes rows 1 to 4 and then
     * rebinds rows from 1 to the end, which updates their captured positions.
     */
    private void collapse(FamilyMemenber.StickAttr stickAttr, int position) {
        int groupPosition = stickAttr.getPosition();
        GroupMember groupMember = mGroups.get(groupPosition);
        mData.removeAll(groupMember.getMembers());
        notifyItemRangeRemoved(++position, mGroups.get(groupPosition).getMembers().size());
        notifyItemRangeChanged(position, mData.size() - position);// 更新了adapter中绑定的position
    }

    private void expand(FamilyMemenber.StickAttr stickAttr, int position) {
        // 展开需要根据groupPosition 从mGroups中找到对应的children，然后添加到mData中
        int groupPosition = stickAttr.getPosition();
        // Members go right after the title, and the rows after the inserted block are rebound
        // because their positions moved.
        mData.addAll(++position, mGroups.get(groupPosition).getMembers());
        notifyItemRangeInserted(position, mGroups.get(groupPosition).getMembers().size());
        notifyItemRangeChanged(position + mGroups.get(groupPosition).getMembers().size(), mData.size());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    static class GroupTitleHolder extends RecyclerView.ViewHolder {
        ImageView arrow;
        TextView tvTitle;
        View viewRoot;
        ImageView ivCheckStatus;

        public GroupTitleHolder(View itemView) {
            super(itemView);
            arrow = itemView.findViewById(R.id.iv_arrow);
            tvTitle = itemView.findViewById(R.id.tv_group_title);
            viewRoot = itemView.findViewById(R.id.root);
            ivCheckStatus = itemView.findViewById(R.id.iv_check_status);
        }

        // 箭头旋转动画
        private void animateExpand() {
            // Turns the arrow half a turn about its center over 300 ms; setFillAfter keeps the end
            // angle once the animation finishes.
            RotateAnimation rotate = new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            arrow.setAnimation(rotate);
        }

        private void animateCollapse() {
            // The reverse half turn, from 180 back to 360 degrees.
            RotateAnimation rotate = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            arrow.setAnimation(rotate);
        }
    }

    static class MemberItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvAvatar;
        TextView tvName;
        ImageView ivNoble;
        GenderAndAgeView genderAndAgeView;
        LevelView levelView;
        ImageView ivCheckStatus;

        public MemberItemHolder(View itemView) {
            super(itemView);
            sdvAvatar = itemView.findViewById(R.id.sdv_memenber_avatar);
            tvName = itemView.findViewById(R.id.tv_memenber_name);
            ivNoble = itemView.findViewById(R.id.iv_memenber_noble);
            genderAndAgeView = itemView.findViewById(R.id.memenber_gender);
            levelView = itemView.findViewById(R.id.zuzhang_level);
            ivCheckStatus = itemView.findViewById(R.id.iv_check_status);
        }
    }

    /**
     * Receives the selected member count and whether every member is selected, each time a row or
     * title check changes.
     */
    public interface OnHappyChatMemberItemClickListener {
        void onSelectedChange(int checkedCount, boolean isSelectAll);
    }
}
