/*
 * Draws one row per tag category, each a name over a flow of tag chips. The user's chosen tags are
 * kept in a list shared with the activity's selected-tags grid. A chip tap either adds the tag or
 * removes the chosen entry with the same name, marks the chip, tells the grid's adapter to redraw,
 * and passes the new count to the activity. Chosen state is matched by name, not by object, so any
 * Tag with an equal name counts as chosen.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.Tag_system_data;
import com.pelvonor.chat.modules.me.EditInformationLabelActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per tag category with its tags; a tap chooses a tag or takes it back out of my chosen
 * list, which is shared with the selected-tags grid.
 */
public class EditInfomationLabelCategoryAdapter extends RecyclerView.Adapter<EditInfomationLabelCategoryAdapter.ViewHolder> {
    private final EditInformationLabelActivity activity;
    private List<Tag_system_data.TagSystemDataBean> categories = new ArrayList<>();
    /**
     * Holds the caller's list itself, not a copy, which is how changes made here reach the grid.
     */
    private ArrayList<Tag> selected = new ArrayList<>();

    public EditInfomationLabelCategoryAdapter(EditInformationLabelActivity activity) {
        this.activity = activity;
    }

    public void setData(List<Tag_system_data.TagSystemDataBean> categories, ArrayList<Tag> selected) {
        this.categories = categories == null ? new ArrayList<>() : categories;
        // Null inputs become empty lists, so getItemCount and indexOfSelected never see null.
        this.selected = selected == null ? new ArrayList<>() : selected;
        notifyDataSetChanged();
    }

    /**
     * Linear search by name that returns the first matching index, or -1. A null name never
     * matches.
     */
    private int indexOfSelected(String name) {
        for (int i = 0; i < selected.size(); i++) {
            if (name != null && name.equals(selected.get(i).getName())) return i;
        }
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.me_edit_label_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Tag_system_data.TagSystemDataBean category = categories.get(position);
        holder.tvName.setText(category.getName());
        // Rows are recycled, so the previous category's chips are cleared before this category's
        // chips are added.
        holder.flowLayout.removeAllViews();
        if (category.getList() == null) return;
        for (final Tag tag : category.getList()) {
            TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.me_edit_label_tag_view, holder.flowLayout, false);
            tv.setText(tag.getName());
            tv.setSelected(indexOfSelected(tag.getName()) >= 0);
            tv.setOnClickListener(v -> {
                int index = indexOfSelected(tag.getName());
                if (index >= 0) {
                    selected.remove(index);
                } else {
                    selected.add(tag);
                }
                // index was taken before the change, so index < 0 means the tag has just been
                // added and the chip becomes selected; otherwise it was just removed and the chip
                // is unmarked.
                v.setSelected(index < 0);
                ((BaseAdapter) activity.getSelectedTagView().getAdapter()).notifyDataSetChanged();
                activity.setSelectCount(selected.size());
            });
            holder.flowLayout.addView(tv);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        FlowLayout flowLayout;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_label_category);
            flowLayout = itemView.findViewById(R.id.flow_label_category);
        }
    }
}
