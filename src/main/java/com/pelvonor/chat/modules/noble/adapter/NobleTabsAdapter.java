/*
 * Feeds a view pager with noble-level tab pages. The fragments come from setFragments, while the
 * tab count and titles come from setNobleTabsBeans. Both lists must therefore be set, in matching
 * order and size, before the pager asks for pages.
 */
package com.pelvonor.chat.modules.noble.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvonor.chat.model.Noble;

import java.util.List;

public class NobleTabsAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;

    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments;
    }

    public NobleTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no page fragment state, so the pager has nothing from this adapter
        // to restore.
        return null;
    }

    @Override
    public int getCount() {
        return mNobleTabsBeans ==null ? 0:mNobleTabsBeans.size();
    }

    /**
     * 得到Item
     */
    @Override
    public Fragment getItem(int position) {
        return null == mFragments ? null : mFragments.get(position);
    }

    /**
     * 得到标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Without tab data the title falls back to a numbered label counted from 1, so position 0
        // gives the label ending in 1.
        return mNobleTabsBeans ==null? "标题" + (position + 1) : mNobleTabsBeans.get(position).getNoble_name();
    }

    public List<Fragment> getmFragments() {
        return mFragments;
    }

    private List<Noble.NobleTabsBean> mNobleTabsBeans;

    public List<Noble.NobleTabsBean> getNobleTabsBeans() {
        return mNobleTabsBeans;
    }

    public void setNobleTabsBeans(List<Noble.NobleTabsBean> nobleTabsBeans) {
        mNobleTabsBeans = nobleTabsBeans;
    }
}
