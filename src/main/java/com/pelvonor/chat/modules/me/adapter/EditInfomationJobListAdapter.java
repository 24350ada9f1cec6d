/*
 * Backs a ListView of Job names for EditInformationJobActivity. setData swaps in the caller's list
 * without notifying, and getView reuses rows through a ViewHolder kept in the view's tag.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvonor.chat.model.Job;
import com.pelvonor.chat.modules.me.EditInformationJobActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class EditInfomationJobListAdapter extends BaseAdapter {

    public ArrayList<Job> data = new ArrayList<>();
    private EditInformationJobActivity activity;

    public EditInfomationJobListAdapter(EditInformationJobActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given list itself; call notifyDataSetChanged afterwards to redraw, and a null list
     * shows no rows.
     */
    public void setData(ArrayList<Job> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        if (data != null && data.size() > 0) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public Job getItem(int position) {
        if (data.get(position) != null) {
            return data.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on each call but replaced by the tagged one when a row is
        // recycled.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.me_editinformation_joblist_item, null);
            holder.job = (TextView) convertView.findViewById(R.id.job);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem throws for a position outside the list.
        holder.job.setText(getItem(position).getName());
        return convertView;
    }

    public class ViewHolder {
        TextView job;
    }
}
