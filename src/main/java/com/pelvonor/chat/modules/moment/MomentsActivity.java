/*
 * Shows a screen with two material pages, switched either by two labels acting as a segmented
 * control or by swiping a ViewPager. Both paths meet in toggle: a label click calls it directly,
 * and it moves the pager. A swipe reaches onPageSelected, which calls toggle to restyle the labels
 * and then asks the shown page to lazy-load. The label styles and the pager page are therefore
 * kept in step from either side.
 */
package com.pelvonor.chat.modules.moment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.moment.adapter.MomentsVpAdapter;
import com.pelvonor.chat.modules.moment.fragment.MaterialsFragment;
import com.pelvonor.chat.modules.moment.fragment.NewMatrialsFragment;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class MomentsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TitleBarLayout mTitleBar;
    private TextView mTvLeft;
    private TextView mTvRight;
    private ViewPager mViewPager;

    /**
     * Kept so that onPageSelected can look up the live fragment for a position.
     */
    private MomentsVpAdapter mVpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moments_activity);

        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebarlayout);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle("发圈");

        mTvLeft = (TextView) findViewById(R.id.tv_moment_left);
        mTvRight = (TextView) findViewById(R.id.tv_moment_right);
        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        List<Fragment> fragments = new ArrayList<>();
        // The list order fixes the page indexes that toggle uses: 0 for the left label, 1 for the
        // right.
        fragments.add(NewMatrialsFragment.newInstance(true, null, "newcomer", "material_newcomer"));
        // Page 1, the material library the right label selects; it loads when first selected.
        fragments.add(MaterialsFragment.newInstance(false, null, "", ""));
        mVpAdapter = new MomentsVpAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mVpAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void shareOutTime() {

    }

    @Override
    public void onClick(View v) {
        // Ids other than the two labels fall through and do nothing.
        switch (v.getId()) {
            case R.id.tv_moment_left:
                toggle(true);
                break;
            case R.id.tv_moment_right:
                toggle(false);
                break;
        }
    }

    /**
     * true selects page 0 and styles the left label as active. false does the same for page 1 and
     * the right label.
     */
    private void toggle(boolean isLeft) {
        if (isLeft) {
            mTvLeft.setBackgroundResource(R.drawable.vip_apprentice_left_bg);
            mTvRight.setBackgroundResource(R.drawable.vip_apprentice_right_unchecked_bg);
            mTvLeft.setTextColor(ContextCompat.getColor(this, R.color.white));
            // The active label gets plain white text, while the inactive one gets a color state
            // list, so it can change color by state.
            mTvRight.setTextColor(ContextCompat.getColorStateList(this, R.color.vip_apprentice_normal_color));
            // Jumping without animation still fires onPageSelected when the page changes. The
            // nested toggle call then finds the pager already on that page, so it does not loop.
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
        // Keeps the labels in sync when the user swipes instead of tapping.
        toggle(position == 0);

        // Every pager item must be a BaseFragment or this cast fails. A page loads its data only
        // when it is selected. instantiateItem gives the page the pager holds, which after a
        // recreation is the restored fragment, not the new one in the list.
        BaseFragment currentFragment = (BaseFragment) mVpAdapter.instantiateItem(mViewPager, position);
        currentFragment.lazyLoad();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
