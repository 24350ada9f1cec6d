// Stand-in for LRecyclerView (com.github.jdsjlzx): footer removal, as RecyclerViewUtils.
package com.github.jdsjlzx.util;

import androidx.recyclerview.widget.RecyclerView;

public class LuRecyclerViewUtils {
    public static void removeFooterView(RecyclerView recyclerView) {
        RecyclerViewUtils.removeFooterView(recyclerView);
    }
}
