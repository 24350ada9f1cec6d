/*
 * Shows a bottom-anchored dialog holding a three-page tabbed pager: a purchase page built from the
 * given user fields and two list pages built from ProtectForMeFragment with different keys. The
 * caller passes the user fields through show(). They are read only later, when initPager builds
 * the first page, after onStart has sized the window and posted initView. The pager, its TabLayout
 * and a page-change listener share one adapter, and the listener asks the selected list page to
 * lazy-load. The activity used for the fragment manager and the screen height comes from the
 * constructor or from onAttach.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WardDialogFragment extends AppCompatDialogFragment {

    /**
     * The one-argument constructor sets this so show(...) can reach the fragment manager before
     * the fragment is attached; onAttach overwrites it, and the cast throws if the context is not
     * an AppCompatActivity.
     */
    private AppCompatActivity activity;
    /**
     * These four start empty and are passed unchanged to BuyWardFragment.getInstance.
     */
    private String user_id = "";
    private String user_name = "";
    private String user_avatar = "";
    private String created_in = "";

    public WardDialogFragment(Context context) {
        this.activity = (AppCompatActivity) context;
    }

    public WardDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (AppCompatActivity) context;
    }

    /**
     * Assigning the fields after show() still works because the transaction is committed
     * asynchronously, and the fields are read only in initPager, reached through onStart's delayed
     * post.
     */
    public void show(String user_id, String user_name, String user_avatar, String created_in) {
        show(activity.getSupportFragmentManager(), "WardDialogFragment");
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_avatar = user_avatar;
        this.created_in = created_in;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.layout_ward_dialog_fragment, container, false);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        setWindowAttributes();
        // This runs on every onStart; initView builds the pager, adapter and listener only once per view.
        inflate.postDelayed(() -> initView(), 50);
    }

    /**
     * The window is full width, screen height less dpToPx(120), and pinned to the bottom; e.g. a
     * 2340 px screen with dpToPx(120) = 360 gives a 1980 px tall window with the top strip
     * uncovered. The background is transparent, so only the inflated layout draws over the 0.4
     * dim.
     */
    private void setWindowAttributes() {
        Window window = getDialog().getWindow();
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = OtherUtils.getScreenHeight(activity) - OtherUtils.dpToPx(120);
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    /**
     * Searches the inflated dialog layout rather than an activity, so it returns null before
     * onCreateView has run.
     */
    private <T extends View> T findViewById(int id) {
        return inflate.findViewById(id);
    }

    private View inflate;
    private ViewPager viewPager;
    private TabLayout mTabLayout;
    private MyFragmentPageAdapter mPagerAdapter;

    private void initView() {
        if (viewPager == findViewById(R.id.viewPager)) {
            return;
        }
        viewPager = findViewById(R.id.viewPager);
        // A limit of 3 covers both neighbours of any of the three pages, so each page stays
        // attached once created.
        viewPager.setOffscreenPageLimit(3);
        mTabLayout = findViewById(R.id.tablayout);
        mTabLayout.setupWithViewPager(viewPager);
        initPager();
    }

    /**
     * List order fixes tab order: index 0 is the purchase page, and 1 and 2 are the two lists
     * keyed by different strings. The child fragment manager ties the pages to this dialog's
     * lifecycle.
     */
    private void initPager() {
        viewPager.addOnPageChangeListener(new MyPageChangeListener());

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(BuyWardFragment.getInstance(user_id, user_name, user_avatar, created_in));
        fragmentList.add(ProtectForMeFragment.newInstance("to_ward_list"));
        fragmentList.add(ProtectForMeFragment.newInstance("ward_list"));
        mPagerAdapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Holds the pages and their titles at matching indexes; getPageTitle indexes titles directly,
     * so the fragment list must not hold more than three entries.
     */
    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titles;

        public MyFragmentPageAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
            super(fragmentManager);
            this.fragmentList = fragmentList;
            this.titles = Arrays.asList("购买守护", "我守护的", "守护我的");
        }

        @Override
        public Fragment getItem(int position) {
            // A null or empty list yields a count of 0, and the pager asks only for positions
            // below the count.
            if (fragmentList == null || fragmentList.size() == 0) {
                return null;
            }
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            if (fragmentList == null || fragmentList.size() == 0) {
                return 0;
            }
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Returning POSITION_NONE makes the pager destroy and re-create every page on
         * notifyDataSetChanged instead of keeping the existing ones.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mPagerAdapter == null) {
                return;
            }
            // This is the instance the pager shows, which after a restore is not the one held in
            // the list. The buy page at index 0 is never lazy-loaded here, and selecting the first
            // page on open does not trigger this callback.
            Object fragment = mPagerAdapter.instantiateItem(viewPager, position);
            if (fragment instanceof ProtectForMeFragment) {
                ((ProtectForMeFragment) fragment).lazyLoad();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
