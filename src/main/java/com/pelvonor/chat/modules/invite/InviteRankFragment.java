/*
 * Shows a closable panel with a tab strip over a two-page pager of rank lists, hosted inside
 * InviteActivity. The root view is inflated once and reused on later onCreateView calls, so the
 * pager and its child fragments are built only the first time. The selected page index lives in
 * mCurItem, which setType can set before or after the view exists and which page changes keep
 * current. Child pages report their rule text through setTv_rule, and the rule button passes the
 * latest text back to the activity. Tapping the background or the close button asks the activity
 * to hide this fragment.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fy.tablayout.SlidingTabLayout;
import com.fy.tablayout.listener.OnTabSelectListener;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class InviteRankFragment extends BaseFragment implements View.OnClickListener {
    private SlidingTabLayout mTab;
    private ViewPager mVp;
    private String mRuleContent;
    /**
     * Index of the selected page. initPager applies it when the pager is first built, and
     * setTv_rule uses it to ignore reports from pages that are not showing.
     */
    private int mCurItem;
    private InviteDetailFragmentPagerAdapter mInviteDetailAdapter;
    private View mRoot;
    private View mBtnClose;
    private View mBtnRuleDetail;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in rootView, so later calls skip inflation and keep the existing
        // views, listeners and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invite_rank, null);
            initView();
        }
        // A reused view can still be attached to its previous container, and Android throws if a
        // view that already has a parent is added again. Detaching it first prevents that.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        mRoot = rootView.findViewById(R.id.root);
        mBtnClose = rootView.findViewById(R.id.btn_close);
        mBtnRuleDetail = rootView.findViewById(R.id.btn_rule_detail);
        mTab = (SlidingTabLayout) rootView.findViewById(R.id.tab);
        mVp = (ViewPager) rootView.findViewById(R.id.vp);
        initListener();
        initPager();
    }

    private void initListener() {
        mRoot.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mBtnRuleDetail.setOnClickListener(this);
    }

    private void initPager() {
        // Using the child fragment manager nests the pages under this fragment, so their
        // getParentFragment() returns this instance.
        mInviteDetailAdapter = new InviteDetailFragmentPagerAdapter(getChildFragmentManager());
        List<Fragment> mPagerList = new ArrayList<>();
        mPagerList.add(new InviteTeacherRankFragment());
        mPagerList.add(new InviteDayRankFragment());
        List<String> titles = new ArrayList<>();
        titles.add("桃李榜");
        titles.add("日榜");
        // Titles and fragments are matched by position, so both lists must have the same length
        // and order.
        mInviteDetailAdapter.setTitles(titles);
        mInviteDetailAdapter.setFragments(mPagerList);
        mVp.setAdapter(mInviteDetailAdapter);
        // The tab layout reads its titles from the pager's adapter, so the adapter has to be set
        // before this call.
        mTab.setViewPager(mVp);
        // Applies a page index that setType stored before the pager existed.
        mVp.setCurrentItem(mCurItem);
        mTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {
                // instantiateItem returns the fragment already held for that position, or creates
                // it, and finishUpdate commits any pending transaction. The cast requires the page
                // at that position to be a BaseLazyFragment.
                BaseLazyFragment headFragment = (BaseLazyFragment) mInviteDetailAdapter.instantiateItem(mVp, position);
                mInviteDetailAdapter.finishUpdate(mVp);
                headFragment.onFragmentRefresh();
            }
        });
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Before the view exists, only mCurItem changes, and initPager applies it later.
     */
    public void setType(int type) {
        mCurItem = type;
        if (mVp != null) {
            mVp.setCurrentItem(type);
        }
    }

    /**
     * Drops any report whose type differs from the selected page. For example, the first page
     * always reports type 0, so while page 1 is selected its report changes neither the button nor
     * mRuleContent.
     */
    public void setTv_rule(int visiblity, String content, int type) {
        if (mCurItem != type) {
            return;
        }
        if (mBtnRuleDetail != null) {
            mBtnRuleDetail.setVisibility(visiblity);
        }
        mRuleContent = content;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The background root view shares the close action, so a tap outside the content also
        // hides the panel.
        if (id == R.id.root || id == R.id.btn_close) {
            close();
        } else if (id == R.id.btn_rule_detail) {
            showRuleContent(mRuleContent);
        }
    }

    private void close() {
        // Does nothing when the host activity is not an InviteActivity.
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).hideRankFragment();
        }
    }

    private void showRuleContent(String ruleContent) {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showRuleDetailDialog(ruleContent);
        }
    }

    /**
     * A minimal pager adapter whose pages and titles are supplied through setters after
     * construction.
     */
    public class InviteDetailFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<String> mTitles;
        private List<Fragment> mFragments;

        public InviteDetailFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setTitles(List<String> titles) {
            this.mTitles = titles;
        }

        public void setFragments(List<Fragment> fragments) {
            this.mFragments = fragments;
        }

        @Override
        public int getCount() {
            // Until setFragments is called, the count is 0, so the pager shows no pages.
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments == null ? null : mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Without titles, tabs get a fixed label followed by the 1-based position, for example
            // position 0 gives a label ending in 1.
            return mTitles == null ? "标题" + (position + 1) : mTitles.get(position);
        }
    }
}
