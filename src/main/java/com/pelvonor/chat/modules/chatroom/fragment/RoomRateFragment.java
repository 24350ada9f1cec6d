/*
 * Hosts two swipeable pages, RateTodayFragment and RateTomorrowFragment, under a TabLayout, plus
 * two action buttons. initView registers the buttons, links the TabLayout to the ViewPager and
 * then builds the pager, so the tabs take their titles from the adapter. Each page change is
 * reported to the parent fragment when that parent is a RoomTaskFragmentDialog, and the continue
 * button dismisses that same dialog. No data is fetched by this fragment itself.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.chatroom.widget.RoomTaskFragmentDialog;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomRateFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Titles are read by page position, so this array needs at least as many entries as the
     * fragment list built in initViewPager.
     */
    private static final String TITLES[] = {"今日分成", "明日分成"};

    private int mRadioButtonWidth = -1;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_room_rate, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        rootView.findViewById(R.id.tv_start_live_continue).setOnClickListener(this);
        rootView.findViewById(R.id.tv_go_invite).setOnClickListener(this);
        mViewPager = (ViewPager) rootView.findViewById(R.id.rate_fragment_viewpager);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        mTabLayout.setupWithViewPager(mViewPager);
        initViewPager();
    }


    /**
     * Left empty because nothing here waits for visibility; both child pages are created in
     * initView.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * Serves a fixed fragment list through the child fragment manager. A state adapter may destroy
     * a page's fragment and keep only its saved state once the page leaves the offscreen range.
     */
    class RateVpAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public RateVpAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }


    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new RateTodayFragment());
        fragments.add(new RateTomorrowFragment());
        RateVpAdapter vpAdapter = new RateVpAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(vpAdapter);
        // With two pages the limit is 1, so the neighbour of the current page stays created and
        // neither page is torn down while swiping.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position is forwarded only when this fragment sits inside a
                // RoomTaskFragmentDialog; in any other host the selection stays local.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof RoomTaskFragmentDialog) {
                    ((RoomTaskFragmentDialog) parentFragment).setCurrentViewPage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(0);
    }

    /**
     * Exposes the pager so a host can read or change the selected page.
     */
    public ViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * Replacing the field does not move the adapter, page listener or TabLayout link set up in
     * initView; those stay on the original pager.
     */
    public void setmViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    @Override
    public void onClick(View v) {
        // The tab ids map to fixed page indices 0 and 1. The invite button opens
        // ApprenticeActivity, and the continue button closes the host dialog when there is one.
        switch (v.getId()) {
            case R.id.rate_today:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rate_tomorrow:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.tv_go_invite: {
                startActivity(new Intent(getActivity(), ApprenticeActivity.class));
            }
            break;
            case R.id.tv_start_live_continue: {
                Fragment fragment = getParentFragment();
                if (fragment instanceof RoomTaskFragmentDialog) {
                    ((RoomTaskFragmentDialog) fragment).dismiss();
                }
            }
            break;
        }
    }
}
