/*
 * Shows a two-page pager of income details and the user's apprentices, with a sliding tab strip.
 * The root view is inflated once and reused on later onCreateView calls. The page to open is
 * stored in mCurItem, so setType works both before and after the view exists. Tapping the same tab
 * again calls onFragmentRefresh on that page. A tap on the background or the close button asks the
 * hosting InviteActivity to hide this fragment.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class InviteDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached view, inflated only on the first onCreateView; initView also runs only then.
     */
    private View rootView;
    private View mRoot;
    private View mBtnClose;
    private SlidingTabLayout mTab;
    private ViewPager mVp;
    private InviteDetailFragmentPagerAdapter mInviteDetailAdapter;
    /**
     * Index of the page to show; set by setType and applied in initPager if the pager does not
     * exist yet.
     */
    private int mCurItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invite_detail, null);
            initView();
        }
        // The cached view may still be attached to its previous container. Adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        mRoot = rootView.findViewById(R.id.root);
        mBtnClose = rootView.findViewById(R.id.btn_close);
        mTab = rootView.findViewById(R.id.tab);
        mVp = rootView.findViewById(R.id.vp);
        initListener();
        initPager();
    }

    private void initListener() {
        mRoot.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
    }

    private void initPager() {
        // The child fragment manager keeps the page fragments owned by this fragment rather than
        // the activity.
        mInviteDetailAdapter = new InviteDetailFragmentPagerAdapter(getChildFragmentManager());
        List<Fragment> list = new ArrayList<>();
        // Page order must match the title order below: index 0 is income details, index 1 is the
        // apprentice list. setType indices refer to this order.
        list.add(new InviteTodayDetailFragment());
        list.add(new InviteUserFragment());
        List<String> title = new ArrayList<>();
        title.add("收益明细");
        title.add("我的徒弟");
        mInviteDetailAdapter.setTitles(title);
        mInviteDetailAdapter.setFragments(list);
        mVp.setAdapter(mInviteDetailAdapter);
        mTab.setViewPager(mVp);
        mVp.setCurrentItem(mCurItem);
        mTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {
                // instantiateItem returns the page fragment already held for this position, and
                // finishUpdate commits the pending fragment transaction. Each page must extend
                // BaseLazyFragment or the cast throws.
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

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setType(int type) {
        // The index is kept even without a pager, so initPager can apply it when the view is built
        // later.
        mCurItem = type;
        if (mVp != null) {
            mVp.setCurrentItem(mCurItem);
        }
    }

    /**
     * Pager adapter whose pages and titles are set after construction. Until setFragments runs,
     * the count is 0.
     */
    public class InviteDetailFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;
        private List<String> mTitles;

        public InviteDetailFragmentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        public void setTitles(List<String> titles) {
            mTitles = titles;
        }

        public void setFragments(List<Fragment> fragments) {
            mFragments = fragments;
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // getItem is reached only when getCount is above 0, and that requires mFragments to be
            // set.
            return mFragments == null ? null : mFragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // With no titles set, the fallback is numbered from 1: position 0 gives "标题1".
            return mTitles == null ? "标题" + (position + 1) : mTitles.get(position);
        }

    }

    @Override
    public void onClick(View v) {
        // The background and the close button share one action, so tapping outside the content
        // also closes.
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.root:
                close();
                break;
            default:
                break;
        }
    }

    private void close() {
        // Closing does nothing unless the host is an InviteActivity.
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).hideDetailFragment();
        }
    }

}
