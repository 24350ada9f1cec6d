/*
 * Shows a horizontal tab strip and a ViewPager whose pages are paired with the "tabs" list passed
 * in the fragment arguments. initChildFragments builds the page list, and initView then gives each
 * page its tab, attaches the adapter and starts listening for page changes. Tab clicks and page
 * swipes both end in onPageSelected, which lazy-loads the new page, restores the mass view of the
 * page left behind and shows the mass button only for tabs whose mass flag is "1". innerLazyLoad
 * moves the pager to the tab the tab adapter marks as selected once the view has been laid out.
 */
package com.pelvonor.chat.modules.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.adpater.NearByTabAdapter;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class IndexNearbyFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private View contentView;
    private ViewPager viewPager;
    /**
     * Holds at least seven pages, and more when there are more tabs; pages past nearTabs.size()
     * are never shown, because getCount uses the tab count.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private RecyclerView mRvTags;
    private TextView mTvMass;
    private NearByTabAdapter mTabAdapter;
    /**
     * Page that was selected before the current one, so its mass view can be restored when the
     * user leaves it.
     */
    private int mLastSelectedPosition = 0;
    private ArrayList<MenuConfigModel.Children> nearTabs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance; the list must already be in the arguments under "tabs"
        // before the fragment is created.
        nearTabs = (ArrayList<MenuConfigModel.Children>) getArguments().getSerializable("tabs");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is cached, so the child pages and listeners are built only once for
        // this fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_nearby_index, container, false);
            // Pages must exist before initView, which writes each tab into the argument Bundle of
            // the page at the same index.
            initChildFragments();
            initView();
        } else {
            // A cached view may still be attached to the container it was returned to before, and
            // a view cannot be added to a second parent, so it is detached first.
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) viewGroup.removeView(contentView);
        }
        return contentView;
    }

    private void initView() {
        mTvMass = contentView.findViewById(R.id.tv_mass);
        mTvMass.setOnClickListener(view -> {
            // 点击大型群的控件之后告知当前子页面
            FragmentStatePagerAdapter fsl = (FragmentStatePagerAdapter) viewPager.getAdapter();
            // getItem returns the entry from fragments itself, not a new page, so the click
            // reaches the same object the pager was given for the current position.
            Fragment fragment = fsl.getItem(viewPager.getCurrentItem());
            if (fragment instanceof NearByFragment) {
                NearByFragment nearFragment = (NearByFragment) fragment;
                nearFragment.clickMassView();
            }
        });
        mRvTags = contentView.findViewById(R.id.rv_tabs);
        LinearLayoutManager llManager = new LinearLayoutManager(getContext());
        llManager.setOrientation(RecyclerView.HORIZONTAL);
        mRvTags.setLayoutManager(llManager);
        mTabAdapter = new NearByTabAdapter(getContext(), nearTabs);
        // setCurrentItem without smooth scroll fires onPageSelected when the position changes, and
        // that call also marks the tab, so marking it here as well covers a click on the tab
        // already shown.
        mTabAdapter.setOnNearbyTabClickListener(position -> {
            if (null != mTabAdapter) {
                mTabAdapter.setTabSelected(position);
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(position, false);
            }
        });
        mRvTags.setAdapter(mTabAdapter);
        viewPager = contentView.findViewById(R.id.viewPager);
        // Keeps up to four pages on each side of the current one alive, so nearby pages keep their
        // state while the user swipes.
        viewPager.setOffscreenPageLimit(4);

        // One child fragment exists per tab, so every tab is paired by index here.
        if (nearTabs != null && nearTabs.size() > 0) {
            for (int i = 0; i < nearTabs.size(); i++) {
                MenuConfigModel.Children children = nearTabs.get(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tab", children);
                bundle.putBoolean("toggle_qunfa", false);
                // Runs before setViewPager, so each page already carries its tab and the flag when
                // the adapter first adds it.
                fragments.get(i).setArguments(bundle);
            }
        }
        setViewPager();
        viewPager.addOnPageChangeListener(this);
    }

    private void setViewPager() {
        // Detaching the old adapter first clears any pages it had added before the new one is set.
        viewPager.setAdapter(null);

        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // A "dating" tab always shows an IndexDatingFragment at its own position.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return nearTabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return nearTabs.get(position).getLabel();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Returning POSITION_NONE makes the pager drop and rebuild every page whenever the
                // adapter is notified of a change.
                return POSITION_NONE;
            }
        });
    }

    private void initChildFragments() {
        fragments.clear();
        // Index 0 is always an IndexDatingFragment. With 9 tabs where tab 3 has type "dating", the
        // list grows to 9, and entries 0 and 3 are IndexDatingFragment while the rest are
        // NearByFragment.
        fragments.add(new IndexDatingFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        fragments.add(new NearByFragment());
        int count = nearTabs == null ? 0 : nearTabs.size();
        while (fragments.size() < count) {
            fragments.add(new NearByFragment());
        }
        // Starts at 1 because index 0 is already an IndexDatingFragment, whatever the type of the
        // first tab.
        for (int i = 1; i < count; i++) {
            if ("dating".equals(nearTabs.get(i).getType())) {
                fragments.set(i, new IndexDatingFragment());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Expects every page to be a BaseFragment; lazyLoad is called on each selection.
        BaseFragment baseFragment = (BaseFragment)fragments.get(position);
        baseFragment.lazyLoad();
        try {
            // 当前页面更换了，隐藏前一个页面大型群列表
            Fragment fragment = fragments.get(mLastSelectedPosition);
            if (fragment instanceof NearByFragment) {
                ((NearByFragment)fragment).restoreMassView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLastSelectedPosition = position;
        if (null != mTabAdapter) {
            mTabAdapter.setTabSelected(position);
        }
        // 判断是否可以显示大型群控件
        if ("1".equalsIgnoreCase(nearTabs.get(position).getMass())) {
            mTvMass.setVisibility(View.VISIBLE);
        } else {
            mTvMass.setVisibility(View.GONE);
        }
    }

    @Override
    protected void innerLazyLoad() {
        // Posted, so the pager has been laid out before the page is chosen.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(mTabAdapter.getCurrentSelected());
                // Setting the page that is already current does not fire onPageSelected, so for
                // index 0 it is called by hand in a second post; this lazy-loads the first page
                // and sets the mass button.
                if(mTabAdapter.getCurrentSelected()==0){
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
}
