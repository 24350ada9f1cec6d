/*
 * Serves a fixed set of fragments to a ViewPager. Page i shows fragments.get(i) and is titled
 * titles.get(i), so the two lists must match up by position.
 */
package com.pelvonor.chat.modules.index.adpater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the moments tab, one per dynamic menu entry, titled by the entry's label.
 */
public class IndexDynamicVpAdapter extends FragmentPagerAdapter {
    /**
     * Both lists are kept as passed, not copied. The page count follows the fragment list only, so
     * a shorter title list makes getPageTitle throw IndexOutOfBoundsException for the extra pages.
     */
    private List<Fragment> mFragments;
    private List<String> mTitles;

    public IndexDynamicVpAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
