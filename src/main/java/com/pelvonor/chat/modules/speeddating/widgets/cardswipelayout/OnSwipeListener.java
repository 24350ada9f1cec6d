/*
 * Callbacks for a swiped card: progress while dragging as a ratio with a direction, the finished
 * swipe with its item, and a clear notice.
 */
package com.pelvonor.chat.modules.speeddating.widgets.cardswipelayout;

import androidx.recyclerview.widget.RecyclerView;

public interface OnSwipeListener<T> {
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    void onSwipedClear();
}
