/*
 * Shows a user's tags as coloured chips. Each chip's colour comes from matching the tag's category
 * against a string array of titles from resources. Tapping any chip opens the tag editor screen
 * for a result and passes it the whole tag list. The adapter keeps the caller's list by reference,
 * so changes the caller makes to it show up on the next bind or count.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.EditInformationLabelActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditInformationLabelAdapter extends RecyclerView.Adapter<EditInformationLabelAdapter.ViewHolder> {

    private Context mContext;
    private EditInformationActivity mLabelActivity;

    private List<String> titleList = new ArrayList<>();
    private ArrayList<Tag> labelList;
    /**
     * Chip backgrounds in the same order as the first four entries of the title array: index i is
     * used when a tag's category equals title i.
     */
    private final int[] mTextBackageSelected = {
            R.drawable.me_edit_information_label_orange_selected,
            R.drawable.me_edit_information_label_green_selected,
            R.drawable.me_edit_information_label_blue_selected,
            R.drawable.me_edit_information_label_red_selected
    };

    public EditInformationLabelAdapter(Context context, ArrayList<Tag> labelList, EditInformationActivity mLabelActivity) {
        // Only the application context is kept, which is enough to build the Intent; the activity
        // is kept separately because only it can start another screen for a result.
        mContext = context.getApplicationContext();
        this.mLabelActivity = mLabelActivity;
        this.labelList = labelList;

        // Read once here. onBindViewHolder reads indexes 0 to 3, so the array needs at least four
        // entries or binding throws.
        titleList = Arrays.asList(context.getResources().getStringArray(R.array.me_edit_lable_title));

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_edit_information_label_adapter, null, false);
        ViewHolder holder = new ViewHolder(view);

        // The listener is set once per holder rather than on each bind, which works because it
        // ignores the row's position and always sends the full list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EditInformationLabelActivity.class);
                intent.putExtra("label", labelList);
                // The result comes back to the EditInformationActivity instance with request code
                // 10.
                mLabelActivity.startActivityForResult(intent, 10);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(labelList.get(position).getName());
        // Titles are checked in order. For example, a tag whose category equals the third title
        // gets index 2 (the blue_selected drawable), and a category matching none of the four
        // falls back to that same index 2.
        if (titleList.get(0).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[0]);
        } else if (titleList.get(1).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[1]);
        } else if (titleList.get(2).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[2]);
        } else if (titleList.get(3).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[3]);
        } else {
            holder.textView.setBackgroundResource(mTextBackageSelected[2]);
        }
    }

    @Override
    public int getItemCount() {
        return labelList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = itemView.findViewById(R.id.me_edit_item_label_text);
        }
    }
}
