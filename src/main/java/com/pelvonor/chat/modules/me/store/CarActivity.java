/*
 * Builds a two-page pager, the store fragment then the my-cars fragment, and ties it to the tab
 * bar so each tab shows its page title. The "type" extra read in onCreate picks the page shown
 * first. setAnimation hands a car to the drive-car view looked up in onCreate, so it needs
 * onCreate to have run first.
 */
package com.pelvonor.chat.modules.me.store;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.modules.chatroom.widget.RoomDriveCarView;
import com.pelvonor.chat.modules.me.fragment.MyCarFragment;
import com.pelvonor.chat.modules.me.fragment.SeatDriveFragment;
import com.quavovia.huadeng.R;

/**
 * The car store (cars on sale) and my cars; the "type" extra "my" opens my cars. A car's preview
 * plays its room entrance effect.
 */
public class CarActivity extends BaseActivity {
    /**
     * Set in onCreate and null before it, so setAnimation must not be called earlier.
     */
    private RoomDriveCarView mDriveCarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        TitleBarLayout titleBar = findViewById(R.id.titlebar);
        titleBar.setBarTitle(R.string.car_store);
        titleBar.setOnBarClickListener(this);
        mDriveCarView = findViewById(R.id.drive_car_view);
        // Both arrays are indexed by pager position: index 0 is the store and index 1 my cars, so
        // they must stay the same length and in the same order.
        Fragment[] fragments = {new SeatDriveFragment(), new MyCarFragment()};
        String[] titles = {getString(R.string.car_store), getString(R.string.car_mine)};
        ViewPager viewPager = findViewById(R.id.viewpager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page's fragment reach the
        // resumed state; the other page stays started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tablayout)).setupWithViewPager(viewPager);
        // Comparing on the literal means a missing extra (null) keeps page 0, the store; only "my"
        // moves to page 1.
        if ("my".equals(getIntent().getStringExtra("type"))) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Adds the car to the shared drive-car view, which plays its entrance effect over the pager.
     */
    public void setAnimation(RoomDriveCar car) {
        mDriveCarView.addDriveCarView(car);
    }
}
