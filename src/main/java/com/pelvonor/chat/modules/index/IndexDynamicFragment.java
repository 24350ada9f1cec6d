/*
 * Hosts a row of horizontal tabs above a ViewPager, with one child fragment per entry of the
 * "tabs" argument. Each "official" tab gets a moment fragment and every other tab gets an
 * IndexDynamicChildFragment with that tab's type. Tab clicks move the pager, and page changes
 * update the tab highlight and call lazyLoad on the selected child. childFragments and nearTabs
 * stay aligned by index, and the pager adapter reads both.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.adpater.NearByTabAdapter;
import com.pelvonor.chat.modules.moment.fragment.MomentInMainTabFragment;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class IndexDynamicFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private RecyclerView mRvTags;
    private NearByTabAdapter mTabAdapter;

    /**
     * Index i holds the fragment for nearTabs entry i; instantiateItem overwrites entries with the
     * instances the pager actually shows.
     */
    private List<Fragment> childFragments = new ArrayList<>();
    private View contentView;
    private ViewPager viewPager;
    public List<MenuConfigModel.Children> nearTabs;
    private int mLastSelectedPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dynamic, container, false);
            initView();
        } else {
            // A kept view may still be attached to the previous container, and a view cannot have
            // two parents, so it is removed before it is returned again.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    protected void innerLazyLoad() {
        // Posting waits until the pager is set up; selecting a page that is already current does
        // not fire onPageSelected, so for tab 0 it is called by hand.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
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


    private void initView() {
        // The arguments must hold a serialized list under "tabs"; without arguments this line
        // throws.
        nearTabs = (List<MenuConfigModel.Children>) getArguments().getSerializable("tabs");

        mRvTags = contentView.findViewById(R.id.rv_tabs);

        LinearLayoutManager mllm = new LinearLayoutManager(getContext());
        mllm.setOrientation(RecyclerView.HORIZONTAL);
        mRvTags.setLayoutManager(mllm);
        mTabAdapter = new NearByTabAdapter(getContext(), nearTabs);
        // A click highlights the tab and jumps to its page without the scroll animation.
        mTabAdapter.setOnNearbyTabClickListener(position -> {
            if (mTabAdapter != null) {
                mTabAdapter.setTabSelected(position);
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(position, false);
            }
        });
        mRvTags.setAdapter(mTabAdapter);

        viewPager = contentView.findViewById(R.id.viewPager);
        // Keeps up to 4 pages on each side of the current one alive, so nearby tabs are not torn
        // down and reloaded.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
        initChildFragments();
        setViewPager();
    }

    /**
     * set viewpager with adapter
     */
    private void setViewPager() {
        // Clearing the adapter first makes the pager drop any pages it already holds before the
        // new adapter is set.
        viewPager.setAdapter(null);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return childFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore the adapter may hand back a saved fragment instead of calling
                // getItem, so the list is kept pointing at the instance actually shown.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                childFragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                // The count comes from nearTabs, which matches childFragments because
                // initChildFragments builds one fragment per tab.
                return nearTabs.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return nearTabs.get(position).getLabel();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every page be rebuilt whenever the adapter's data set
                // changes.
                return PagerAdapter.POSITION_NONE;
            }
        });
    }

    /**
     * create fragments list
     */
    private void initChildFragments() {
        childFragments.clear();
        for (int i = 0; i < nearTabs.size(); i++) {
            // "official" tabs get fixed newcomer arguments; every other tab passes its own type on
            // to the child.
            if ("official".equals(nearTabs.get(i).getType())) {
                MomentInMainTabFragment momentInMainTabFragment = new MomentInMainTabFragment();
                Bundle bundle = new Bundle();
                bundle.putString("data_group", "newcomer");
                bundle.putString("banner_code",    "material_newcomer");
                momentInMainTabFragment.setArguments(bundle);
                childFragments.add(momentInMainTabFragment);
            } else {
                IndexDynamicChildFragment dynamicChildFragment = new IndexDynamicChildFragment();
                Bundle bd = new Bundle();
                bd.putString("type", nearTabs.get(i).getType());
                dynamicChildFragment.setArguments(bd);
                childFragments.add(dynamicChildFragment);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ((BaseFragment) childFragments.get(position)).lazyLoad();
        mLastSelectedPosition = position;
        if (mTabAdapter != null) {
            // Swiping the pager keeps the tab row's highlight in step with the page.
            mTabAdapter.setTabSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
