/*
 * Pager adapter that returns fragments by position from a list supplied by the caller; the page
 * count is the list's size.
 */
package com.pelvonor.chat.modules.moment.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MomentsVpAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public MomentsVpAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        // The one-argument constructor keeps the older behaviour, in which pages beside the
        // current one are resumed as well.
        super(fm);
        // Kept by reference, so a later change to the list needs notifyDataSetChanged before the
        // pager sees it.
        mFragments = fragments;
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
}
