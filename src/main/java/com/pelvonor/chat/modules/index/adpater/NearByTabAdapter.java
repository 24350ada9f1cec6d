/*
 * Shows a row of selectable sub-tabs, one per menu child, whose selection state lives in each
 * child's pick field ("1" means selected). Binding reads pick to style each tab and records the
 * selected position. setTabSelected moves the "1" from the old tab to the new one and rebinds
 * both. Taps are only reported to the listener; the host is expected to call setTabSelected to
 * change the selection.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.MenuConfigModel;
import com.quavovia.huadeng.R;

import java.util.List;

public class NearByTabAdapter extends RecyclerView.Adapter<NearByTabAdapter.NearbyTabHolder> {
    private List<MenuConfigModel.Children> mData;
    private OnNearbyTabClickListener mListener;
    /**
     * Defaults to 0 until a tab with pick "1" is bound, which sets it.
     */
    private int mCurrentSelected;
    private LayoutInflater mInflater;

    public void setOnNearbyTabClickListener(OnNearbyTabClickListener listener) {
        this.mListener = listener;
    }

    public interface OnNearbyTabClickListener {
        void onNearbyTabClick(int position);
    }

    public NearByTabAdapter(Context ctx, List<MenuConfigModel.Children> mData) {
        this.mData = mData;
        mInflater = LayoutInflater.from(ctx);
    }

    @NonNull
    @Override
    public NearbyTabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.common_tab_item, parent, false);
        return new NearbyTabHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NearbyTabHolder holder, int position) {
        MenuConfigModel.Children nearbyConfig = mData.get(position);
        holder.tvTab.setText(nearbyConfig.getLabel());


        int tabBackground;
        // The selected tab gets solid white text on the gradient background, and its shader is
        // cleared because the Paint is reused from an earlier bind.
        if ("1".equals(nearbyConfig.getPick())) {
            mCurrentSelected = position;
            int textColor = Color.parseColor("#ffffff");
            tabBackground = R.drawable.shape_gradient_corners_100;
            holder.tvTab.setTextColor(textColor);
            holder.tvTab.getPaint().setShader(null);
        } else {
            tabBackground = R.drawable.border_gradient;
            int textColor = Color.parseColor("#FB2D7A");
            try {
                Rect bounds = new Rect();
                Paint paint = holder.tvTab.getPaint();
                String text = holder.tvTab.getText().toString();
                // The gradient spans the measured text bounds, so its colours run across the
                // label's own width and height.
                paint.getTextBounds(text, 0, text.length(), bounds);

                LinearGradient linearGradient = new LinearGradient(0, 0, bounds.width(), bounds.height(),
                        ContextCompat.getColor(holder.tvTab.getContext(), R.color.common_gradient_start_color),
                        ContextCompat.getColor(holder.tvTab.getContext(), R.color.common_gradient_end_color), Shader.TileMode.CLAMP);

                holder.tvTab.getPaint().setShader(linearGradient);
            } catch (Exception e) {
                // If building the gradient throws, plain pink text is used instead.
                holder.tvTab.setTextColor(textColor);
            }
        }
        holder.tvTab.setBackgroundResource(tabBackground);

        // The position is captured at bind time and is passed to the listener as it was then.
        holder.tvTab.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onNearbyTabClick(position);
            }
        });
    }

    public void setTabSelected(int position) {
        // Selecting the tab that is already selected changes nothing.
        if (mCurrentSelected == position) {
            return;
        }
        /**
         * 被选中的tab
         */
        MenuConfigModel.Children nearbyConfig = mData.get(position);
        nearbyConfig.setPick("1");
        /**
         * 取消之前选中的
         */
        MenuConfigModel.Children mNearbyTabConfig = mData.get(mCurrentSelected);
        mNearbyTabConfig.setPick("0");
        notifyItemChanged(position);
        // Both the new and the old positions are rebound so that each restyles from its updated
        // pick value, before the stored selection moves.
        notifyItemChanged(mCurrentSelected);
        this.mCurrentSelected = position;
    }

    public int getCurrentSelected() {
        return mCurrentSelected;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class NearbyTabHolder extends RecyclerView.ViewHolder {
        TextView tvTab;

        public NearbyTabHolder(@NonNull View itemView) {
            super(itemView);
            tvTab = itemView.findViewById(R.id.tv_tab);
        }
    }
}
