/*
 * Fills one page of a gift grid from a shared gift list, using `mStartIndex` as the page's first
 * index into that list. When a `SettingPerformanceDialog` is given, a page holds at most
 * `GIFT_PER_PAGE` items, and the gift whose index matches the dialog's default selection is
 * highlighted. Cells are sized as squares at a quarter of the screen width, less a margin.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.room.widgets.SettingPerformanceDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class SettingPerformanceAdapter extends RecyclerView.Adapter<SettingPerformanceAdapter.ViewHolder> {
    /**
     * Page size used to cap the item count and to limit the selection highlight to this page.
     */
    public static final int GIFT_PER_PAGE = 8;

    private Context mContext;
    private SettingPerformanceDialog mPerformance;
    private List<GiftList.GiftItem> mDatas = new ArrayList<>();
    /**
     * Index into `mDatas` of this page's first gift. Example: the third page of 8 starts at 16.
     */
    private int mStartIndex;

    public SettingPerformanceAdapter(SettingPerformanceDialog performance, Context context,
                                     List<GiftList.GiftItem> datas, int startIndex) {
        this.mContext = context;
        this.mPerformance = performance;
        this.mStartIndex = startIndex;
        // Copies the list, so each page adapter holds its own copy and indexes into it with its
        // start offset.
        mDatas.addAll(datas);
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public SettingPerformanceAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_setting_performance, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SettingPerformanceAdapter.ViewHolder holder, int position) {
        int mDatasSize = mDatas.size();
        // Positions are page-relative. Example: start 16 and position 3 read gift 19 from the
        // list.
        int index = mStartIndex + position;
        // Positions past the end of the list bind nothing and keep whatever a recycled holder
        // showed.
        if (index < mDatasSize) {
            holder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(index).getFilename()));
            holder.mName.setText(mDatas.get(index).getName());
            holder.mPrice.setText(String.format(mContext.getResources().getString(R.string.setting_performance_price), OtherUtils.format3Num(String.valueOf(mDatas.get(index).getPrice()))));
            if (mPerformance != null) {
                // The default selection is a list-wide index. It must equal this row's index and
                // fall within this page's span of 8 for the pink price and the selected mark to
                // show.
                if (mPerformance.getDefaultSelected() == index && mPerformance.getDefaultSelected() - mStartIndex < GIFT_PER_PAGE) {
                    holder.mSelected.setVisibility(View.VISIBLE);
                    holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.pink_1));
                } else {
                    holder.mSelected.setVisibility(View.GONE);
                    holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.black30));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 19 gifts with start 16 give 3 items on this page. With no dialog there is no
        // cap, so every gift from the start index onward is shown.
        int visibleCount = mDatas.size() - mStartIndex;
        return mPerformance != null ? Math.min(visibleCount, GIFT_PER_PAGE) : visibleCount;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImage;
        private TextView mName;
        private TextView mPrice;
        private View mSelected;
        /**
         * Square side equals the display width minus 24 dp, split four ways, to fit four cells per
         * row.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.item_imge);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mPrice = (TextView) itemView.findViewById(R.id.item_price);
            mSelected = itemView.findViewById(R.id.item_selected);
            // The cast needs the parent RecyclerView to use a `GridLayoutManager`, because the
            // inflated view gets its layout params from the parent's layout manager.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.width = params.height = avatarSize;
        }
    }
}
