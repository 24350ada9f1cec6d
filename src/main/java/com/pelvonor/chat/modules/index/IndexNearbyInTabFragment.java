/*
 * Builds a ViewPager of NearbyListFragment pages from the "near" list of the menu config fetched
 * through IndexHelper, with a XiaMiTabLayout and a separate indicator view above it. The view
 * starts with an adapter of zero pages; loadMenuConfig then fills nearTabs and fragments in
 * setData, notifies the adapter, links the tab layout and sizes the indicator. The tab to open
 * first is the first whose pick is "1", and innerLazyLoad selects it after layout. Header buttons
 * open the faction, search, rank and speed-dating screens, and the rank screen receives up to two
 * rank entries taken from the same config. reloadMenuConfig empties everything and can fetch the
 * config again.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.faction.FactionActivity;
import com.pelvonor.chat.modules.near.NearbyListFragment;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Nearby tab page whose tabs come from the menu config. Each tab i is shown by fragments.get(i).
 */
public class IndexNearbyInTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View contentView;
    private ViewPager viewPager;
    /**
     * setData rebuilds this list, and the pager adapter reads it by position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private XiaMiTabLayout tabLayout;
    private View pagerIndicator;
    private ArrayList<MenuConfigModel.Children> nearTabs = new ArrayList<>();
    public ImageView mIvBtnDating;
    private View mViewSupeiContainer;
    /**
     * Page selected before the current one, used to restore its mass view once the user leaves it.
     */
    private int mLastSelectedPosition = 0;
    private ArrayList<String> strRankList = new ArrayList<>();
    /**
     * Page to show first, set in setData and applied in innerLazyLoad.
     */
    private int mInitSelectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated only once for this instance; a later call returns the cached view
        // without detaching it from any earlier parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_nearby_in_tab, container, false);
            initView();
            // Config is fetched only while no tabs are held, so a cached view does not trigger a
            // second request.
            if(nearTabs.isEmpty()) {
                loadMenuConfig();
            }
        }
        return contentView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each non-null page gets the same permission result, whichever page made the request.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void loadMenuConfig() {
        IndexHelper.getInstance().getMenuConfig(getContext(), new IndexHelper.IMenuConfigCallBack() {
            @Override
            public void onMenuConfig(final String data) {
                setData(data);
            }

            @Override
            public void onMenuConfigError() {

            }
        });
    }

    private void setData(String data) {
        nearTabs.clear();
        // The pages are built again from the config, so page i is the one for tab i.
        fragments.clear();
        // The pages are rebuilt from the parsed config; the tabs come from its near list.
        MenuConfigModel menuConfig = JSONUtil.fromJSON(data, MenuConfigModel.class);
        List<MenuConfigModel.Children> childrens = menuConfig.getNear();
        if (childrens != null && childrens.size() > 0) {
            nearTabs.addAll(childrens);
            for (int i = 0; i < nearTabs.size(); i++) {
                MenuConfigModel.Children children = nearTabs.get(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tab", children);
                // Each page is a new NearbyListFragment whose only argument is its tab under
                // "tab".
                fragments.add(new NearbyListFragment());
                fragments.get(i).setArguments(bundle);
            }
        }
        // 默认选中第一个 pick 为 "1" 的标签，没有则选中第一个
        mInitSelectedIndex = 0;
        // Example: with pick values null, "0", "1", "1", the loop stops at index 2, and with no
        // "1" at all the index stays 0.
        for (int i=0;i<nearTabs.size();i++) {
            MenuConfigModel.Children child = nearTabs.get(i);
            if (TextUtils.equals(child.getPick(), "1")) {
                mInitSelectedIndex = i;
                break;
            }
        }
        // With POSITION_NONE in the adapter, this notify makes the pager drop old pages and ask
        // getItem for the new ones.
        Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager, mInitSelectedIndex);
        setPagerIndicator();
        setupRankStrList(menuConfig.getRank());
        // Pages built after the tab was first shown (a reload) are selected and loaded as then.
        if (isLazyLoaded) innerLazyLoad();
    }

    private void setupRankStrList(List<MenuConfigModel.Rank> rankList) {
        // Keeps at most the first two ranks of the latest config as JSON strings for RankActivity.
        strRankList.clear();
        // A null or empty rank list leaves strRankList empty.
        if (rankList == null || rankList.size() == 0) return;
        for (MenuConfigModel.Rank rank : rankList) {
            // With three ranks, the first two are added and the loop returns when it reaches the
            // third.
            if (strRankList.size() == 2) {
                return;
            }
            strRankList.add(JSONUtil.toJson(rank));
        }
    }

    private void setPagerIndicator() {
        // An alpha of 0 hides the indicator while there are no pages, without changing its layout.
        pagerIndicator.setAlpha(fragments.size() == 0 ? 0 : 1);
        if (tabLayout.getTabWidths() != null && tabLayout.getTabWidths().size() != 0) {
            int width = tabLayout.getTabWidths().get(0);
            ConstraintLayout.LayoutParams
                    layoutParams = (ConstraintLayout.LayoutParams) pagerIndicator.getLayoutParams();
            // The indicator is the width of the first tab minus OtherUtils.dpToPx(12), centred in
            // that tab; with a 100px tab and a result of 36, it is 64px wide with an 18px left
            // margin.
            layoutParams.width = width - OtherUtils.dpToPx(12);
            layoutParams.leftMargin = (width - layoutParams.width) / 2;
            pagerIndicator.setLayoutParams(layoutParams);
        }
    }

    private void initView() {
        int sdk = Build.VERSION.SDK_INT;
        // On KitKat and later, topLine is pushed down by the status bar height so the header
        // starts below the status bar.
        if (sdk >= Build.VERSION_CODES.KITKAT) {
            View topLine = contentView.findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            topLine.setLayoutParams(layoutParams);
        }
        mIvBtnDating = contentView.findViewById(R.id.iv_btn_dating);
        pagerIndicator = contentView.findViewById(R.id.viewPagerIndicator);
        viewPager = contentView.findViewById(R.id.viewPager);
        // Keeps up to four pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(4);
        // The adapter is set while nearTabs is still empty, so the pager starts with zero pages
        // until setData runs.
        setViewPager();
        viewPager.addOnPageChangeListener(this);
        tabLayout = contentView.findViewById(R.id.tabLayout);
        tabLayout.setIndicatorView(pagerIndicator);
        contentView.findViewById(R.id.factionButton).setOnClickListener(v -> startActivity(new Intent(getContext(), FactionActivity.class)));
        contentView.findViewById(R.id.searchButton).setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));

        contentView.findViewById(R.id.rankButton).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), RankActivity.class);
            // strRankList is read at click time, so the rank screen gets the ranks of the latest
            // loaded config.
            intent.putStringArrayListExtra("rank_config", strRankList);
            getContext().startActivity(intent);
        });

        mViewSupeiContainer = contentView.findViewById(R.id.cl_supei_container);
        // Only the visibility depends on canShowSupei; the click listener below is set either way.
        if (!OtherUtils.canShowSupei()) {
            mViewSupeiContainer.setVisibility(View.GONE);
        }

        mViewSupeiContainer.setOnClickListener(v -> {
            // When MyApplication.SpeedDatingState is 3, the click does nothing.
            if (MyApplication.SpeedDatingState == 3) return;
            SpeedDatingActivity.start((BaseActivity)getActivity());
        });
    }

    private void setViewPager() {
        viewPager.setAdapter(null);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return nearTabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return nearTabs.get(position).getLabel();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });
    }

    private void initChildFragments() {
        fragments.clear();
        fragments.add(new IndexDatingFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
    }

    /**
     * 清除数据并重新加载
     *
     * @param reload 是否重新加载
     */
    public void reloadMenuConfig(boolean reload) {
        // Clearing the tabs and notifying first brings the adapter count to zero before the page
        // list is swapped.
        nearTabs.clear();
        Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
        // These placeholder pages are not shown, because getCount follows nearTabs, which is
        // empty; setData clears them again when a new config arrives.
        initChildFragments();
        setViewPager();
        IndexHelper.getInstance().clearMenuConfig();
        if (reload) {
            // With reload false the pager stays empty until loadMenuConfig is called again, for
            // example by onCreateView of a new view.
            loadMenuConfig();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Everything is inside the try, so if either index is out of range the error is only
        // printed and mLastSelectedPosition keeps its old value.
        try {
            BaseFragment baseFragment = (BaseFragment)fragments.get(position);
            baseFragment.lazyLoad();
            // 当前页面更换了，隐藏前一个页面大型群列表
            Fragment fragment = fragments.get(mLastSelectedPosition);
            if (fragment instanceof NearByFragment) {
                ((NearByFragment)fragment).restoreMassView();
            }
            mLastSelectedPosition = position;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void innerLazyLoad() {
        viewPager.post(() -> {
            // Posted, so the pager has been laid out before the first page is chosen.
            viewPager.setCurrentItem(mInitSelectedIndex, false);
            // Setting the page that is already current does not fire onPageSelected, so for index
            // 0 it is posted by hand to lazy-load the first page.
            if(mInitSelectedIndex == 0){
                viewPager.post(() -> onPageSelected(viewPager.getCurrentItem()));
            }
            tabLayout.setupViewPagerListener();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewSupeiContainer != null) {
            // The show animation is restarted on every resume and cleared on pause.
            mViewSupeiContainer.clearAnimation();
            mViewSupeiContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mViewSupeiContainer != null) {
            mViewSupeiContainer.clearAnimation();
        }
    }
}
