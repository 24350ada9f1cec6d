/*
 * Adds spacing only to items of the RECOMMENDS_LIST view type, which form a two-column grid placed
 * after items of other types. Items of other types get no offsets from this decoration. An item's
 * column comes from its position minus the number of non-grid items, and that number is cached in
 * lastOnIsNotGrid on first use.
 */
package com.pelvonor.chat.customview.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.index.adpater.IndexFavAdapter;

public class IndexFavDividerDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpace;
    private int verticalSpace;

    public IndexFavDividerDecoration(int horizontalSpace , int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    /**
     * -1 means the non-grid items have not been counted yet. After that, the count taken at the
     * first grid item laid out is reused for every later item.
     */
    private int lastOnIsNotGrid = -1;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int currentPosition = parent.getChildAdapterPosition(view);
        int type = parent.getAdapter().getItemViewType(currentPosition);
        int left;
        int top = horizontalSpace / 2;
        int right;
        int bottom = horizontalSpace / 2;
        if (type == IndexFavAdapter.ViewType.RECOMMENDS_LIST.ordinal()) {
            // Position within the two-column grid, counted after the non-grid items
            int lastIsNotGridPosition = currentPosition - findLastIsNotGridPosition(parent, currentPosition);
            // An even index goes in the left column, with verticalSpace on its outer edge and
            // horizontalSpace/2 on its inner edge. With two header items, position 2 gets index 0
            // and goes left, and position 3 goes right.
            if (lastIsNotGridPosition % 2 == 0) {
                right = horizontalSpace / 2;
                left = verticalSpace;
            } else {
                right = verticalSpace;
                left = horizontalSpace / 2;

            }
            outRect.set(left, top, right, bottom);
        }

    }


    private int findLastIsNotGridPosition(RecyclerView parent, int ndPosition) {
        if (lastOnIsNotGrid == -1) {
            lastOnIsNotGrid = findIsNotGridCount(parent, ndPosition);
        }
        return lastOnIsNotGrid;
    }

    /**
     * Counts the positions before ndPosition whose view type is not RECOMMENDS_LIST.
     */
    private int findIsNotGridCount(RecyclerView parent, int ndPosition) {
        int count = 0;

        for (int x = 0; x < ndPosition; x++) {
            if (parent.getAdapter().getItemViewType(x) != IndexFavAdapter.ViewType.RECOMMENDS_LIST.ordinal()) {
                count++;
            }
        }
        return count;
    }
}
