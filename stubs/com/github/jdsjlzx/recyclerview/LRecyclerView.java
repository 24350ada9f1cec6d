// Stand-in for LRecyclerView (com.github.jdsjlzx): a RecyclerView with pull-to-refresh and load-more callbacks.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private LScrollListener mLScrollListener;
    private boolean mPullRefreshEnabled = true, mRefreshing, mLoadingMore, mNoMore;
    private final TextView mHeader;
    private final int mThreshold;
    private float mLastY = -1;

    public LRecyclerView(Context context) { this(context, null); }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs) { this(context, attrs, 0); }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mThreshold = (int) (56 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(0xFF888888);
        // The refresh row is a plain text line whose height follows the drag, unlike
        // LRecyclerView's refresh header with its arrow and progress animation.
        mHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) ((LRecyclerViewAdapter) adapter).setRefreshHeader(mHeader);
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) { mRefreshListener = listener; }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) { mLoadMoreListener = listener; }

    public void setLScrollListener(LScrollListener listener) { mLScrollListener = listener; }

    public void setPullRefreshEnabled(boolean enabled) { mPullRefreshEnabled = enabled; }

    /** Ends a refresh or a page load, so the next pull or scroll to the end can start another. */
    public void refreshComplete() {
        mRefreshing = false;
        mLoadingMore = false;
        setHeaderHeight(0);
    }

    /**
     * Only a flag here, with no footer row showing a loading or no-more state, unlike
     * LRecyclerView, which shows such a footer for load-more.
     */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        mLoadingMore = false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
        mHeader.setText(mRefreshing ? "正在刷新..." : lp.height >= mThreshold ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mPullRefreshEnabled || mRefreshListener == null || mRefreshing) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) mLastY = e.getRawY();
                float dy = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                int h = mHeader.getLayoutParams().height;
                if (!canScrollVertically(-1) && (dy > 0 || h > 0)) {
                    setHeaderHeight((int) (h + dy / 2));
                    if (h > 0) return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mHeader.getLayoutParams().height >= mThreshold) {
                    mRefreshing = true;
                    mNoMore = false;
                    setHeaderHeight(mThreshold);
                    mRefreshListener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mLScrollListener != null) {
            if (dy > 0) mLScrollListener.onScrollUp();
            else if (dy < 0) mLScrollListener.onScrollDown();
            mLScrollListener.onScrolled(dx, dy);
        }
        if (dy > 0) checkLoadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mLScrollListener != null) mLScrollListener.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) checkLoadMore();
    }

    private void checkLoadMore() {
        if (mLoadMoreListener != null && !mNoMore && !mLoadingMore && !mRefreshing && !canScrollVertically(1)) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    public interface LScrollListener {
        void onScrollUp();

        void onScrollDown();

        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }
}
