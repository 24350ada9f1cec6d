/*
 * Feeds a pager a fixed list of fragments supplied by the caller.
 */
package com.pelvonor.chat.modules.apprentice.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over the invite poster fragments.
 */
public class PosterFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public PosterFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        // Only the visible page reaches RESUMED; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Keeps the caller's list by reference, so changing that list later also changes what
        // getCount and getItem report.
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
