/*
 * Shows a row of rank tabs as CheckBoxes and checks each tab whose name equals the stored selected
 * name. refresh installs the tabs and the selected name. A tap records the tapped position,
 * notifies the RankTabClickListener only when the name changes, and rebinds every tab so the
 * checked states follow the stored name.
 */
package com.pelvonor.chat.modules.rank.adapter;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.rank.listener.RankTabClickListener;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RankTabLayoutAdapter extends RecyclerView.Adapter<RankTabLayoutAdapter.TabViewHolder> {

    private List<MenuConfigModel.Children> tabs = new ArrayList<>();
    private RankTabClickListener listener;
    /**
     * Name of the selected tab; binding checks a tab only when its getName() equals this value.
     */
    private String name = "";

    public RankTabLayoutAdapter(RankTabClickListener listener) {
        this.listener = listener;
    }

    public void refresh(List<MenuConfigModel.Children> tabs, String name) {
        // Keeps the given list itself, so later changes the caller makes to it show up here.
        this.tabs = tabs;
        this.name = name;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(parent.getContext());
        checkBox.setMinHeight(0);
        checkBox.setMinWidth(0);
        checkBox.setGravity(Gravity.CENTER);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        checkBox.setFocusable(true);
        checkBox.setClickable(true);
        checkBox.setOnClickListener(view -> {
            // The tag holds the position set at bind time.
            checkedPosition = (int) view.getTag();
            String name = tabs.get(checkedPosition).getName();
            if (!name.equals(this.name)) {
                if (listener != null) {
                    listener.onRankTabClick(name);
                }
                this.name = name;
            }
            // The rebind is needed even when the name is unchanged, because tapping a CheckBox
            // toggles it, and tapping the selected tab again would otherwise leave it unchecked.
            notifyDataSetChanged();
        });
        return new TabViewHolder(checkBox);
    }

    /**
     * Updated only by taps; it starts at 0 and refresh leaves it as it is.
     */
    private int checkedPosition;

    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        MenuConfigModel.Children tab = tabs.get(position);
        holder.contentView.setText(tab.getLabel());
        holder.contentView.setBackgroundResource(R.drawable.rank_tab_bg);
        ColorStateList colors = holder.itemView.getResources().getColorStateList(R.color.rank_tab_color_selector);
        holder.contentView.setTextColor(colors);
        holder.contentView.setTag(position);
        if (tab.getName().equals(name)) {
            holder.contentView.setChecked(true);
        } else {
            holder.contentView.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {

        private CheckBox contentView;

        TabViewHolder(View itemView) {
            super(itemView);
            contentView = (CheckBox) itemView;
            // Without the check mark, the background drawable and the colour selector show the
            // checked state.
            contentView.setButtonDrawable(null);
        }
    }
}
