package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.modules.me.EditInformationLabelActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

/**
 * Grid of my chosen tags. A tap removes the tag; addNewEditLabel adds one typed by the user.
 * The list is shared with the category adapter, which adds and removes tags in it too.
 */
public class EditInfomationLabelSelectedAdapter extends BaseAdapter {
    private final EditInformationLabelActivity activity;
    private ArrayList<Tag> data = new ArrayList<>();

    public EditInfomationLabelSelectedAdapter(EditInformationLabelActivity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<Tag> data) {
        this.data = data == null ? new ArrayList<>() : data;
        refresh();
    }

    public ArrayList<Tag> getData() {
        return data;
    }

    /** Adds a tag of my own; a name already chosen is not added twice. */
    public void addNewEditLabel(Context context, String name) {
        for (Tag tag : data) {
            if (name.equals(tag.getName())) return;
        }
        Tag tag = new Tag();
        tag.setName(name);
        data.add(tag);
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
        activity.setSelectCount(data.size());
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Tag getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.me_edit_information_label_adapter, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.me_edit_item_label_text);
        tv.setText(getItem(position).getName());
        convertView.setOnClickListener(v -> {
            data.remove(position);
            refresh();
        });
        return convertView;
    }
}
