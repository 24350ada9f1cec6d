// Stand-in for LRecyclerView (com.github.jdsjlzx): removes the header/footer rows of an LRecyclerView.
package com.github.jdsjlzx.util;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

public class RecyclerViewUtils {
    public static void removeHeaderView(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() instanceof LRecyclerViewAdapter)
            ((LRecyclerViewAdapter) recyclerView.getAdapter()).removeHeaderViews();
    }

    public static void removeFooterView(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() instanceof LRecyclerViewAdapter)
            ((LRecyclerViewAdapter) recyclerView.getAdapter()).removeFooterViews();
    }
}
