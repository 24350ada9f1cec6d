/*
 * Lets the user pick a guard target from two contact lists, "fav" and "fans", shown as pages of a
 * ViewPager with a tab header kept in step with the current page. The first page comes from the
 * "page" extra (default 0). The activity is started for a result, and chooseFriend hands the
 * picked contact's id, name and avatar back to the caller and closes.
 */
package com.pelvonor.chat.modules.protect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.contact.ContactPagerFragment;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class ProtectChooseFriendActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TitleBarLayout mTitleBar;
    private ViewPager viewPager;
    /**
     * Index of the page shown first, read from the "page" extra; 0 is the fav list and 1 is the
     * fans list.
     */
    private int page;
    /**
     * Shared with the pager adapter, which replaces entries with the fragments actually attached,
     * so onPageSelected works on the live instances.
     */
    private List<Fragment> fragmentArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_choose);
        initView();
        initPager();
    }

    private void initView() {
        mTitleBar = (TitleBarLayout)findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("选择守护对象");
        mTitleBar.setOnBarClickListener(this);

        findViewById(R.id.favNav).setOnClickListener(this);
        findViewById(R.id.fansNav).setOnClickListener(this);

        page = getIntent().getIntExtra("page", 0);
        setMenu(page);
    }

    /**
     * The page order fav then fans must match the indices used by setMenu and the tab clicks.
     */
    private void initPager() {
        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(ContactPagerFragment.newInstance("fav"));
        fragmentArrayList.add(ContactPagerFragment.newInstance("fans"));

        viewPager = (ViewPager) findViewById(R.id.viewPager_hall);
        FragmentPageAdapter fragmentAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragmentArrayList);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(page);
        viewPager.setOffscreenPageLimit(0);
    }

    /**
     * Marks the tab for page with its underline and the global color; the other tab turns gray and
     * its underline becomes INVISIBLE, which keeps its space in the layout.
     */
    private void setMenu(int page) {
        findViewById(R.id.favNavLine).setVisibility(page == 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.fansNavLine).setVisibility(page == 1 ? View.VISIBLE : View.INVISIBLE);

        TextView tv_favNav = (TextView) findViewById(R.id.tv_favNav);
        tv_favNav.setTextColor(page == 0 ? getResources().getColor(R.color.global_color) : getResources().getColor(R.color.black9));

        TextView tv_fansNav = (TextView) findViewById(R.id.tv_fansNav);
        tv_fansNav.setTextColor(page == 1 ? getResources().getColor(R.color.global_color) : getResources().getColor(R.color.black9));
    }

    /**
     * The back button finishes without a result; each tab updates the header and moves the pager.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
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
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the header in step with swipes and calls lazyLoad on the newly selected page.
     */
    @Override
    public void onPageSelected(int position) {//界面切换时调用
        setMenu(position);

        ContactPagerFragment fragment = (ContactPagerFragment) fragmentArrayList.get(viewPager.getCurrentItem());
        fragment.lazyLoad();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class FragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;

        public FragmentPageAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragmentList = list;
        }

        @Override
        public Fragment getItem(int position) {
            if (fragmentList == null || fragmentList.size() == 0) {
                return null;
            } else {
                return fragmentList.get(position);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter may hand back a restored fragment rather than the one in
            // the list, so storing it keeps fragmentList pointing at the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            if (fragmentList == null || fragmentList.size() == 0) {
                return 0;
            } else {
                return fragmentList.size();
            }
        }

        /**
         * POSITION_NONE makes every page be recreated whenever the adapter reports a data change.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Returns the chosen contact under the extras user_id, user_name and user_avatar, which
     * BuyWardFragment.onActivityResult reads, with RESULT_OK, then closes the picker.
     */
    public void chooseFriend(String id, String name, String avatar) {
        Intent intent = new Intent();
        intent.putExtra("user_id", id);
        intent.putExtra("user_name", name);
        intent.putExtra("user_avatar", avatar);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
