/*
 * Home tab fragment with a tabbed pager of user-list pages, a row of shortcut entries (visitors,
 * nearby matching, video matching, rank) and an overlay that plays a gift animation. onCreateView
 * inflates the layout once and setupView wires the views. loadData, called right away when the
 * init_in_first argument is true or otherwise by the owner, fetches the menu config and refreshes
 * the visitor badge. setData then builds one ChatUpUserListFragment per same_city tab and
 * setupViewPager attaches them. Nearby matching checks location and permission, locates, fetches
 * price and numbers unless cached, then opens a dialog. Gift events arrive over EventBus only
 * between onResume and onPause.
 */
package com.pelvonor.chat.modules.family.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.ViewNew;
import com.pelvonor.chat.model.event.ChatUpGiftEvent;
import com.pelvonor.chat.modules.family.dialog.NearbySuPeiDialog;
import com.pelvonor.chat.modules.family.utils.ChatUpAnimateUtil;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.VisitorActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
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
 * Acts as the listener for its own pager's page changes and for every shortcut click target set in
 * setupView.
 */
public class IndexFamilyFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private View mContentView;
    private XiaMiTabLayout mTabLayout;
    private ViewPager mViewPager;
    private VpAdapter mVpAdapter;
    private View mViewIndicator;
    /**
     * Pages in the same order as mNearTabs; the adapter keeps this same list reference, so the
     * clear and refill in setData changes what the adapter sees.
     */
    private List<Fragment> mFragments;

    private boolean mIsInitInFirst = false; // 创建视图时是否立即加载数据

    private FrameLayout mViewChatUpGiftContainer;
    private SimpleDraweeView mIvChatUpGift;

    private ViewStub mVsError;
    /**
     * Stays null until the error stub is first inflated in showMenuLoadErrorHolder.
     */
    private View mViewError;
    private View mViewLoading;

    /**
     * While empty, loadData treats the menu config as not loaded yet; setData replaces the
     * reference with the server's list.
     */
    private List<MenuConfigModel.Index> mNearTabs = new ArrayList<>();
    /**
     * Cached together with mChatUpPrice by requestNearbySupei; requestShowSupei reuses both to
     * skip the network call.
     */
    private List<String> mNumbers;
    private String mChatUpPrice;

    //排行榜配置
    private ArrayList<String> strRankList = new ArrayList<>();

    private TextView mTvVistorCount;

    /**
     * Stores the flag in the arguments Bundle so it survives fragment re-creation; onCreate reads
     * it back, defaulting to false.
     */
    public static IndexFamilyFragment newInstance(boolean isInitInFirst) {
        Bundle args = new Bundle();
        args.putBoolean("init_in_first", isInitInFirst);
        IndexFamilyFragment fragment = new IndexFamilyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupView() {
        mFragments = new ArrayList<>();
        // Pushes topLine down by exactly the status bar height on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            View view = mContentView.findViewById(R.id.topLine);
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            clp.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            view.setLayoutParams(clp);
        }

        View cl_video_supei = mContentView.findViewById(R.id.cl_video_supei);
        // The video matching entry is shown or removed according to OtherUtils.canShowSupei.
        cl_video_supei.setVisibility(OtherUtils.canShowSupei() ? View.VISIBLE : View.GONE);

        mIvChatUpGift = mContentView.findViewById(R.id.iv_gift);

        mContentView.findViewById(R.id.cl_nearby_supei).setOnClickListener(this);
        mContentView.findViewById(R.id.cl_chat_square).setOnClickListener(this);
        mContentView.findViewById(R.id.cl_video_supei).setOnClickListener(this);
        mContentView.findViewById(R.id.rankButton).setOnClickListener(this);
        mTvVistorCount = mContentView.findViewById(R.id.tv_visitor_red);

        // 礼物的容器
        mViewChatUpGiftContainer = mContentView.findViewById(R.id.fl_chatup_container);
        mViewChatUpGiftContainer.setOnClickListener(this);

        mTabLayout = mContentView.findViewById(R.id.tabLayout);
        mViewPager = mContentView.findViewById(R.id.viewPager);
        mViewIndicator = mContentView.findViewById(R.id.viewPagerIndicator);

        // Must run before loadData below, because loadMenuConfig sets visibility on mViewLoading.
        setLoadingStatus();

        mViewPager.addOnPageChangeListener(this);

        // When false, nothing is fetched until the owner calls loadData.
        if (mIsInitInFirst) {
            loadData();
        }
    }

    private void setLoadingStatus() {
        mVsError = mContentView.findViewById(R.id.vs_one_to_one_empty);
        mViewLoading = mContentView.findViewById(R.id.vs_one_to_one_loading);
    }


    /**
     * Builds a fresh adapter on every call; it shares mFragments and mNearTabs instead of copying
     * them.
     */
    private void setupViewPager(int tabIndex) {
        mVpAdapter = new VpAdapter(getChildFragmentManager(), mFragments, mNearTabs);
        mViewPager.setAdapter(mVpAdapter);

        mTabLayout.setIndicatorView(mViewIndicator);

        mTabLayout.setIndicatorWidth(OtherUtils.dpToPx(28));
        mTabLayout.setNormalTextColor(0xFF515151);
        mTabLayout.setSelectTextColor(0xFFFC4167);
        mTabLayout.setNormalTextSize(OtherUtils.dpToPx(15));
        mTabLayout.setSelectTextSize(OtherUtils.dpToPx(20));

        mViewIndicator.setAlpha(1);
        mTabLayout.setupWithViewPager(mViewPager, tabIndex);

        // 如果第一个tab不是默认页就要设置当前页面为tabIndex对应的tab索引
        if (tabIndex != 0) {
            // Jumps to the default tab without a scroll animation; tab 0 is already current, so it
            // needs no jump.
            mViewPager.setCurrentItem(tabIndex, false);
        }
        setPagerIndicator();
        mTabLayout.setupViewPagerListener();
    }

    /**
     * Centers the indicator under the first tab: leftMargin = (tabWidth - indicatorWidth) / 2,
     * e.g. a 200 px tab with an 84 px indicator gives 58 px. Returns early while tab widths are
     * null or empty.
     */
    private void setPagerIndicator() {
        if (mTabLayout.getTabWidths() == null || mTabLayout.getTabWidths().size() == 0) {
            return;
        }
        int width = mTabLayout.getTabWidths().get(0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mViewIndicator.getLayoutParams();
        layoutParams.leftMargin = (width - layoutParams.width) / 2;
        mViewIndicator.setLayoutParams(layoutParams);
    }

    /**
     * The menu is fetched only while no tabs are loaded, but the visitor count is requested again
     * on every call.
     */
    public void loadData() {
        // 加载数据方法
        if (mNearTabs.isEmpty()) {
            loadMenuConfig();
        }
        requestNewVistor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsInitInFirst = getArguments().getBoolean("init_in_first", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and set up only once and kept across onCreateView calls. On later
        // calls it is detached from its old parent, because a view that still has a parent cannot
        // be added to a new one.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_index_family, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * instantiateItem returns the page already held by the FragmentManager, or creates it through
     * getItem. The cast holds because setData adds only ChatUpUserListFragment pages.
     */
    @Override
    public void onPageSelected(int position) {
        ((ChatUpUserListFragment) mVpAdapter.instantiateItem(mViewPager, position)).loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Hides any gift overlay left visible, for example when an animation was still running as
        // the fragment paused.
        if (mViewChatUpGiftContainer != null) {
            mViewChatUpGiftContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_chat_square:
                // Clears the badge here and in the main activity's conversation page before
                // opening the visitors screen.
                setVisitor("0");
                synchronizateConversationVisitorCount();
                startActivity(new Intent(getContext(), VisitorActivity.class));
                break;
            case R.id.cl_nearby_supei: // 附近速配
                distanceType(); //检测定位权限，成功后开始请求后台是否可以速配
                break;
            case R.id.cl_video_supei:
                SpeedDatingActivity.start((BaseActivity) getActivity());
                break;
            case R.id.rankButton:
                Intent intent = new Intent(getContext(), RankActivity.class);
                // Each entry is a rank config serialized to JSON by setupRankStrList; the list
                // stays empty if the config had none.
                intent.putStringArrayListExtra("rank_config", strRankList);
                getContext().startActivity(intent);
                break;
        }
    }

    //速配
    private void requestShowSupei() {
        // Fetches from the server when the price is empty or the numbers are null or empty;
        // otherwise it opens the dialog from the cached values.
        if (TextUtils.isEmpty(mChatUpPrice) || mNumbers == null || mNumbers.size() == 0) {
            requestNearbySupei();
        } else {
            showNearbySupei();
        }
    }

    private void distanceType() {
        // An x or y of "0" counts as an unknown location, so the device is located first; known
        // coordinates go straight to matching.
        if (TextUtils.equals("0", ApiUtils.x) || TextUtils.equals("0", ApiUtils.y)) {
            // From API 23 both location permissions must be granted at runtime; if either is
            // missing, they are requested, but only while attached to an activity.
            if (Build.VERSION.SDK_INT >= 23) {
                int checkPermissionCL = PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int checkPermissionFN = PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION);
                if (checkPermissionCL == PackageManager.PERMISSION_GRANTED && checkPermissionFN == PackageManager.PERMISSION_GRANTED) {
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    if (getActivity() != null) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATE_DISTANCE);
                    }
                }
            } else {
                // Below API 23 the permissions are granted at install time, so locating starts at
                // once.
                MyApplication.locHelper.start(locCallBack);
            }
        } else {
            requestShowSupei();
        }
    }

    private static final int PERMISSION_REQUEST_CODE_LOCATE_DISTANCE = 118;

    /**
     * Success and failure both continue to matching, so a failed location fix never blocks the
     * flow.
     */
    private LocHelper.LocCallBack locCallBack = new LocHelper.LocCallBack() {
        @Override
        public void locComplete() {
            requestShowSupei();
        }

        @Override
        public void locFailed() {
            requestShowSupei();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATE_DISTANCE: {
                // flag turns false as soon as any result is DENIED. Empty arrays, as when the
                // request is cancelled, leave it true and start locating.
                boolean flag = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    // On denial the location step is skipped and price and numbers are always
                    // fetched again, even when cached.
                    requestNearbySupei();
                }
            }
            break;
        }
    }

    private void requestNearbySupei() {
        String url = ApiUtils.getApiUserInfo("strike_up_price|strike_up_number");
        // The loading popup is hidden again in both the success and the error listener.
        PopLoading.getInstance().setText("加载中").show(getActivity());
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            PopLoading.getInstance().hide(getActivity());
            // The response is used only when showErrorCode returns false; otherwise the cached
            // values stay unchanged.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                mChatUpPrice = response.optString("strike_up_price");
                mNumbers = JSON.parseArray(response.optString("strike_up_number"), String.class);
                showNearbySupei();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            PopLoading.getInstance().hide(getActivity());
        });
        // 5000 ms initial timeout and 3 retries. With a multiplier of 1.0 Volley doubles the
        // timeout each retry (5 s, 10 s, 20 s, 40 s), giving at most four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showNearbySupei() {
        // Skips the dialog when the response arrives after the fragment has detached.
        if (getActivity() == null) {
            return;
        }
        NearbySuPeiDialog dialog = new NearbySuPeiDialog(getActivity(), R.style.CommonDialogNoKeyboardShowStyle);
        dialog.show();
        dialog.setData(getActivity(), mChatUpPrice, mNumbers);
    }

    /**
     * Shows the overlay, loads the gift image and animates it from the event's position and size.
     * When the animation ends, the overlay is hidden and the status goes to the current page. Any
     * exception in that step, such as a null adapter before the config has loaded, is only
     * printed.
     */
    private void showChatUpGift(ChatUpGiftEvent event) {
        mViewChatUpGiftContainer.setVisibility(View.VISIBLE);
        mIvChatUpGift.setImageURI(OtherUtils.getFileUrl(event.giftPath));
        ChatUpAnimateUtil chatUpAnimateUtil = new ChatUpAnimateUtil(mIvChatUpGift, event.x, event.y, event.width, event.height, event.position);
        chatUpAnimateUtil.showAnimation(chatUpStatus -> {
            try {
                mViewChatUpGiftContainer.setVisibility(View.GONE);
                ((ChatUpUserListFragment) mVpAdapter.getItem(mViewPager.getCurrentItem())).updateChatUpStatus(chatUpStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so showChatUpGift can change views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showChatUpGiftEvent(ChatUpGiftEvent event) {
        showChatUpGift(event);
    }


    /**
     * Page count comes from the fragment list and titles come from the tab list, so both must keep
     * the same length and order, which setData builds together.
     */
    class VpAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<MenuConfigModel.Index> tabs;

        public VpAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, List<MenuConfigModel.Index> tabs) {
            super(fm);
            this.fragments = fragments;
            this.tabs = tabs;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getLabel();
        }
    }

    /**
     * Reads the view_new object and updates the badge only when it has a count. The loading popup
     * is hidden on both paths, and parse errors are printed and ignored.
     */
    private void requestNewVistor() {
        String url = ApiUtils.getApiUserInfo("view_new");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getActivity());
                    ViewNew vn = JSON.parseObject(response.optString("view_new"), ViewNew.class);
                    if (vn != null && vn.getCount() != null) {
                        setVisitor(vn.getCount());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Only the exact string "0" hides the badge; any other value, empty included, is shown as
     * given. Exceptions, such as the badge view not being set up yet, are ignored.
     */
    public void setVisitor(String visitor) {

        try {
            boolean isZero = TextUtils.equals("0", visitor);
            mTvVistorCount.setVisibility(isZero ? View.GONE : View.VISIBLE);
            mTvVistorCount.setText(visitor);
        } catch (Exception e) {

        }
    }

    /**
     * 功能：清除会话页的访客数
     */
    private void synchronizateConversationVisitorCount() {
        // Requires the host activity to be MainActivity; any other host fails the cast.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.clearConversationVisitorCount();
    }

    /**
     * Returns early without touching current state on a null model or empty same_city. The default
     * tab is the last tab whose pick is "1", since later matches overwrite it: picks "0","1","1"
     * give index 2, and no match gives 0. Rank strings are built before the pager so the rank
     * button sees them.
     */
    private void setData(String data) {
        MenuConfigModel model = JSONUtil.fromJSON(data, MenuConfigModel.class);
        if (model == null) {
            return;
        }
        if (model.getSame_city() == null || model.getSame_city().size() == 0) {
            return;
        }
        mNearTabs = model.getSame_city();
        mFragments.clear();
        int defaultTabIndex = 0;
        for (int i = 0; i < mNearTabs.size(); i++) {
            MenuConfigModel.Index tab = mNearTabs.get(i);
            String name = tab.getType();
            boolean isSelect = "1".equalsIgnoreCase(tab.getPick());
            if (isSelect) {
                defaultTabIndex = i;
            }
            mFragments.add(ChatUpUserListFragment.newInstance(isSelect, name));
        }
        setupRankStrList(model.getNear_rank());
        setupViewPager(defaultTabIndex);
    }

    /**
     * Also called by the error view's retry button; shows loading and hides any earlier error
     * before requesting.
     */
    private void loadMenuConfig() {
        mViewLoading.setVisibility(View.VISIBLE);
        if (mViewError != null) {
            mViewError.setVisibility(View.GONE);
        }
        IndexHelper.getInstance().getMenuConfig(getContext(), new IndexHelper.IMenuConfigCallBack() {
            @Override
            public void onMenuConfig(String data) {
                mViewLoading.setVisibility(View.GONE);
                setData(data);
            }

            @Override
            public void onMenuConfigError() {
                mViewLoading.setVisibility(View.GONE);
                showMenuLoadErrorHolder();
            }
        });
    }

    /**
     * Inflates the stub at most once, since a ViewStub can be inflated only one time. Later errors
     * just show the existing view again. Does nothing when the stub was never found.
     */
    private void showMenuLoadErrorHolder() {
        if (mVsError == null) {
            return;
        }
        if (mViewError == null) {
            mViewError = mVsError.inflate();
            mViewError.findViewById(R.id.err_desc).setVisibility(View.GONE);
            mViewError.findViewById(R.id.err_btn).setOnClickListener(v -> loadMenuConfig());

            TextView tvTitle = mViewError.findViewById(R.id.err_title);
            tvTitle.setText("出错了，请点击重试");
        } else {
            mViewError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty config keeps the previous list; otherwise the list is replaced with one JSON
     * string per rank.
     */
    private void setupRankStrList(List<MenuConfigModel.Rank> rankConfig) {
        if (rankConfig == null || rankConfig.size() == 0) {
            return;
        }
        strRankList.clear();
        for (MenuConfigModel.Rank rankModel : rankConfig) {
            strRankList.add(JSONUtil.toJson(rankModel));
        }
    }


    /**
     * Required by ViewPager.OnPageChangeListener; scroll progress is not used, like
     * onPageScrollStateChanged.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
