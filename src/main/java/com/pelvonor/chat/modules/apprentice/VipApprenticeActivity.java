/*
 * Shows a level's apprentices in a two-page pager, current list first and history second, with two
 * tab labels built from the "level_text" extra. Tab taps and page swipes both go through toggle,
 * which restyles the tabs and sets the pager page. A tap calls toggle, which changes the page,
 * which fires onPageSelected and calls toggle once more with the same value. That second call
 * leaves the page as it is, since it is already current.
 */
package com.pelvonor.chat.modules.apprentice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class VipApprenticeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TitleBarLayout mTitleBarLayout;
    private TextView mTvLeft, mTvRight;
    private ViewPager mViewPager;
    private String mLevelDesc;
    private MyViewPagerAdapter mVpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipapprentice);
        mLevelDesc = getIntent().getStringExtra("level_text");
        initView();
    }

    private void initView() {
        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.titlebarlayout);
        mTitleBarLayout.setBarTitle(mLevelDesc + "徒弟");
        mTitleBarLayout.setOnBarClickListener(this);
        mTvLeft = (TextView) findViewById(R.id.tv_vip_apprentice);
        mTvRight = (TextView) findViewById(R.id.tv_vip_apprentice_hist);
        mTvLeft.setText(mLevelDesc + "徒弟");
        mTvRight.setText("历史" + mLevelDesc + "徒弟");
        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.vp_vip_apprentice);
        mViewPager.addOnPageChangeListener(this);
        List<VipApprenticeListFragment> vpFragments = new ArrayList<>();
        // The false flag gives the current list at index 0 and the true flag the history list at
        // index 1, matching the indices used in toggle.
        vpFragments.add(VipApprenticeListFragment.newInstance(false, mLevelDesc));
        vpFragments.add(VipApprenticeListFragment.newInstance(true, mLevelDesc));

        mVpAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), vpFragments);
        mViewPager.setAdapter(mVpAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_vip_apprentice:
                toggle(true);
                break;
            case R.id.tv_vip_apprentice_hist:
                toggle(false);
                break;
            default:
                break;
        }
    }


    /**
     * The checked tab gets a filled background and white text, and the other gets an unchecked
     * background and a colour state list. The page switches without animation.
     */
    private void toggle(boolean isChecked) {
        if (isChecked) {
            mTvLeft.setBackgroundResource(R.drawable.vip_apprentice_left_bg);
            mTvRight.setBackgroundResource(R.drawable.vip_apprentice_right_unchecked_bg);
            mTvLeft.setTextColor(ContextCompat.getColor(this, R.color.white));
            mTvRight.setTextColor(ContextCompat.getColorStateList(this, R.color.vip_apprentice_normal_color));
            mViewPager.setCurrentItem(0, false);
        } else {
            mTvLeft.setBackgroundResource(R.drawable.vip_apprentice_left_unchecked_bg);
            mTvRight.setBackgroundResource(R.drawable.vip_apprentice_right_bg);
            mTvRight.setTextColor(ContextCompat.getColor(this, R.color.white));
            mTvLeft.setTextColor(ContextCompat.getColorStateList(this, R.color.vip_apprentice_normal_color));
            mViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 checks the left tab and page 1 checks the right one, so the tabs follow swipes.
        toggle(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Returns the two prebuilt fragment instances by index, so the page count is always the list
     * size, here 2.
     */
    class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<VipApprenticeListFragment> vpFragments;

        public MyViewPagerAdapter(FragmentManager fm, List<VipApprenticeListFragment> vpFragments) {
            super(fm);
            this.vpFragments = vpFragments;
        }

        @Override
        public VipApprenticeListFragment getItem(int position) {
            return vpFragments.get(position);
        }

        @Override
        public int getCount() {
            return vpFragments.size();
        }
    }
}
