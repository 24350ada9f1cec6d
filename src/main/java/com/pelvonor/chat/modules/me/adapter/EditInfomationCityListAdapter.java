/*
 * Lists City names for the location editor in a RecyclerView, one row per city with the arrow
 * hidden and no visible divider under the last row. setData swaps in the list without notifying,
 * so callers must call notifyDataSetChanged themselves.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.City;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class EditInfomationCityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<City> data = new ArrayList<>();
    private Context activity;

    public EditInfomationCityListAdapter(Context activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given list itself, not a copy; passing null makes getItemCount return 0.
     */
    public void setData(List<City> data) {
        this.data = data;
    }

    /**
     * Throws for a position outside the list; a null entry is returned as null.
     */
    public City getItem(int position) {
        if (data.get(position) != null) {
            return data.get(position);
        } else {
            return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.me_editinformation_locationlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).arrow.setVisibility(View.GONE);
        ((ViewHolder) holder).province_city.setText(getItem(position).getName());
        ((ViewHolder) holder).line.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        if (data != null && data.size() > 0) {
            return data.size();
        } else {
            return 0;
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView province_city;
        private ImageView arrow;
        private View line;

        public ViewHolder(View itemView) {
            super(itemView);
            province_city = (TextView) itemView.findViewById(R.id.province_city);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);
            line = itemView.findViewById(R.id.line);
        }
    }
}
