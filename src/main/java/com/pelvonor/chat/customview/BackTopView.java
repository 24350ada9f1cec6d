/*
 * Shows or hides this back-to-top control as an attached RecyclerView scrolls, and returns the
 * list to its first item when the control is tapped. setRecyclerView has to be called for any of
 * this to happen. It registers a scroll listener that finds the first visible position, keeps a
 * running scroll distance in one direction, and flips a shown/hidden state once that distance
 * passes a threshold. The listener reaches the view only through scrollUp, scrollDown and reset.
 * toggle can block the showing path without stopping the hiding path.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quavovia.huadeng.R;

public class BackTopView extends ConstraintLayout {
    private OnBackTopListener listener;
    /**
     * When false, scrollDown returns without showing the view, while scrollUp and reset still hide
     * it. The listener keeps flipping its state either way, so turning this back on only takes
     * effect at the next scrollDown.
     */
    private boolean mToggle = true;


    public BackTopView(@NonNull Context context) {
        super(context);
        init();
    }

    public BackTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackTopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_back_top_view,this,true);
    }

    /**
     * Each call adds another scroll listener to the given list and replaces this view's click
     * handler. Nothing here removes a listener added earlier, so two calls for one list let both
     * listeners drive the visibility.
     */
    public void setRecyclerView(RecyclerView recyclerView){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Reused buffer for the per-span positions of a StaggeredGridLayoutManager, sized once
            // from the span count.
            private int[] lastPositions;
            private int mScrolledXDistance = 0;
            private int mScrolledYDistance = 0;
            // True initially and after scrollDown, false after scrollUp. It also picks which
            // scroll direction counts toward mDistance.
            private boolean mIsScrollDown = true;
            // Signed distance since the last state flip. Only the direction that would flip the
            // state is counted: positive dy while shown, negative dy while hidden.
            private int mDistance = 0;
            private LayoutManagerType layoutManagerType;
            private static final int HIDE_THRESHOLD = 20;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                // The type is resolved on the first scroll event and then kept. GridLayoutManager
                // extends LinearLayoutManager, so a grid matches the first test, and both cases
                // call the same findFirstVisibleItemPosition. Any other manager throws on the
                // first scroll.
                if (layoutManagerType == null) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        layoutManagerType = LayoutManagerType.LinearLayout;
                    } else if (layoutManager instanceof GridLayoutManager) {
                        layoutManagerType = LayoutManagerType.GridLayout;
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        layoutManagerType = LayoutManagerType.StaggeredGridLayout;
                    } else {
                        throw new RuntimeException(
                                "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
                    }
                }

                int firstVisibleItemPosition = 0;
                switch (layoutManagerType) {
                    case LinearLayout:
                        firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        break;
                    case GridLayout:
                        firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        break;
                    case StaggeredGridLayout:
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                        // The array is overwritten on every event. After both calls it holds each
                        // span's first completely visible position, and the smallest one stands
                        // for the whole list.
                        if (lastPositions == null) {
                            lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                        }
                        staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                        staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(lastPositions);
                        firstVisibleItemPosition = findMin(lastPositions);
                        break;
                    default:
                        break;
                }

                calculateScrollUpOrDown(recyclerView, firstVisibleItemPosition, dy);

                mScrolledXDistance += dx;
                mScrolledYDistance += dy;
                // clamp negative distances to zero
                mScrolledXDistance = mScrolledXDistance < 0 ? 0 : mScrolledXDistance;
                mScrolledYDistance = mScrolledYDistance < 0 ? 0 : mScrolledYDistance;

                if (mIsScrollDown && dy == 0)
                    mScrolledYDistance = 0;

            }

            // Position 0 bypasses the threshold. If the control was hidden, it is shown at once.
            // If it is already in the shown state and the list cannot scroll further up, reset
            // hides it.
            private void calculateScrollUpOrDown(RecyclerView recyclerView, int firstVisibleItemPosition, int dy) {
                if (firstVisibleItemPosition == 0) {
                    if (!mIsScrollDown) {
                        mIsScrollDown = true;
                        scrollDown();
                    } else {
                        if (!recyclerView.canScrollVertically(-1)) {
                            reset();
                        }
                    }
                } else {
                    // While the control is shown and away from position 0, events of dy 15 and
                    // then 10 leave mDistance at 25, because the test runs before the addition.
                    // The third event, whatever its dy, then hides the control and restarts
                    // mDistance from 0.
                    if (mDistance > HIDE_THRESHOLD && mIsScrollDown) {
                        mIsScrollDown = false;
                        scrollUp();
                        mDistance = 0;
                    } else if (mDistance < -HIDE_THRESHOLD && !mIsScrollDown) {
                        mIsScrollDown = true;
                        scrollDown();
                        mDistance = 0;
                    }
                }

                // Movement against the counted direction is ignored rather than subtracted, so a
                // short reversal does not cancel progress.
                if ((mIsScrollDown && dy > 0) || (!mIsScrollDown && dy < 0)) {
                    mDistance += dy;
                }

            }

            private int findMin(int[] positions) {
                int min = positions[0];
                for (int value : positions) {
                    if (value < min) {
                        min = value;
                    }
                }
                return min;
            }

            private int findMax(int[] lastPositions) {
                int max = lastPositions[0];
                for (int value : lastPositions) {
                    if (value > max) {
                        max = value;
                    }
                }
                return max;
            }
        });
        // This handler is set through super, and this class does not override setOnClickListener,
        // so a later setOnClickListener call on this view replaces it.
        super.setOnClickListener(v -> {
            //回到顶部
            recyclerView.scrollToPosition(0);
            setVisibility(GONE);
            if(listener!=null){
                listener.onBackTop();
            }
        });
    }

    public void setOnBackTopListener(OnBackTopListener listener){
        this.listener = listener;
    }


    /**
     * Hides the control directly, ignoring the toggle flag and leaving the listener's state
     * unchanged.
     */
    public void reset(){
        setVisibility(GONE);
    }
    private void scrollUp(){
        setVisibility(GONE);
    }

    private void scrollDown(){
        if(!mToggle){
            return;
        }
        setVisibility(VISIBLE);
    }

    public void toggle(boolean status){
        mToggle = status;
    }


    public interface OnBackTopListener {
        void onBackTop();
    }

    public enum LayoutManagerType {
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }
}
