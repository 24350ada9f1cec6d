/*
 * Supplies the rows of a gift-recipient list. Each row is inflated from a layout with an avatar
 * and a name. The row at the selected position gets pink text and every other row gets white text.
 * Inflated rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.pelvonor.chat.modules.happchat.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.User;
import com.quavovia.huadeng.R;

import java.util.List;

public class SendToSelectedAdapter extends BaseAdapter {

    private Context context;
    private int selectedPos;
    private List<User> mData;

    public SendToSelectedAdapter(Context context, List<User> data, int selected) {
        this.context = context;
        this.selectedPos = selected;
        mData = data;
    }

    @Override
    public int getCount() {
        // The count is fixed at ten whatever the size of mData, so getView is asked for positions
        // 0 to 9; getView itself never reads mData.
        return 10;
    }

    @Override
    public User getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_gift_sendto_iem, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sdvAvatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_avatar);
            // Keeping the holder in the tag lets the else branch reuse the looked-up child views
            // without searching the layout again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set a colour because a recycled view can still carry the pink of the row
        // that was selected before.
        if (position == selectedPos) {
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.common_pink));
        } else {
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        // The name is a fixed prefix followed by the position, so position 3 ends in "3"; the
        // avatar view is left untouched.
        holder.tvName.setText("二毛er " + position);
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView sdvAvatar;
        TextView tvName;
    }
}
