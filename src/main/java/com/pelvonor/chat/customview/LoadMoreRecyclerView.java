/*
 * Watches scrolling and, when the last visible adapter position comes within mPreloadOffset of the
 * end, sets mIsLoading, refreshes the footer and posts onLoadMore to run after the current
 * callback. mIsLoading blocks further requests until loadingComplete or setStatus clears it, and
 * STATUS_NO_MORE_DATA blocks them as well. A FooterDecoration adds bottom space under every item
 * of the last row and draws the status text under the last item, but only while a listener is set
 * and footerText has text. Each change of loading state or status goes through refreshFooter so
 * offsets are recomputed.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView that asks its OnLoaMoreListener for the next page when the list is scrolled to its
 * end (minus the preload offset). The caller reports the result with setStatus and
 * loadingComplete; STATUS_NO_MORE_DATA stops further requests until the status is set again.
 * A footer line under the last row shows loading, no more data or failure.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public enum Status {
        STATUS_NONE, STATUS_NORMAL, STATUS_NO_MORE_DATA, STATUS_LOAD_FAILED
    }

    public interface OnLoaMoreListener {
        void onLoadMore();
    }

    private Status mStatus = Status.STATUS_NONE;
    private OnLoaMoreListener mOnLoaMoreListener;
    private boolean mIsLoading;
    private int mPreloadOffset;
    private int mLoadMoreMarginBottom;
    private final int mFooterHeight;
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadMoreRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // 40dp in pixels, e.g. 120 px at density 3.
        mFooterHeight = (int) (40 * density);
        mFooterPaint.setColor(Color.GRAY);
        mFooterPaint.setTextSize(12 * density);
        mFooterPaint.setTextAlign(Paint.Align.CENTER);
        addItemDecoration(new FooterDecoration());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // (0, 0) comes after a layout, not from the user: a short first page asks nothing.
                if (dx != 0 || dy != 0) checkLoadMore();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A check when scrolling comes to rest catches an end reached at the close of a
                // drag or fling.
                if (newState == SCROLL_STATE_IDLE) checkLoadMore();
            }
        });
    }

    public void setOnLoaMoreListener(OnLoaMoreListener listener) {
        mOnLoaMoreListener = listener;
    }

    /**
     * Number of rows before the end at which the next page is already requested.
     */
    public void setPreloadOffset(int preloadOffset) {
        // Negative values are clamped so the trigger point is never past the last item.
        mPreloadOffset = Math.max(0, preloadOffset);
    }

    /**
     * Extra room under the footer, e.g. for a bar that covers the bottom of the list.
     */
    public void setLoadMoreMarginBottom(int marginBottom) {
        mLoadMoreMarginBottom = marginBottom;
        refreshFooter();
    }

    public void setStatus(Status status) {
        // A null status counts as STATUS_NONE, and any new status also ends the current load.
        mStatus = status == null ? Status.STATUS_NONE : status;
        mIsLoading = false;
        refreshFooter();
    }

    /**
     * Ends the current load, so that the next scroll to the end can ask again.
     */
    public void loadingComplete() {
        mIsLoading = false;
        refreshFooter();
    }

    private void checkLoadMore() {
        if (mIsLoading || mOnLoaMoreListener == null || mStatus == Status.STATUS_NO_MORE_DATA) return;
        Adapter adapter = getAdapter();
        LayoutManager lm = getLayoutManager();
        if (adapter == null || lm == null) return;
        int count = adapter.getItemCount();
        if (count == 0) return;
        int last = -1;
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too; other
        // layout managers leave last at -1 and never load.
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            // A staggered grid reports one position per span; the largest is the furthest item on
            // screen.
            for (int i : into) last = Math.max(last, i);
        }
        // With 20 items and an offset of 3, loading starts once position 16 is visible.
        if (last < 0 || last < count - 1 - mPreloadOffset) return;
        // Set before posting, so scroll events before the listener runs do not request the same
        // page again.
        mIsLoading = true;
        refreshFooter();
        // The listener and status are checked again because they may change between posting and
        // running.
        post(() -> {
            if (mOnLoaMoreListener != null && mStatus != Status.STATUS_NO_MORE_DATA) mOnLoaMoreListener.onLoadMore();
        });
    }

    private void refreshFooter() {
        // RecyclerView refuses to invalidate decorations while it computes a layout, so in that
        // case the call is deferred with post.
        if (isComputingLayout()) {
            post(this::invalidateItemDecorations);
        } else {
            invalidateItemDecorations();
        }
    }

    private String footerText() {
        // Loading wins over the status; STATUS_NONE and STATUS_NORMAL without loading give null,
        // which hides the footer.
        if (mIsLoading) return "正在加载...";
        if (mStatus == Status.STATUS_NO_MORE_DATA) return "没有更多了";
        if (mStatus == Status.STATUS_LOAD_FAILED) return "加载失败，上拉重试";
        return null;
    }

    private int spanCount() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof GridLayoutManager) return ((GridLayoutManager) lm).getSpanCount();
        if (lm instanceof StaggeredGridLayoutManager) return ((StaggeredGridLayoutManager) lm).getSpanCount();
        return 1;
    }

    /**
     * For a grid, an item is in the last row when its span group matches that of the last item, so
     * span sizes are honoured: with 3 spans and 7 single items, position 6 is in group 2 but 5 is
     * not. Otherwise the last spanCount positions count, for a list just the last.
     */
    private boolean isInLastRow(int pos, int count) {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
            return lookup.getSpanGroupIndex(pos, glm.getSpanCount())
                    == lookup.getSpanGroupIndex(count - 1, glm.getSpanCount());
        }
        return pos >= count - spanCount();
    }

    private class FooterDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            Adapter adapter = getAdapter();
            // Without a listener or footer text no space is reserved.
            if (adapter == null || mOnLoaMoreListener == null || footerText() == null) return;
            int pos = parent.getChildAdapterPosition(view);
            int count = adapter.getItemCount();
            if (pos != NO_POSITION && isInLastRow(pos, count)) {
                // Every item of the last row gets the offset, so the cells of that row keep
                // matching heights.
                outRect.bottom = mFooterHeight + mLoadMoreMarginBottom;
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
            String text = footerText();
            Adapter adapter = getAdapter();
            if (text == null || adapter == null || mOnLoaMoreListener == null) return;
            int count = adapter.getItemCount();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // Text is drawn only while the last item is on screen.
                if (parent.getChildAdapterPosition(child) == count - 1) {
                    // Subtracting half of ascent plus descent moves the baseline so the text is
                    // centred vertically in the footer band.
                    float y = child.getBottom() + mFooterHeight / 2f - (mFooterPaint.descent() + mFooterPaint.ascent()) / 2;
                    c.drawText(text, parent.getWidth() / 2f, y, mFooterPaint);
                }
            }
        }
    }
}
