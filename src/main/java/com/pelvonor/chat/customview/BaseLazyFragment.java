/*
 * Base for pager fragments that load data when they become visible, and that switch one page area
 * among a list, a loading animation and two empty or error views. setUserVisibleHint drives
 * onVisible and onInvisible, and onVisible calls the subclass's lazyLoad. createView inflates the
 * layout once into rootView, and initView looks up the loading view and inflates both ViewStubs.
 * Each state method hides the areas that do not apply, shows the one that does, and starts or
 * stops the animation. onResume and onPause report the page to MobclickAgent.
 */
package com.pelvonor.chat.customview;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvonor.chat.utils.OtherUtils;
import com.umeng.analytics.MobclickAgent;
import com.quavovia.huadeng.R;

public abstract class BaseLazyFragment extends Fragment {
    /**
     * Mirrors the last visibility hint. It is a field and does not change what
     * Fragment.isVisible() returns.
     */
    protected boolean isVisible;
    protected ViewStub mVs_empty;
    protected ViewStub mError_empty;
    protected ImageView mIv_loading;
    protected ImageView mIvEmpty;
    protected RelativeLayout mRl_loading;
    protected AnimationDrawable mDrawable;
    protected View rootView;
    /**
     * Not assigned in this class. Subclasses set it, and the state methods skip it while it is
     * null.
     */
    protected LRecyclerView mLRecyclerView;
    /**
     * Evaluated per instance, so it holds the runtime subclass's simple name.
     */
    protected String mPageName = this.getClass().getSimpleName();
    protected SimpleItemAnimator mItemAnimator;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lazyLoad runs on every change to visible, not only the first. Nothing here checks that
        // the view exists, and the hint can arrive before onCreateView, so lazyLoad must cope with
        // a null rootView.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }


    protected void onVisible() {
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {}

    /**
     * 设置布局
     */
    protected View createView(int layoutId, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // The layout is inflated and initView called only on the first call. Later calls return
        // the same view with its state kept.
        if (rootView == null) {
            // Inflated with a null parent, so the root's layout_ attributes are not resolved
            // against the container. The container and savedInstanceState are not used.
            rootView = inflater.inflate(layoutId, null);
            initView();
        }
        // A cached view may still be attached to its parent from an earlier onCreateView. A view
        // can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    protected void initView(){
        // Each lookup is null when the layout lacks that id, and the state methods check these
        // fields for null. The loading image's background must be an AnimationDrawable, or the
        // cast throws.
        mRl_loading = rootView.findViewById(R.id.vs_one_to_one_loading);
        mIv_loading = rootView.findViewById(R.id.iv_loading);
        if (mIv_loading != null) {
            mDrawable = (AnimationDrawable) mIv_loading.getBackground();
        }
        mVs_empty = rootView.findViewById(R.id.vs_one_to_one_empty);
        if (mVs_empty != null) {
            // A ViewStub inflates only once, which holds because initView runs once per rootView.
            // After inflation, ViewStub.setVisibility forwards to the inflated layout, so the stub
            // fields keep controlling the empty and error views.
            View inflate = mVs_empty.inflate();
            mVs_empty.setVisibility(View.GONE);
            mIvEmpty = inflate.findViewById(R.id.iv_empty);
        }
        mError_empty = rootView.findViewById(R.id.error_empty);
        if (mError_empty != null) {
            mError_empty.inflate();
            mError_empty.setVisibility(View.GONE);
        }
    }

    protected void showLoadingView(){
        if (mLRecyclerView != null) {
            mLRecyclerView.setVisibility(View.GONE);
        }

        if (mVs_empty != null) {
            mVs_empty.setVisibility(View.GONE);
        }
        if(mError_empty != null){
            mError_empty.setVisibility(View.GONE);
        }
        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.VISIBLE);
        }
        if (mDrawable != null) {
            mDrawable.start();
        }
    }

    protected void hideLoadingView() {
        if (mLRecyclerView != null) {
            mLRecyclerView.setVisibility(View.VISIBLE);
        }
        if (mVs_empty != null) {
            mVs_empty.setVisibility(View.GONE);
        }
        if(mError_empty != null){
            mError_empty.setVisibility(View.GONE);
        }
        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.GONE);
        }
        if (mDrawable != null) {
            mDrawable.stop();
        }
    }

    protected void showNoNetWorkView(boolean isContainerShow, View.OnClickListener onClickListener){
        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.GONE);
        }
        if (mDrawable != null) {
            mDrawable.stop();
        }
        if (mVs_empty != null) {
            mVs_empty.setVisibility(View.GONE);
        }
        if (mLRecyclerView != null) {
            mLRecyclerView.setVisibility(View.GONE);
        }
        // The list is hidden first. It is shown again only when the caller wants existing content
        // kept and a list exists. Otherwise the empty view gets the network message and a visible
        // refresh button, and those err_ ids are used without null checks.
        if (isContainerShow && mLRecyclerView != null) {
            mLRecyclerView.setVisibility(View.VISIBLE);
        }else {
            if (mVs_empty != null) {
                mVs_empty.setVisibility(View.VISIBLE);
            }
            ((TextView) rootView.findViewById(R.id.err_title)).setText("网络开小差了");
            ((TextView) rootView.findViewById(R.id.err_desc)).setText("请检查网络并刷新一下");
            rootView.findViewById(R.id.err_btn).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.err_btn)).setText("刷新一下");
            rootView.findViewById(R.id.err_btn).setOnClickListener(onClickListener);
        }
    }

    protected void showNewNoNetWorkView(boolean isContainerShow, View.OnClickListener onClickListener){
        showNewNoNetWorkView(isContainerShow,null,onClickListener);
    }

    protected void showNewNoNetWorkView(boolean isContainerShow, String title, View.OnClickListener onClickListener){
        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.GONE);
        }
        if (mDrawable != null) {
            mDrawable.stop();
        }
        if (mError_empty != null) {
            mError_empty.setVisibility(View.GONE);
        }
        if (mLRecyclerView != null) {
            mLRecyclerView.setVisibility(View.GONE);
        }
        if (isContainerShow && mLRecyclerView != null) {
            mLRecyclerView.setVisibility(View.VISIBLE);
        }else {
            // getResources needs the fragment attached. When it is not, this returns and the error
            // view stays hidden.
            if(!isAdded()){
                return;
            }
            if (mError_empty != null) {
                mError_empty.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.new_error_rl).setOnClickListener(onClickListener);
                // Without a title, the image and text follow connectivity: online shows the
                // no-data image and text, offline shows the signal icon and server-error text.
                // With a title, the image is hidden and the title is shown only when online.
                // Nothing here shows the image again, so it stays hidden on later calls without a
                // title.
                if(null==title){
                    if(null!=getActivity()&&OtherUtils.isNetworkAvailable(getActivity())) {
                        ((ImageView) rootView.findViewById(R.id.new_error_image)).setImageResource(R.drawable.wushuju_biaoqing);
                        ((TextView) rootView.findViewById(R.id.new_error_tv)).setText(getResources().getString(R.string.no_data_click));
                    }else{
                        ((ImageView) rootView.findViewById(R.id.new_error_image)).setImageResource(R.drawable.icon_xinhao);
                        ((TextView) rootView.findViewById(R.id.new_error_tv)).setText(getResources().getString(R.string.server_error_click));
                    }
                }else{
                    rootView.findViewById(R.id.new_error_image).setVisibility(View.GONE);
                    if(null!=getActivity()&&OtherUtils.isNetworkAvailable(getActivity())) {
                        ((TextView) rootView.findViewById(R.id.new_error_tv)).setText(title);
                    }else{
                        ((TextView) rootView.findViewById(R.id.new_error_tv)).setText(getResources().getString(R.string.server_error_click));
                    }

                }
            }
        }
    }

    protected void showHasNetWorkView(boolean hasData){
        if (mDrawable != null) {
            mDrawable.stop();
        }

        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.GONE);
        }

        if (mVs_empty != null) {
            // hasData picks exactly one of the list and the empty view, and leaves the error stub
            // as it was.
            mVs_empty.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }

        if (mLRecyclerView != null) {
            mLRecyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        }
    }

    protected void showNewHasNetWorkView(boolean hasData){
        if (mDrawable != null) {
            mDrawable.stop();
        }

        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.GONE);
        }

        // Works like showHasNetWorkView, but uses the error stub in place of the empty view, which
        // this method leaves untouched.
        if (mError_empty != null) {
            mError_empty.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }

        if (mLRecyclerView != null) {
            mLRecyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        }
    }

    public void setEmpty(String title, String desc, String btnText, View.OnClickListener onClickListener) {
        if(rootView==null){
            return;
        }
        // Each null argument hides its view. The listener is attached to the button even when the
        // button is hidden. This only fills the views and does not change which area is visible.
        if(title==null){
            rootView.findViewById(R.id.err_title).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.err_title).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.err_title)).setText(title);
        }
        if(desc==null){
            rootView.findViewById(R.id.err_desc).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.err_desc).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.err_desc)).setText(desc);
        }
        if(btnText==null){
            rootView.findViewById(R.id.err_btn).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.err_btn).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.err_btn)).setText(btnText);
        }
        rootView.findViewById(R.id.err_btn).setOnClickListener(onClickListener);
    }

    public void setEmptyHasBg(String title, String desc, String btnText,int backGroundColor, View.OnClickListener onClickListener) {
        if (rootView == null) {
            return;
        }
        setEmpty(title,desc,btnText,onClickListener);
        rootView.findViewById(R.id.error_root_layout).setBackgroundColor(backGroundColor);
    }

    /**
     * Unlike the other setters this has no rootView check, so it must run after createView.
     */
    public void setNewEmptyBg(int backGroundColor,int fontColor) {
        rootView.findViewById(R.id.new_error_rl).setBackgroundColor(backGroundColor);
        ((TextView) rootView.findViewById(R.id.new_error_tv)).setTextColor(fontColor);
    }

    /**
     * Shows the error stub with a plain message and hides new_error_ll. The list and the loading
     * view are left as they are.
     */
    public void setEmpty(String text) {
        if (rootView == null) {
            return;
        }

        if (mError_empty != null) {
            mError_empty.setVisibility(View.VISIBLE);
            TextView emptyText = rootView.findViewById(R.id.new_error_nodata);
            emptyText.setText(text);
            emptyText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.new_error_ll).setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the page that onResume started under the same mPageName, so each visible stretch is
        // reported as one page.
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onFragmentRefresh() {
    }
}
