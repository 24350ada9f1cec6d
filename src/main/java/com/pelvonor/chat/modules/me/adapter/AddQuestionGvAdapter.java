package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * Attachments of a ticket: type 1 holds up to nine local photos followed by an "add" cell, type 2
 * one uploaded video cover.
 */
public class AddQuestionGvAdapter extends BaseAdapter {
    private static final int MAX = 9;
    private final Context mContext;
    private List<String> mData;
    private int mType = 1;

    public AddQuestionGvAdapter(Context context, List<String> data) {
        mContext = context;
        mData = data;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getDataSize() {
        return mData.size();
    }

    public void refresh(List<String> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void refresh(boolean isRefresh, List<String> data) {
        if (isRefresh) {
            mData.clear();
        }
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void delete(int position) {
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    private boolean hasAddCell() {
        return mType == 1 && mData.size() < MAX;
    }

    @Override
    public int getCount() {
        return mData.size() + (hasAddCell() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_question_gv, parent, false);
        }
        SimpleDraweeView image = convertView.findViewById(R.id.sdv_image);
        View add = convertView.findViewById(R.id.tv_add);
        if (position < mData.size()) {
            String path = mData.get(position);
            add.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.setImageURI(mType == 1 ? "file://" + path : OtherUtils.getFileUrl(path));
        } else {
            add.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        }
        return convertView;
    }
}
