/*
 * Lets the user tick tags from a list, each row showing the tag name and a checked or unchecked
 * icon based on is_select, where any non-zero value counts as selected. Tapping does not toggle a
 * tag; the adapter only reports the position through TagItemClickListener. The listener can call
 * checkedCanSelectedAble to keep the limit of 9 selections and then updateChecked, which flips the
 * flag and redraws that row. getCheckedData and getCheckListData read the selection back, and
 * addOwn puts a new tag at the top.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserTag> mData;

    private LayoutInflater mInflater;

    private TagItemClickListener mListener;

    public void setTagItemClickListener(TagItemClickListener listener) {
        this.mListener = listener;
    }

    public TagAdapter(Context context, List<UserTag> data) {
        this.mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagViewHolder(mInflater.inflate(R.layout.user_tag_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) holder;
        UserTag userTag = mData.get(position);
        tagViewHolder.tvName.setText(userTag.getName());
        // 0 shows the default icon, and any other value shows the checked icon.
        tagViewHolder.ivCheckStatus.setImageResource(userTag.getIs_select() == 0 ? R.drawable.ic_userinfo_default : R.drawable.ic_userinfo_checked);
        tagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Only the position is reported; the selection state stays the same until
                    // updateChecked is called.
                    mListener.onTagItemClick(position);
                }
            }
        });
    }

    public void refresh(List<UserTag> data) {
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    public String getCheckedData() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0 ; i < mData.size() ; i++) {
            // Any non-zero is_select counts as selected.
            if (mData.get(i).getIs_select() != 0) {
                builder.append(mData.get(i).getName() + ",");
            }
        }
        // With no selection, the result is an empty string.
        if (builder.length() == 0) {
            return "";
        }
        // Drops the trailing comma; for example, selected "a" and "b" build "a,b," and return
        // "a,b".
        return builder.subSequence(0, builder.length() - 1).toString();
    }

    public List<UserTag> getCheckListData() {
        List<UserTag> list = new ArrayList<>();
        for (int i = 0 ; i < mData.size() ; i++) {
            if (mData.get(i).getIs_select() != 0) {
                // The same UserTag objects are added, so changing them also changes the adapter's
                // data.
                list.add(mData.get(i));
            }
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 判断是否可以被选择
     */
    public boolean checkedCanSelectedAble(int position) {
        // A selected tag can always be toggled off. An unselected tag can be added only while
        // fewer than 9 are selected, so with 9 already selected this returns false.
        return mData.get(position).getIs_select() != 0 ||
                (mData.get(position).getIs_select() == 0 && getCurrentSelected() < 9);
    }

    public void updateChecked(int position, int position1) {

    }

    public int getCurrentSelected() {
        // Scans the whole list on every call.
        int count = 0;
        for (int i = 0 ; i < mData.size() ; i++) {
            if (mData.get(i).getIs_select() != 0)
                count++;
        }
        return count;
    }

    public void updateChecked(int position) {
        // 0 becomes 1, and any non-zero value becomes 0.
        int checkNumber = mData.get(position).getIs_select() == 0 ? 1 : 0;
        mData.get(position).setIs_select(checkNumber);
        notifyItemChanged(position);
    }

    public void addOwn(UserTag own) {
        // The new tag goes to the head of the list.
        mData.add(0, own);
        notifyItemInserted(0);
        if (mData.size() > 1) {
            // Rows after the new head each moved down one place. Each click listener captured its
            // position at bind time, so these rows are rebound and taps report the new index.
            notifyItemRangeChanged(1, mData.size());
        }
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {

        ImageView ivCheckStatus;
        TextView tvName;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCheckStatus = itemView.findViewById(R.id.iv_checked_status);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Host callback that receives the index of the tapped row.
     */
    public interface TagItemClickListener {

        void onTagItemClick(int position);
    }

}
