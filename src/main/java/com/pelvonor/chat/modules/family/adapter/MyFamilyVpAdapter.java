/*
 * Builds one FamilyListFragment per tab in the constructor and serves them to a
 * FragmentPagerAdapter by position, using each tab's title as the page title. Only the first tab's
 * fragment gets true as its first argument.
 */
package com.pelvonor.chat.modules.family.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelvonor.chat.modules.family.fragment.FamilyListFragment;
import com.pelvonor.chat.modules.family.model.MyFamilyTabModel;

import java.util.ArrayList;
import java.util.List;

public class MyFamilyVpAdapter extends FragmentPagerAdapter{

    private List<MyFamilyTabModel> mTabs;
    /**
     * getCount reads mTabs but getItem reads this list, so the two sizes match only while mTabs is
     * not changed after construction.
     */
    private List<Fragment> mFragments;
    public MyFamilyVpAdapter(@NonNull FragmentManager fm, List<MyFamilyTabModel> tabs) {
        super(fm);
        mTabs = tabs;
        mFragments = new ArrayList<>();
        for (int i = 0; i < mTabs.size(); i++) {
            mFragments.add(FamilyListFragment.newInstance(i == 0,mTabs.get(i).getType()));
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }


    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}
