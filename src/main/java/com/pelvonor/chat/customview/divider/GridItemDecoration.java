/*
 * Computes each item's offsets from its column in a GridLayoutManager, and uses a span count of 1
 * for any other manager. Each column gap is split between its two neighbours so every column loses
 * the same width. Headers are skipped by shifting the adapter position by skipCount.
 */
package com.pelvonor.chat.customview.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps in a grid: horizontalSpace between columns, verticalSpace between rows. The first
 * skipCount items (headers) get no offsets; includeEdge also puts the gaps on the outer edges.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;
    private final int skipCount;
    private final boolean includeEdge;

    public GridItemDecoration(int horizontalSpace, int verticalSpace, int skipCount, boolean includeEdge) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.skipCount = skipCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An item with no adapter position (-1) also comes out negative and gets no offset.
        int position = parent.getChildAdapterPosition(view) - skipCount;
        if (position < 0) return;
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        // Assumes each item takes exactly one span.
        int column = position % spanCount;
        if (includeEdge) {
            // E.g. with 3 columns and space 30, lefts are 30, 20, 10 and rights are 10, 20, 30.
            // Each column loses 40, and each inner gap is 30.
            outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
            outRect.right = (column + 1) * horizontalSpace / spanCount;
            if (position < spanCount) outRect.top = verticalSpace;
            outRect.bottom = verticalSpace;
        } else {
            // E.g. with 3 columns and space 30, lefts are 0, 10, 20 and rights are 20, 10, 0. Each
            // column loses 20, and inner gaps are 30.
            outRect.left = column * horizontalSpace / spanCount;
            outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
            // Only rows after the first get a top gap, so the top and bottom edges stay flush.
            if (position >= spanCount) outRect.top = verticalSpace;
        }
    }
}
