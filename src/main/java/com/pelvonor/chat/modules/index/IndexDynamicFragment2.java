/*
 * Builds a tabbed feed screen whose tabs come from a server menu config, with a top ad banner and
 * a rotating notice strip of recent withdrawals. The layout is inflated once and wired in
 * initView; on the first lazy load, initData and loadMenuConfig start two independent requests.
 * The menu response flows through buildData, which creates one child fragment per menu entry, then
 * into setupViewPager, which also picks the starting tab. mTrumpetHandler re-posts itself every 3
 * seconds to advance the notice strip; onResume restarts that cycle and onPause stops it. EventBus
 * is registered only between onResume and onPause, so red-dot events for the follow tab arrive
 * only while the screen is resumed.
 */
package com.pelvonor.chat.modules.index;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.AnnVerticalScrollTextView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.event.DynamicRedEvent;
import com.pelvonor.chat.modules.dynamic.DynamicPhotoVideoChooseActivity;
import com.pelvonor.chat.modules.faction.FactionActivity;
import com.pelvonor.chat.modules.index.adpater.IndexDynamicVpAdapter;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.WalletActivity;
import com.pelvonor.chat.modules.moment.fragment.MomentInMainTabFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Listens to its own ViewPager so that each page's fragment is lazy-loaded only when that page
 * becomes selected.
 */
public class IndexDynamicFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener {

    private static final int MESSAGE_WHAT_SHOW_TRUMPET = 10;

    private ViewStub mVsError;
    private View mViewLoading;
    private View mViewError;
    private ViewPager viewPager;
    private List<Fragment> mFragments;
    private IndexDynamicVpAdapter mVpAdapter;
    private List<String> mTitles;
    private XiaMiTabLayout tabLayout;
    private View pagerIndicator;
    /**
     * Index of the tab to open first; buildData sets it from the entry whose pick is "1", and it
     * keeps its earlier value (initially 0) when no entry has that pick.
     */
    private int mInitSelected = 0;
    /**
     * Passed to BaseActivity.permissionCheck with request code 8 before the photo/video chooser is
     * opened.
     */
    private String[] permissionMustNeedManifest = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private boolean mHasLoad = false;
    private ConvenientBanner mBanner;
    private AnnVerticalScrollTextView msg_trumpet_title;
    private ConstraintLayout msg_trumpet;
    private List<String> mWithdrawList;
    /**
     * Counts up forever; the shown notice is this value modulo the list size, and a long keeps the
     * count from overflowing.
     */
    private long mTrumpetIndex;
    // Cycles through the recent withdrawal notices every 3 seconds
    private Handler mTrumpetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_SHOW_TRUMPET) {
                try {
                    // Drops any other pending tick first, so that showTopTrumpet called twice
                    // (from onResume and from the withdraw-list response) still leaves a single
                    // 3-second chain.
                    mTrumpetHandler.removeMessages(MESSAGE_WHAT_SHOW_TRUMPET);
                    msg_trumpet_title.next();
                    // With three notices and mTrumpetIndex 1 the ticks show items 1, 2, then 3 % 3
                    // = 0 again. An empty list makes the modulo throw; the catch absorbs it and
                    // the chain stops, because the re-send below is skipped.
                    msg_trumpet_title.setText(Html.fromHtml(mWithdrawList.get((int) (mTrumpetIndex % mWithdrawList.size()))));
                    mTrumpetIndex++;
                    mTrumpetHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_TRUMPET, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private Handler mHandler;
    private RefreshDynamicRunnable mRefreshDynamicRunnble;
    private List<MenuConfigModel.Index> mDynamicMenus;
    /**
     * Tab index of the "fav" menu entry, where the red new-content dot is drawn; it stays 0 when
     * there is no such entry.
     */
    private int mFollowDynamicPosition;
    private View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Recreated on every view creation, while the content view below is kept and reused, so
        // initView runs only the first time.
        mRefreshDynamicRunnble = new RefreshDynamicRunnable();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dynamic_index, container, false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();
        // Pushes the top line down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topLine = contentView.findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            topLine.setLayoutParams(layoutParams);
        }
        mBanner = (ConvenientBanner) contentView.findViewById(R.id.banner);
        mVsError = (ViewStub) contentView.findViewById(R.id.vs_one_to_one_empty);
        mViewLoading = contentView.findViewById(R.id.vs_one_to_one_loading);
        pagerIndicator = contentView.findViewById(R.id.viewPagerIndicator);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        // Keeps up to 8 pages on each side of the current one alive, so swiping between tabs does
        // not destroy and reload their fragments.
        viewPager.setOffscreenPageLimit(8);
        viewPager.addOnPageChangeListener(this);
        tabLayout = (XiaMiTabLayout) contentView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setIndicatorView(pagerIndicator);
        contentView.findViewById(R.id.factionButton).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), FactionActivity.class));
        });
        contentView.findViewById(R.id.addButton).setOnClickListener(v -> {
            // The chooser opens either immediately, when permissionCheck returns true, or through
            // the callback handed to permissionCheck.
            if (((BaseActivity) getContext()).permissionCheck(permissionMustNeedManifest, 8, () -> {
                startActivity(new Intent(getContext(), DynamicPhotoVideoChooseActivity.class));
            })) {
                startActivity(new Intent(getContext(), DynamicPhotoVideoChooseActivity.class));
            }
        });
        msg_trumpet = contentView.findViewById(R.id.msg_trumpet);
        // NoDoubleClickListener with 1000 ms ignores repeated taps so that only one wallet screen
        // opens; the extra selects the earnings item there.
        msg_trumpet.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(getContext(), WalletActivity.class);
                intent.putExtra("EARNINGS_ITEM", 1);
                startActivity(intent);
            }
        });
        msg_trumpet_title = contentView.findViewById(R.id.msg_trumpet_title);


    }


    public void loadData() {
        lazyLoad();
    }


    private void setupViewPager() {
        // Detaches the old adapter before a new one is built from the freshly rebuilt fragment and
        // title lists.
        viewPager.setAdapter(null);
        mVpAdapter = new IndexDynamicVpAdapter(getChildFragmentManager(), mFragments, mTitles);
        viewPager.setAdapter(mVpAdapter);
        tabLayout.notifyDataSetChanged();
        pagerIndicator.setAlpha(1f);
        // When the start tab is 0 the pager is already on that page, so setCurrentItem would not
        // fire onPageSelected; the posted call triggers the first page's lazy load directly. Any
        // other index goes through setCurrentItem, which fires the listener.
        if (mInitSelected == 0) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(viewPager.getCurrentItem());
                }
            });
        } else {
            viewPager.post(() -> viewPager.setCurrentItem(mInitSelected));
        }
        try {
            // Shows the follow-tab dot if the app recorded new followed content, then clears the
            // flag so that the dot is reported only once.
            boolean hasNewFavDynamic = MyApplication.getInstance().hasNewFavDynamic();
            tabLayout.showRed(hasNewFavDynamic, mFollowDynamicPosition);
            MyApplication.getInstance().setHasNewFavDynamic(false);
        } catch (Exception e) {

        }
    }

    private void loadMenuConfig() {
        // Shows the loading view and hides any earlier error view before each attempt, including
        // retries from the error button.
        mViewLoading.setVisibility(View.VISIBLE);
        if (mViewError != null) {
            mViewError.setVisibility(View.GONE);
        }
        IndexHelper.getInstance().getMenuConfig(getContext(), new IndexHelper.IMenuConfigCallBack() {
            @Override
            public void onMenuConfig(String json) {
                mViewLoading.setVisibility(View.GONE);
                buildData(json);
            }

            @Override
            public void onMenuConfigError() {
                mViewLoading.setVisibility(View.GONE);
                showMenuLoadErrorHolder();
            }
        });
    }

    private void showMenuLoadErrorHolder() {
        // A ViewStub inflates only once, so the first error inflates it and wires the retry
        // button, and later errors just make the same view visible again.
        if (mVsError == null) {
            return;
        }
        if (mViewError == null) {
            mViewError = mVsError.inflate();
            mViewError.findViewById(R.id.err_desc).setVisibility(View.GONE);
            View btn = mViewError.findViewById(R.id.err_btn);
            ((TextView) mViewError.findViewById(R.id.err_title)).setText("出错了，请点击重试");
            btn.setOnClickListener(v -> {
                loadMenuConfig();
            });
        } else {
            mViewError.setVisibility(View.VISIBLE);
        }
    }

    public void refreshIfHasNew() {
        // Debounces the refresh: calls arriving within 400 ms cancel the pending run and
        // reschedule it, so only the last one reaches the current tab. It runs only after the lazy
        // load has happened and the menus have loaded. Banner and notices are reloaded on every
        // call.
        if (isLazyLoaded && mDynamicMenus != null && mDynamicMenus.size() > 0) {
            mHandler.removeCallbacks(mRefreshDynamicRunnble);
            mHandler.postDelayed(mRefreshDynamicRunnble, 400);
        }
        initData();
    }

    private void doRefreshIfHasNew() {
        int currentItem = viewPager.getCurrentItem();
        // Skips "official" tabs because their page is a MomentInMainTabFragment, which the cast
        // below does not accept.
        if ("official".equalsIgnoreCase(mDynamicMenus.get(currentItem).getType())) {
            return;
        }
        ((IndexDynamicChildFragment) mFragments.get(currentItem)).refreshIfHasNew();
    }

    private void buildData(String json) {
        MenuConfigModel model = JSONUtil.fromJSON(json, MenuConfigModel.class);
        // An unparsable or empty config returns early and leaves the existing tabs and fragments
        // unchanged.
        if (model == null) {
            return;
        }
        mDynamicMenus = model.getDynamic();
        if (mDynamicMenus == null || mDynamicMenus.size() == 0) {
            return;
        }
        mFragments.clear();
        mTitles.clear();
        Fragment fragment;
        Bundle args;
        MenuConfigModel.Index bean;
        // Example: entries official, fav with pick "1", and hot give pages
        // MomentInMainTabFragment, child("fav"), child("hot"), with mFollowDynamicPosition 1 and
        // mInitSelected 1.
        for (int i = 0; i < mDynamicMenus.size(); i++) {
            bean = mDynamicMenus.get(i);
            String menuType = bean.getType();
            if ("official".equals(menuType)) {
                fragment = new MomentInMainTabFragment();
                args = new Bundle();
                args.putString("data_group", "newcomer");
                args.putString("banner_code", "material_newcomer");
                fragment.setArguments(args);
                mFragments.add(fragment);
            } else {
                fragment = new IndexDynamicChildFragment();
                args = new Bundle();
                args.putString("type", menuType);
                fragment.setArguments(args);
                mFragments.add(fragment);
            }
            if ("fav".equalsIgnoreCase(menuType)) {
                mFollowDynamicPosition = i;
            }
            if ("1".equals(bean.getPick())) {
                mInitSelected = i;
            }
            mTitles.add(bean.getLabel());
        }
        setupViewPager();
    }

    @Override
    protected void innerLazyLoad() {
        super.innerLazyLoad();
        initData();
        loadMenuConfig();
    }

    private void initData() {
        // One request fetches both the last withdrawal list and the ads with the dynamic_banner
        // code, so a single response feeds the banner and the notice strip.
        String url = ApiUtils.getApiUserInfo("last_withdraw_list|ad_list&code=dynamic_banner");
        JsonObjectRequest mJsonObjectRequest2 = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When showErrorCode reports an error code in the response, nothing else is
                // parsed.
                if (MySingleton.showErrorCode(getContext(), response))
                    return;
                try {
                    Ad_list ad_list = JSONUtil.fromJSON(response, Ad_list.class);
                    // The banner card is hidden when the ad list is empty.
                    boolean isShowBanner = ad_list.getAd_list().size() > 0;
                    contentView.findViewById(R.id.cv_banner).setVisibility(isShowBanner ? View.VISIBLE : View.GONE);
                    if (ad_list.getAd_list().size() > 0) {
                        ArrayList<String> networkImages = new ArrayList<>();
                        for (Ad_list.AdListBean banners : ad_list.getAd_list()) {
                            networkImages.add(OtherUtils.getIv(banners.getContent()));
                        }
                        ConvenientBanner banner = ADHelper.getInstance().getBanner(mBanner, getContext(), (ArrayList<Ad_list.AdListBean>) ad_list.getAd_list(), networkImages);
                        // A null banner returns from the whole handler, so the withdrawal notices
                        // in this response are not shown either.
                        if (banner == null) {
                            return;
                        }
                        // Auto-scrolls every 5000 ms only when there are at least two ads; a
                        // single ad is kept still.
                        if (ad_list.getAd_list().size() > 1) {
                            if (!banner.isTurning()) {
                                banner.startTurning(5000);
                            }
                        } else {
                            banner.stopTurning();
                        }
                    }
                    // Parses the same response a second time, as a User, to read the withdrawal
                    // list.
                    User user = JSONUtil.fromJSON(response, User.class);
                    if (user.getLast_withdraw_list() != null) {
                        mWithdrawList = user.getLast_withdraw_list();
                        showTopTrumpet();
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // In Volley each retry adds timeout × multiplier to the timeout, so with 5000 ms, 3
        // retries and 1.0 the attempts wait 5, 10, 20 and 40 seconds.
        mJsonObjectRequest2.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest2);
    }

    private void showTopTrumpet() {
        // Item 0 is shown at once, so the counter starts at 1 and the first tick three seconds
        // later shows item 1.
        mTrumpetIndex = 0;
        if (mWithdrawList.size() > 0) {
            msg_trumpet.setVisibility(View.VISIBLE);
            mTrumpetIndex = 1;
            msg_trumpet_title.setText(Html.fromHtml(mWithdrawList.get(0)));
            mTrumpetHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_TRUMPET, 3000);
        } else {
            msg_trumpet.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        final BaseFragment fragment = (BaseFragment) mFragments.get(position);
        // Lazy-loads the selected page 100 ms later instead of during the page change itself; each
        // page's fragment must be a BaseFragment for this cast.
        viewPager.postDelayed(() -> fragment.lazyLoad(), 100);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class RefreshDynamicRunnable implements Runnable {

        @Override
        public void run() {
            doRefreshIfHasNew();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus rejects registering the same subscriber twice, hence the check; paired with the
        // unregister in onPause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Restarts the notice cycle from the first item when the screen resumes, once a list has
        // been loaded.
        if (mTrumpetHandler != null && mWithdrawList != null && mWithdrawList.size() > 0) {
            showTopTrumpet();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mTrumpetHandler != null) {
            // Stops the notice ticks while the screen is paused; onResume starts them again.
            mTrumpetHandler.removeMessages(MESSAGE_WHAT_SHOW_TRUMPET);
        }
    }

    /**
     * Delivered on the main thread because it updates the tab layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveFavDynamicRedEvent(DynamicRedEvent event) {
        // Marks the follow tab from event.show and clears the app flag, so that setupViewPager
        // does not show the dot a second time.
        tabLayout.showRed(event.show, mFollowDynamicPosition);
        try {
            // Also clears the host's new-content mark; any failure here, such as a host other than
            // MainActivity, is ignored.
            MyApplication.getInstance().setHasNewFavDynamic(false);
            ((MainActivity) getActivity()).setDynamicHasNew(false);
        } catch (Exception e) {

        }
    }
}
