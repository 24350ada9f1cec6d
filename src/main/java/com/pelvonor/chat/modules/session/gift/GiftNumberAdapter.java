/*
 * Shows the possible send counts of the selected gift as a row and keeps the chosen index in the
 * static GiftPickerView.selectednumber. Because the index is static, every instance and
 * GiftFragment read and write the same choice. setData replaces the list and pulls an out-of-range
 * choice back to 0. The caller still has to call notifyDataSetChanged. A tap stores the new
 * position and redraws the row so only the chosen count is pink.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of gift counts under the gift grid; the chosen one is GiftPickerView.selectednumber.
 */
public class GiftNumberAdapter extends RecyclerView.Adapter<GiftNumberAdapter.ViewHolder> {
    private final Context context;
    private List<Integer> numbers = new ArrayList<>();

    public GiftNumberAdapter(Context context, List<Integer> numbers) {
        this.context = context;
        // The caller's list is kept as given; a null list leaves the empty default.
        if (numbers != null) this.numbers = numbers;
    }

    public void setData(List<Integer> data) {
        numbers = data == null ? new ArrayList<>() : data;
        // Clamps the shared choice: with a saved index 3 and a new list of two counts, the choice
        // becomes 0.
        if (GiftPickerView.selectednumber >= numbers.size() || GiftPickerView.selectednumber < 0) {
            GiftPickerView.selectednumber = 0;
        }
    }

    /**
     * The chosen count, 1 when there is no choice.
     */
    public int getGiftNumber() {
        int index = GiftPickerView.selectednumber;
        if (index >= 0 && index < numbers.size()) {
            return numbers.get(index);
        }
        return 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_gift_number_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int number = numbers.get(position);
        // These two counts are shown through string resources; all others are shown as digits.
        if (number == 100000) {
            holder.tvNumber.setText(R.string.room_gift_number_10w);
        } else if (number == 1000000) {
            holder.tvNumber.setText(R.string.room_gift_number_100w);
        } else {
            holder.tvNumber.setText(String.valueOf(number));
        }
        holder.tvNumber.setTextColor(ContextCompat.getColor(context,
                position == GiftPickerView.selectednumber ? R.color.common_pink : R.color.white));
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition gives the holder's current position, which is still right after
            // the list has moved since binding. The full redraw then updates the colour of every
            // count.
            GiftPickerView.selectednumber = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNumber;

        ViewHolder(View itemView) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tv_number);
        }
    }
}
