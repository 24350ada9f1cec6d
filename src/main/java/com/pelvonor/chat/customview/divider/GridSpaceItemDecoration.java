/*
 * Spaces the items of a grid RecyclerView so that every column gets the same total horizontal
 * inset and every row after the first has a top gap.
 */
package com.pelvonor.chat.customview.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int spanCount;

    public GridSpaceItemDecoration(int spanCount, int space) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int currentPosition = parent.getChildLayoutPosition(view);
        int column = currentPosition % spanCount;
        // For spanCount 3 and space 30, columns 0, 1 and 2 get left/right insets of 0/20, 10/10
        // and 20/0. Each pair sums to 20, so all cells keep equal widths.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // The first row gets no top gap.
        if (currentPosition >= spanCount) {
            outRect.top = space;
        }
    }
}
