/*
 * A fragment pager adapter whose page fragments and tab titles are plain lists supplied through
 * setters. Page count follows the fragment list, and titles fall back to a numbered default when
 * no title list is set. It saves no pager state.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class IndexFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * 选项卡标题
     */
    private List<String> mTitles;

    /**
     * 存放fragment的集合
     */
    private List<Fragment> mFragments;

    public IndexFragmentStatePagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    /**
     * 设置标题
     */
    public void setTitles(List<String> titles) {
        this.mTitles = titles;
    }

    /**
     * 设置数据源
     */
    public void setFragments(List<Fragment> fragments) {
        this.mFragments = fragments;
    }

    /**
     * 获取fragment列表
     */
    public List<Fragment> getmFragments() {
        return mFragments;
    }


    @Override
    public int getCount() {
        // Until setFragments is called the pager has no pages.
        return null == mFragments ? 0 : mFragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return null == mFragments ? null : mFragments.get(position); // 获取每个 fragment
    }

    // 获取选项卡的标题
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles, position 0 is labelled "标题1", position 1 "标题2", and so on.
        return null == mTitles ? "标题" + (position + 1) : mTitles.get(position);  // 分配每个页卡的title
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returning null stores no pager state, so fragment states are not restored from it later.
        return null;
    }
}
