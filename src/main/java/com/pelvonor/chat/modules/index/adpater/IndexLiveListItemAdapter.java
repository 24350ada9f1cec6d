/*
 * Feeds a live-room list built from IndexLiveListItem entries, each of which names its own view
 * type. There are three kinds: speed-dating entry rows, banner rows and ordinary room rows. The
 * holders are the shared ones from IndexLiveList3RecycledViewPoolPreloadHelper, so the ordinals of
 * that helper's ViewType enum must match what each item's getViewType returns. The last position
 * bound as a speed-dating row is remembered, so notifySpeedDating can later update it in place.
 * Listeners must be set through setListener before binding for clicks to reach the host.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.modules.index.model.IndexLiveListItem;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class IndexLiveListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<IndexLiveListItem> data;
    private LayoutInflater inflater;

    private View.OnClickListener onClickListener;

    private Context context;
    /**
     * Position of the most recently bound speed-dating row; -1 until one has been bound.
     */
    private int speedDatingIndex = -1;

    public IndexLiveListItemAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = new ArrayList<>();
    }

    public void setListener(View.OnClickListener speedDatingListener, View.OnClickListener onClickListener) {
        this.speedDatingListener = speedDatingListener;
        this.onClickListener = onClickListener;
    }

    private View.OnClickListener speedDatingListener;

    /**
     * Appending notifies only the new range, starting at the old size. Example: 10 items plus 5
     * new ones means 5 inserted at position 10.
     */
    public void refresh(boolean reload, List<IndexLiveListItem> data) {
        if (reload) {
            this.data.clear();
        }
        int startIndex = this.data.size();
        this.data.addAll(data);
        if (reload) {
            this.notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(startIndex, data.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the jump or banner ordinals falls through to the ordinary room
        // holder.
        if (viewType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_JUMP.ordinal()) {
            /**
             * 速配
             */
            return new IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder(inflater.inflate(R.layout.index_live_list_item_type_speed_dating, parent, false));
        } else if (viewType == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal()) {
            return new IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder(inflater.inflate(R.layout.index_live_list_item_type_banner, parent, false));
        }
        return new IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder(inflater.inflate(R.layout.index_live_list_item_type_default, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IndexLiveListItem indexLiveListItem = data.get(position);
        if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder) {
            // Recorded at bind time, so notifySpeedDating can only act on a row that has actually
            // been shown.
            this.speedDatingIndex = position;
            IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder viewholder = (IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder) holder;
            viewholder.bindViewHolder(indexLiveListItem.getIndexJump().cover, indexLiveListItem.getIndexJump().text, speedDatingListener);
        } else if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder) {
            IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder viewholder = (IndexLiveList3RecycledViewPoolPreloadHelper.BannerViewHolder) holder;
            viewholder.bindViewHolder(indexLiveListItem.getAdList(), context);
        } else {
            LiveList2Model.LiveList2Bean liveList2Bean = indexLiveListItem.getLiveListBean();
            IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder viewholder = (IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) holder;
            // The row's position is stored as its tag, letting the shared click listener tell
            // which room was tapped.
            viewholder.itemView.setTag(position);
            viewholder.bindViewHolder(liveList2Bean, onClickListener);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only speed-dating holders have extra teardown, delegated to the holder.
        if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder) {
            IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder viewholder = (IndexLiveList3RecycledViewPoolPreloadHelper.SpeedDatingViewHolder) holder;
            viewholder.onViewRecycled();
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.data.get(position).getViewType();
    }

    /**
     * Unlike getItemViewType, this checks bounds and returns -1 for a position outside the list,
     * including when the list is empty.
     */
    public int getItemType(int position) {
        if (this.data.size() > 0 && position < this.data.size()) {
            return this.data.get(position).getViewType();
        }
        return -1;
    }

    /**
     * Does not check bounds or kind, so it should be called only with positions of ordinary room
     * rows.
     */
    public LiveList2Model.LiveList2Bean getLiveListItem(int position) {
        IndexLiveListItem indexLiveListItem = this.data.get(position);
        return indexLiveListItem.getLiveListBean();
    }

    /**
     * Writes the new cover into the remembered speed-dating item and rebinds that one row. It does
     * nothing while no such row has been bound.
     */
    public void notifySpeedDating(String cover, String text, String coverImg) {
        if (speedDatingIndex == -1) {
            return;
        }
        IndexLiveListItem indexLiveListItem = data.get(speedDatingIndex);
        indexLiveListItem.getIndexJump().cover = cover;
        notifyItemChanged(speedDatingIndex);
    }
}
