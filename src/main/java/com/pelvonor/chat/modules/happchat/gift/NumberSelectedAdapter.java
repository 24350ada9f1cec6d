/*
 * List adapter for a gift quantity picker that shows the given numbers in reverse order and marks
 * one row as selected. The values 100000 and 1000000 are shown with string resources instead of
 * digits.
 */
package com.pelvonor.chat.modules.happchat.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class NumberSelectedAdapter extends BaseAdapter {

    private Context context;

    private List<Integer> numbers;
    private int selectedPos;

    /**
     * selectedNum is an index into the caller's list before it is reversed. With [1, 10, 66, 99]
     * the rows become [99, 66, 10, 1], and selectedNum 1 gives selectedPos 4 - 1 - 1 = 2, the row
     * showing 10. An index outside the list falls back to the last row, which holds the caller's
     * first number.
     */
    public NumberSelectedAdapter(Context context, List<Integer> numbers, int selectedNum) {
        this.context = context;
        if (numbers != null) {
            this.numbers = new ArrayList<>();
            for (int i = numbers.size() - 1; i >= 0; i--) {
                this.numbers.add(numbers.get(i));
            }
        }
        selectedPos = this.numbers.size() - selectedNum - 1;
        if (selectedPos < 0 || selectedPos > this.numbers.size() - 1) {
            selectedPos = this.numbers.size() - 1;
        }
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Integer getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The number itself serves as the item id.
        return numbers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_gift_number_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvNumber = convertView.findViewById(R.id.tv_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Integer number = getItem(position);
        if (number == 100000) {
            viewHolder.tvNumber.setText(R.string.room_gift_number_10w);
        }else if (number == 1000000) {
            viewHolder.tvNumber.setText(R.string.room_gift_number_100w);
        }else {
            viewHolder.tvNumber.setText(String.valueOf(number));
        }

        // Every row sets its color, because a recycled view keeps the color it had before.
        if (position == selectedPos) {
            viewHolder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.common_pink));
        } else {
            viewHolder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvNumber;
    }
}
