package com.pelvonor.chat.modules.protect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WardActivity extends BaseActivity implements View.OnClickListener {

    private MyFragmentPageAdapter mPagerAdapter;
    private View indicatorView;
    private ViewPager viewPager;
    private XiaMiTabLayout mTabLayout;

    /**
     * Without extras, initPager hands all four values to the buying page as "".
     */
    public static void startWardActivity(Context context) {
        Intent intent = new Intent(context, WardActivity.class);
        context.startActivity(intent);
    }

    public static void startWardActivity(Context context, String user_id, String user_name, String user_avatar) {
        // created_in defaults to an empty string.
        startWardActivity(context, user_id, user_name, user_avatar, "");
    }

    public static void startWardActivity(Context context, String user_id, String user_name, String user_avatar, String created_in) {
        Intent intent = new Intent(context, WardActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("user_name", user_name);
        intent.putExtra("user_avatar", user_avatar);
        intent.putExtra("created_in", created_in);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ward);
        initView();
    }

    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        // With only three pages, a limit of 3 keeps every page alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        indicatorView = findViewById(R.id.indicator);
        findViewById(R.id.backBtn).setOnClickListener(this);
        mTabLayout = findViewById(R.id.tabLayout);
        // Colours are ARGB ints with full alpha; sizes are converted from dp to pixels.
        mTabLayout.setNormalTextColor(0xff353535);
        mTabLayout.setSelectTextColor(0xfffc3672);
        mTabLayout.setNormalTextSize(OtherUtils.dpToPx(16));
        mTabLayout.setSelectTextSize(OtherUtils.dpToPx(18));

        mTabLayout.setIndicatorView(indicatorView);
        mTabLayout.setIndicatorWidth(OtherUtils.dpToPx(20));

        initPager();
    }

    private void initPager() {
        indicatorView.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
        List<Fragment> fragments = new ArrayList<>();

        var user_id = "";
        var user_name = "";
        var user_avatar = "";
        var created_in = "";

        var intent = getIntent();
        if (intent != null) {
            user_id = intent.getStringExtra("user_id");
            user_name = intent.getStringExtra("user_name");
            user_avatar = intent.getStringExtra("user_avatar");
            created_in = intent.getStringExtra("created_in");
        }
        // getStringExtra returns null for a missing key, so each value is turned into "" before
        // use.
        user_id = user_id == null ? "" : user_id;
        user_name = user_name == null ? "" : user_name;
        user_avatar = user_avatar == null ? "" : user_avatar;
        created_in = created_in == null ? "" : created_in;

        // Fragment order must match the titles list in MyFragmentPageAdapter, which is indexed by
        // the same position.
        fragments.add(BuyWardFragment.getInstance(user_id, user_name, user_avatar, created_in));
        fragments.add(ProtectForMeFragment.newInstance("to_ward_list"));
        fragments.add(ProtectForMeFragment.newInstance("ward_list"));

        mPagerAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(viewPager);
        setPagerIndicator();
    }

    /**
     * Left margin centres the indicator under the first tab, e.g. a 120 px tab and a 40 px
     * indicator give (120 - 40) / 2 = 40; when the tab layout reports no widths, the margin from
     * the layout stays.
     */
    private void setPagerIndicator() {
        if (mTabLayout.getTabWidths() == null || mTabLayout.getTabWidths().size() == 0) return;
        int firstTabWidth = mTabLayout.getTabWidths().get(0);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) indicatorView.getLayoutParams();
        lp.leftMargin = (firstTabWidth - lp.width) / 2;
        indicatorView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            onBackPressed();
        }
    }

    /**
     * Serves the fixed fragment list; an empty or null list gives zero pages.
     */
    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titles;

        public MyFragmentPageAdapter(FragmentManager supportFragmentManager, List<Fragment> fragmentList) {
            super(supportFragmentManager);
            this.fragmentList = fragmentList;
            // Exactly three titles, so getPageTitle only works for positions 0 to 2.
            titles = Arrays.asList("购买守护","我守护的", "守护我的");
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList != null && fragmentList.size() != 0 ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList != null && fragmentList.size() != 0 ? fragmentList.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
            // change.
            return POSITION_NONE;
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mPagerAdapter != null) {
                // instantiateItem returns the fragment already held for this position, so the
                // visible list fragment is reached without creating a new one.
                Object item = mPagerAdapter.instantiateItem(viewPager, position);
                if (item instanceof ProtectForMeFragment) {
                    ProtectForMeFragment currentFragment = (ProtectForMeFragment) item;
                    // lazyLoad comes from the base fragment; ProtectForMeFragment fetches only
                    // until its first reply, and the buying page is skipped by the instanceof
                    // check.
                    currentFragment.lazyLoad();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
