/*
 * Base fragment for list screens that switch between a loading view, the pull-to-refresh list and
 * an empty or error view. The root view is inflated once from getLayoutId and reused across
 * onCreateView calls. initView binds pull-to-refresh and the empty image to the subclass's
 * onRefresh. The show and hide methods toggle the three containers by visibility, skipping any
 * that the layout lacks. setEmpty and showNoNetWorkView fill the err_title, err_desc and err_btn
 * views found in rootView.
 */
package com.pelvonor.chat.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.quavovia.huadeng.R;

public abstract class BaseLoadingStatusFragment extends BaseFragment{
    /**
     * This is kept for the fragment's lifetime, so state in its views survives view recreation.
     */
    protected View rootView;
    public LoadMoreRecyclerView mLRecyclerView;
    public SwipeRefreshLayout mRefreshLayout;
    protected RelativeLayout mRl_loading;
    protected ViewStub mVs_empty;
    protected SimpleItemAnimator mItemAnimator;

    protected abstract int getLayoutId();

    protected abstract void onRefresh();

    protected ImageView mIvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            // initView runs only on first inflation, not when the cached root is returned again.
            initView();
        }
        // 复用 rootView 前先从旧的父布局中移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // addView throws IllegalStateException for a view that already has a parent, so the cached
        // root must be detached before it is returned.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    protected void initView() {
        mRefreshLayout = rootView.findViewById(R.id.refreshlayout);
        // The refresh spinner cycles through these four ARGB colours.
        mRefreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        mRefreshLayout.setOnRefreshListener( () -> {
            onRefresh();
        });

        mRl_loading = rootView.findViewById(R.id.vs_one_to_one_loading);
        mVs_empty = rootView.findViewById(R.id.vs_one_to_one_empty);
        if (mVs_empty != null) {
            // After inflation the stub leaves the hierarchy, but its setVisibility still forwards
            // to the inflated view. That is how later calls show and hide the empty layout.
            View view = mVs_empty.inflate();
            mVs_empty.setVisibility(View.GONE);
            mIvEmpty = view.findViewById(R.id.iv_empty);
            if (mIvEmpty != null) {
                mIvEmpty.setOnClickListener((o) -> onRefresh());
            }
        }
    }

    /**
     * Each null text hides its view, and the listener is attached to err_btn even when the button
     * is hidden. All three ids must exist in rootView.
     */
    public void setEmpty(String err_title, String err_desc, String btn, View.OnClickListener listener) {
        if (rootView == null) return;
        if (err_title == null) {
            rootView.findViewById(R.id.err_title).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.err_title).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.err_title)).setText(err_title);
        }

        if (err_desc == null) {
            rootView.findViewById(R.id.err_desc).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.err_desc).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.err_desc)).setText(err_desc);
        }

        if (btn == null) {
            rootView.findViewById(R.id.err_btn).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.err_btn).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.err_btn)).setText(btn);
        }

        rootView.findViewById(R.id.err_btn).setOnClickListener(listener);
    }

    /**
     * Only the loading container stays visible; the list and the empty view are hidden.
     */
    protected void showLoadingView() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setVisibility(View.GONE);
        }
        if (mVs_empty != null) {
            mVs_empty.setVisibility(View.GONE);
        }
        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingView() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
        if (mVs_empty != null) {
            mVs_empty.setVisibility(View.GONE);
        }

        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.GONE);
        }
    }

    /**
     * If needShowRefreshLayout is true and the list exists, the list reappears. Otherwise the
     * empty view shows fixed network-error title, description and button texts, and
     * onClickListener handles the button.
     */
    protected void showNoNetWorkView(boolean needShowRefreshLayout, View.OnClickListener onClickListener) {
        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.GONE);
        }

        if (mVs_empty != null) {
            mVs_empty.setVisibility(View.GONE);
        }

        if (mRefreshLayout != null) {
            mRefreshLayout.setVisibility(View.GONE);
        }

        if (needShowRefreshLayout && mRefreshLayout != null) {
            mRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            if (mVs_empty != null) {
                mVs_empty.setVisibility(View.VISIBLE);
            }

            // These lookups run even when mVs_empty is null, so the err views must still exist in
            // rootView.
            rootView.findViewById(R.id.err_title).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.err_title)).setText("网络开小差了");
            rootView.findViewById(R.id.err_desc).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.err_desc)).setText("请检查网络并刷新一下");
            rootView.findViewById(R.id.err_btn).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.err_btn)).setText("刷新一下");
            rootView.findViewById(R.id.err_btn).setOnClickListener(onClickListener);
        }
    }

    /**
     * needShowRefreshLayout chooses the list or the empty view without changing the empty view's
     * texts; loading is always hidden.
     */
    protected void showHasNetWorkView(boolean needShowRefreshLayout) {
        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.GONE);
        }

        if (mVs_empty != null) {
            mVs_empty.setVisibility(needShowRefreshLayout ? View.GONE : View.VISIBLE);
        }

        if (mRefreshLayout != null) {
            mRefreshLayout.setVisibility(needShowRefreshLayout ? View.VISIBLE : View.GONE);
        }
    }
}
