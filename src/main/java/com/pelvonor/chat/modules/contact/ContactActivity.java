/*
 * Hosts a three-page pager of contact lists for the followed, fans and friend types, each page a
 * ContactPagerFragment built from its type. The opening page comes from the "page" intent extra.
 * Tab taps and swipes both end in setMenu, which highlights the matching tab, and selecting a page
 * asks that fragment to lazy-load. The fragments list is shared with the adapter, which keeps it
 * pointing at the instances actually attached.
 */
package com.pelvonor.chat.modules.contact;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager = null;
    private List<Fragment> fragments;

    /**
     * Read in initView from the intent, defaulting to 0, and used by initPager as the first page.
     * initView must therefore run before initPager.
     */
    private int page; //页码
    private TitleBarLayout mTitleBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);
        initView();
        initPager();
    }

    private void initView() {
        mTitleBarLayout = findViewById(R.id.titlebar);
        mTitleBarLayout.setBarTitle("联系人");
        mTitleBarLayout.setOnBarClickListener(this);
        findViewById(R.id.favNav).setOnClickListener(this);
        findViewById(R.id.fansNav).setOnClickListener(this);
        findViewById(R.id.friendNav).setOnClickListener(this);
        findViewById(R.id.studentNav).setOnClickListener(this);

        //-----引导跳转到对应页---
        page = getIntent().getIntExtra("page", 0);
        // Highlights the requested tab straight away, so the bar matches the opening page before
        // any page-change callback arrives.
        setMenu(page);
    }

    private void initPager() {
        fragments = new ArrayList<>();
        fragments.add(ContactPagerFragment.newInstance("fav"));
        fragments.add(ContactPagerFragment.newInstance("fans"));
        fragments.add(ContactPagerFragment.newInstance("friend"));

        viewPager = (ViewPager) findViewById(R.id.viewPager_hall);
        // The adapter holds this same list object, so the replacements made in instantiateItem are
        // visible to onPageSelected.
        viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(this);
        // ViewPager clamps the item to the range 0 to 2, so an out-of-range extra still opens a
        // valid page.
        viewPager.setCurrentItem(page);
        // ViewPager raises limits below 1 to 1, so the neighbouring page is still created and
        // kept.
        viewPager.setOffscreenPageLimit(0);
    }

    /**
     * Serves fragments from the shared list and keeps that list in step with the instances that
     * FragmentStatePagerAdapter really uses.
     */
    private class FragmentPageAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList;

        public FragmentPageAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
            super(fragmentManager);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when the list is empty, though getCount then reports 0, so no position
            // is requested.
            return (fragmentList == null || fragmentList.size() == 0) ? null : fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // After process recreation, super may return a fragment restored from saved state
            // instead of the one built in initPager. Storing it makes later casts and lazyLoad
            // calls reach the page on screen.
            fragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return (fragmentList == null || fragmentList.size() == 0) ? 0 : fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages instead
            // of keeping existing ones.
            return POSITION_NONE;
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
        // The cast assumes every entry is a ContactPagerFragment. lazyLoad runs on each selection,
        // and the fragment's own first-load flag stops repeat fetches.
        setMenu(position);
        ((ContactPagerFragment) fragments.get(viewPager.getCurrentItem())).lazyLoad();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(viewPager.getCurrentItem() == 3) {
            Fragment fragment = fragments.get(3);
            if (fragment instanceof StudentFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * The selected tab gets white text on the filled shape, and the others get pink text on the
     * bordered shape. For example, position 1 lights only the fans tab. A position outside 0 to 2
     * leaves all three unselected.
     */
    private void setMenu(int position) {
        int textColorCheck = Color.parseColor("#ffffff");
        int textColorReset = Color.parseColor("#FB2D7A");
        TextView tv_favNav = (TextView) findViewById(R.id.tv_favNav);
        TextView tv_fansNav = (TextView) findViewById(R.id.tv_fansNav);
        TextView tv_friendNav = (TextView) findViewById(R.id.tv_friendNav);
        tv_favNav.setTextColor((position == 0) ? textColorCheck : textColorReset);
        tv_fansNav.setTextColor((position == 1) ? textColorCheck : textColorReset);
        tv_friendNav.setTextColor((position == 2) ? textColorCheck : textColorReset);
        tv_favNav.setBackgroundResource((position == 0) ? R.drawable.shape_gradient_corners_100 : R.drawable.border_gradient);
        tv_fansNav.setBackgroundResource((position == 1) ? R.drawable.shape_gradient_corners_100 : R.drawable.border_gradient);
        tv_friendNav.setBackgroundResource((position == 2) ? R.drawable.shape_gradient_corners_100 : R.drawable.border_gradient);
    }

    @Override
    public void onClick(View v) {
        // Each tab highlights itself and moves the pager. If the page really changes,
        // onPageSelected then runs setMenu again and triggers the lazy load.
        switch (v.getId()) {
            case R.id.favNav:
                setMenu(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.fansNav:
                setMenu(1);
                viewPager.setCurrentItem(1);
                break;
           case R.id.friendNav:
                setMenu(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.studentNav:
                setMenu(3);
                viewPager.setCurrentItem(3);
                break;

        }
    }
}
