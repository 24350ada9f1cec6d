// Stand-in for LRecyclerView (com.github.jdsjlzx): wraps an adapter with a refresh row, header and footer rows.
package com.github.jdsjlzx.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/** Rows: the pull-to-refresh row at 0, then the header views, the inner adapter's items, the footer views. */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REFRESH = -10000, TYPE_HEADER = -20000, TYPE_FOOTER = -30000;
    private final RecyclerView.Adapter mInner;
    private final List<View> mHeaders = new ArrayList<>(), mFooters = new ArrayList<>();
    private View mRefreshHeader;
    private OnItemClickListener mListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInner = innerAdapter;
        mInner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { notifyDataSetChanged(); }
            @Override public void onItemRangeChanged(int start, int count) { notifyItemRangeChanged(start + offset(), count); }
            @Override public void onItemRangeChanged(int start, int count, Object payload) { notifyItemRangeChanged(start + offset(), count, payload); }
            @Override public void onItemRangeInserted(int start, int count) { notifyItemRangeInserted(start + offset(), count); }
            @Override public void onItemRangeRemoved(int start, int count) { notifyItemRangeRemoved(start + offset(), count); }
            @Override public void onItemRangeMoved(int from, int to, int count) { notifyDataSetChanged(); }
        });
    }

    void setRefreshHeader(View view) { mRefreshHeader = view; }

    public void addHeaderView(View view) { mHeaders.add(view); notifyDataSetChanged(); }

    public void addFooterView(View view) { mFooters.add(view); notifyDataSetChanged(); }

    public void removeHeaderViews() { if (!mHeaders.isEmpty()) { mHeaders.clear(); notifyDataSetChanged(); } }

    public void removeFooterViews() { if (!mFooters.isEmpty()) { mFooters.clear(); notifyDataSetChanged(); } }

    public void setOnItemClickListener(OnItemClickListener listener) { mListener = listener; }

    private int offset() { return 1 + mHeaders.size(); }

    private boolean isInner(int position) { return position >= offset() && position < offset() + mInner.getItemCount(); }

    @Override
    public int getItemCount() { return offset() + mInner.getItemCount() + mFooters.size(); }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_REFRESH;
        if (position < offset()) return TYPE_HEADER - (position - 1);
        if (isInner(position)) return mInner.getItemViewType(position - offset());
        return TYPE_FOOTER - (position - offset() - mInner.getItemCount());
    }

    @Override
    public long getItemId(int position) { return isInner(position) ? mInner.getItemId(position - offset()) : RecyclerView.NO_ID; }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_REFRESH) {
            view = mRefreshHeader != null ? mRefreshHeader : new View(parent.getContext());
        } else if (viewType <= TYPE_HEADER && viewType > TYPE_HEADER - 10000 && TYPE_HEADER - viewType < mHeaders.size()) {
            view = mHeaders.get(TYPE_HEADER - viewType);
        } else if (viewType <= TYPE_FOOTER && viewType > TYPE_FOOTER - 10000 && TYPE_FOOTER - viewType < mFooters.size()) {
            view = mFooters.get(TYPE_FOOTER - viewType);
        }
        if (view == null) return mInner.onCreateViewHolder(parent, viewType);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        if (view != mRefreshHeader)
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!isInner(position)) return;
        mInner.onBindViewHolder(holder, position - offset(), payloads);
        if (mListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int p = holder.getAdapterPosition() - offset();
                if (p >= 0 && p < mInner.getItemCount()) mListener.onItemClick(v, p);
            });
            holder.itemView.setOnLongClickListener(v -> {
                int p = holder.getAdapterPosition() - offset();
                if (p >= 0 && p < mInner.getItemCount()) mListener.onItemLongClick(v, p);
                return true;
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() > TYPE_REFRESH) mInner.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup inner = glm.getSpanSizeLookup();
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isInner(position) ? inner.getSpanSize(position - offset()) : glm.getSpanCount();
                }
            });
        }
        mInner.onAttachedToRecyclerView(recyclerView);
    }
}
