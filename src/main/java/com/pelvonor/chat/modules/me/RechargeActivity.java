/*
 * Builds a recharge screen whose tabs are a coin recharge page, an optional gift page and a
 * VipInfoFragment page. Whether the gift page appears is decided before any page exists. Launching
 * with the `is_gift_bag` extra forces it on; otherwise the `first_pay_status` request decides it.
 * Only then does `init` build the pager and request the user's `staff_uid`. `mShowFirstPay` must
 * hold the final decision before `MyFragmentPageAdapter` is constructed, because the adapter picks
 * its tab titles from it and they must match the fragment list.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.VipInfoFragment;
import com.pelvonor.chat.modules.me.fragment.RechargeCoinsFragment;
import com.pelvonor.chat.modules.newuser.NewUserGiftFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager viewPagerVipRecharge;

    /**
     * Defaults to an empty string when no "from" extra is passed. It is forwarded to the coin and
     * VIP fragments.
     */
    private String created_in = "";

    /**
     * Filled asynchronously by `initData`, and stays null until that response parses.
     */
    private User mUser;

    private XiaMiTabLayout mTabLayout;
    private View indicatorView;
    private boolean mIsGiftBag;
    /**
     * Requested starting tab: 0 means the coin page and 1 means the VIP page. `initPager` maps
     * this to an actual index, because the gift page may sit between them.
     */
    private int pagerPosition;

    /**
     * Read by the adapter constructor to choose two or three titles.
     */
    private boolean mShowFirstPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("from") != null) {
                created_in = intent.getStringExtra("from");
            }
            pagerPosition = intent.getIntExtra("pagerPosition", 0);
            mIsGiftBag = intent.getBooleanExtra("is_gift_bag", false);
        }
        setContentView(R.layout.activity_recharge);
        mTabLayout = (XiaMiTabLayout) findViewById(R.id.tabLayout);
        mTabLayout.setNormalTextColor(0xff353535);
        mTabLayout.setSelectTextColor(0xfffc3672);
        mTabLayout.setNormalTextSize(OtherUtils.dpToPx(16));
        mTabLayout.setSelectTextSize(OtherUtils.dpToPx(18));
        viewPagerVipRecharge = (NoScrollViewPager) findViewById(R.id.viewpager_charge_and_openVip);
        indicatorView = findViewById(R.id.indicator);
        mTabLayout.setIndicatorView(indicatorView);
        findViewById(R.id.backBtn).setOnClickListener(this);
        // The gift-bag entry skips the server check and always shows the gift page.
        if (mIsGiftBag) {
            mShowFirstPay = true;
            init(true);
        } else {
            // The pager is built inside the request callbacks, so the screen has no pages until a
            // response or error arrives.
            checkShowFirstPay();
        }
    }

    private void init(boolean showFirstPay) {
        initPager(showFirstPay);
        initView();
    }

    private void setPagerIndicator() {
        // Returns early when the tab layout has no measured tab widths yet, leaving the indicator
        // at its layout size.
        if (mTabLayout.getTabWidths() == null || mTabLayout.getTabWidths().size() == 0) return;
        int tabWidth = mTabLayout.getTabWidths().get(0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) indicatorView.getLayoutParams();
        // The indicator is 12dp narrower than the first tab and centred in it. For example, a
        // 300px tab with 12dp = 36px gives width 264 and left margin 18.
        layoutParams.width = tabWidth - OtherUtils.dpToPx(12);
        layoutParams.leftMargin = (tabWidth - layoutParams.width) / 2;
        indicatorView.setLayoutParams(layoutParams);
    }

    public MyFragmentPageAdapter myFragmentPageAdapter;

    private void initPager(boolean showFirstPay) {
        List<Fragment> mFragments = new ArrayList<>();
        mFragments.add(RechargeCoinsFragment.newInstance(created_in, false));
        if (showFirstPay) {
            mFragments.add(NewUserGiftFragment.newInstance());
        }
        mFragments.add(VipInfoFragment.newInstance(created_in, false, true));
        myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), mFragments);
        viewPagerVipRecharge.setAdapter(myFragmentPageAdapter);
        // 3 covers the largest page count, so no page is ever destroyed while swiping.
        viewPagerVipRecharge.setOffscreenPageLimit(3);
        setPagerIndicator();
        // Mapping examples: with the gift page and `pagerPosition` 1, the VIP page is at index 2,
        // and without the gift page it is at index 1. Any other value stays 0. A gift-bag launch
        // opens index 1, which is the gift page.
        int position = 0;
        if (!mIsGiftBag) {
            if (pagerPosition == 0) {
                position = 0;
            } else if (pagerPosition == 1) {
                if (showFirstPay) {
                    position = 2;
                } else {
                    position = 1;
                }
            }
        } else {
            position = 1;
        }
        mTabLayout.setupWithViewPager(viewPagerVipRecharge, position);
        viewPagerVipRecharge.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Returns the fragment instance held in the adapter's list, and reloads VIP data
                // each time that page is selected.
                Fragment fragment = myFragmentPageAdapter.getItem(i);
                if (fragment instanceof VipInfoFragment) {
                    VipInfoFragment vipInfoFragment = (VipInfoFragment) fragment;
                    vipInfoFragment.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Jumps without animation, so the chosen starting tab appears directly.
        viewPagerVipRecharge.setCurrentItem(position, false);
        mTabLayout.setupViewPagerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the loading overlay when the screen is left, so it does not linger if a request is
        // still pending.
        PopLoading.getInstance().hide(RechargeActivity.this);
    }

    private void initView() {
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtnTxt:
                // Does nothing until `initData` has loaded a user with a non-empty staff id.
                if (mUser == null || mUser.getStaff_uid() == null || mUser.getStaff_uid().isEmpty()) return;
                // Ids shorter than 9 characters open the in-app chat. Longer ids go to
                // `OtherUtils.openQQ`.
                if (mUser.getStaff_uid().length() < 9) {
                    ChatActivity.navToChat(RechargeActivity.this, mUser.getStaff_uid(), "官方客服", ApiUtils.getAssetHost() + "assets/logo/512.png");
                } else {
                    OtherUtils.openQQ(RechargeActivity.this, mUser.getStaff_uid());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns without a toast and without calling super when no result data comes back.
        if (data == null) {
            return;
        }

        //        支付页面返回处理
        String payResult = data.getExtras().getString("resultCode");
        // Only a case-insensitive "success" counts as paid. A missing or any other value shows the
        // unpaid toast.
        if (!TextUtils.isEmpty(payResult) && payResult.equalsIgnoreCase("success")) {
            ToastUtils.getInstance().showToast(RechargeActivity.this, "支付成功", 1);
        } else {
            ToastUtils.getInstance().showToast(RechargeActivity.this, "未支付", 1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initData() {
        PopLoading.getInstance().setText("加载中").show(this);
        // Requests only the `staff_uid` field of the user's info.
        String url = ApiUtils.getApiUserInfo("staff_uid");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(RechargeActivity.this);
                // Parses the whole response into User. A parse failure is only logged, leaving
                // `mUser` null.
                mUser = JSON.parseObject(response.toString(), User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            PopLoading.getInstance().hide(RechargeActivity.this);
        });
        // 5s initial timeout with up to 3 retries. Volley's multiplier of 1.0 doubles the timeout
        // on each retry: 5s, 10s, 20s, 40s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void checkShowFirstPay() {
        String url = ApiUtils.getApiUserInfo("first_pay_status");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, result -> {
            try {
                if (result.has("status") && result.getString("status").equals("ok")) {
                    // Only the value "1" turns the gift page on. A missing field leaves it off.
                    mShowFirstPay = "1".equalsIgnoreCase(result.optString("first_pay_status"));
                    // Every outcome of this request, whether ok, not ok, exception or network
                    // error, ends in exactly one `init` call, so the pager is always built.
                    init(mShowFirstPay);
                } else {
                    init(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                init(false);
            }
        }, error -> init(false));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Holds the fragment list built by `initPager`. Titles are fixed at construction from
     * `mShowFirstPay`, with three titles when the gift page is present and two otherwise, so their
     * count matches the pages.
     */
    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titles;

        MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
            if (mShowFirstPay) {
                titles = Arrays.asList("充值金币", "礼包", "升级公会长");
            } else {
                titles = Arrays.asList("充值金币", "升级公会长");
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (fragmentList == null || fragmentList.size() == 0) {
                return null;
            }
            // Callers must pass a position below `getCount()`. An empty or null list returns null
            // instead.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            if (fragmentList == null || fragmentList.size() == 0) {
                return 0;
            }
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes any `notifyDataSetChanged` rebuild every page instead of keeping
            // existing ones.
            return POSITION_NONE;
        }
    }
}
