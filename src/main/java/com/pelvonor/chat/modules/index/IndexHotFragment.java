/*
 * Shows a second-level pager of NearbyListFragment pages, one per entry of the "tabs" argument,
 * under a horizontal RecyclerView tab strip. The strip and the pager are kept in step both ways. A
 * tab click marks that tab and jumps the pager without animation, and each page selection lazily
 * loads that page and marks its tab. The parent index pager calls innerLazyLoad and may call
 * setIndexJumpCurrentItem to pick a sub-tab.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.adpater.NearByTabAdapter;
import com.pelvonor.chat.modules.near.NearbyListFragment;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class IndexHotFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View contentView;
    private RecyclerView mRvTags;
    private ViewPager viewPager;
    private NearByTabAdapter mTabAdapter;
    private List<Fragment> childFragments = new ArrayList<>();
    /**
     * Tab configs read from the arguments; they set the page count and the titles.
     */
    public List<MenuConfigModel.Children> nearTabs;

    private int mLastSelectedPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dynamic, container, false);
            initView();
        } else {
            // A cached view may still sit in its old container, and a View that has a parent
            // cannot be added to another one, so it is detached first.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    protected void innerLazyLoad() {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Restores the tab the strip holds as selected. Moving to the page that is already
                // current fires no selection, so when that tab is 0, onPageSelected is posted by
                // hand to load the first page.
                viewPager.setCurrentItem(mTabAdapter.getCurrentSelected());
                if (mTabAdapter.getCurrentSelected() == 0) {
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageSelected(viewPager.getCurrentItem());
                        }
                    });
                }
            }
        });
    }

    /**
     * The parent pager calls this after a "hot" jump; onPageSelected then updates the strip.
     */
    public void setIndexJumpCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    private void initView() {
        Bundle args = getArguments();
        // Without arguments or tabs, the method returns before any view is bound, which leaves
        // viewPager and mTabAdapter null.
        if (args == null) return;

        // Expects a serializable List of Children stored under the key "tabs".
        nearTabs = (List<MenuConfigModel.Children>) args.getSerializable("tabs");
        if (nearTabs == null) return;

        mRvTags = contentView.findViewById(R.id.rv_tabs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvTags.setLayoutManager(linearLayoutManager);
        mTabAdapter = new NearByTabAdapter(getContext(), nearTabs);
        mTabAdapter.setOnNearbyTabClickListener(tabIndex -> {
            if (mTabAdapter != null) mTabAdapter.setTabSelected(tabIndex);
            if (viewPager != null) viewPager.setCurrentItem(tabIndex, false);
        });
        mRvTags.setAdapter(mTabAdapter);

        viewPager = contentView.findViewById(R.id.viewPager);
        // Keeps up to four neighbouring pages on each side alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);

        initChildFragments();
        setViewPager();
    }

    private void setViewPager() {
        // Drops any earlier adapter before the new one is attached.
        viewPager.setAdapter(null);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return childFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Restored pages come back from the fragment manager, not from getItem, so the
                // list is pointed at the instance actually shown.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // onPageSelected reads this list, so its lazyLoad reaches the attached instance.
                childFragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                // Matches the size of childFragments, which initChildFragments builds with one
                // entry per tab.
                return nearTabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return nearTabs.get(position).getLabel();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page.
                return POSITION_NONE;
            }
        });
    }

    private void initChildFragments() {
        // Cleared first so repeated calls do not add duplicates; each page gets its own tab config
        // under the key "tab".
        childFragments.clear();
        for (int i = 0; i < nearTabs.size(); i++) {
            MenuConfigModel.Children children = nearTabs.get(i);
            Bundle args = new Bundle();
            args.putSerializable("tab", children);
            childFragments.add(new NearbyListFragment());
            childFragments.get(i).setArguments(args);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        ((BaseFragment) childFragments.get(position)).lazyLoad();
        mLastSelectedPosition = position;
        if (mTabAdapter != null) {
            mTabAdapter.setTabSelected(mLastSelectedPosition);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
