/*
 * Builds the top-level index pager from a menu configuration. Each menu entry whose type is
 * recognised becomes one fragment and one tab title, stored in parallel lists, and its child tabs
 * are passed to it as arguments. refresh rebuilds both lists from a new menu. Because
 * getItemPosition reports every page as gone, the ViewPager recreates all pages after
 * notifyDataSetChanged.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.index.IndexDynamicFragment;
import com.pelvonor.chat.modules.index.IndexFavFragment2;
import com.pelvonor.chat.modules.index.IndexHotFragment;
import com.pelvonor.chat.modules.index.IndexLiveListChildFragment3;
import com.pelvonor.chat.modules.index.IndexNearbyFragment;
import com.pelvonor.chat.modules.index.VoiceChatFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IndexVpAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mFragments;
    private List<MenuConfigModel.Index> mIndexMenu;
    /**
     * Kept the same length as mFragments, since each is added only when a fragment is created.
     */
    private List<CharSequence> mTitles = new ArrayList<>();


    /**
     * Empties the menu, fragments and titles, leaving the pager with zero pages.
     */
    public void clear() {
        mFragments.clear();
        mIndexMenu.clear();
        mTitles.clear();
        notifyDataSetChanged();
    }

    public List<Fragment> getFragments() {
        return mFragments;
    }

    public void refresh(List<MenuConfigModel.Index> indexMenu) {
        mIndexMenu.clear();
        mFragments.clear();
        mTitles.clear();
        // The new menu replaces the old one after the clears, and setupFragments then rebuilds
        // from it.
        mIndexMenu = indexMenu;

        setupFragments();

        notifyDataSetChanged();
    }

    /**
     * "new", "live" and "province" all use the same live-list fragment. Unknown types are skipped,
     * so a page index can be smaller than its menu index.
     */
    private void setupFragments() {
        for (int i = 0; i < mIndexMenu.size(); i++) {
            MenuConfigModel.Index indexConfig = mIndexMenu.get(i);
            Fragment item = null;
            switch (indexConfig.getType()) {
                case "fav":
                    item = new IndexFavFragment2();
                    break;
                case "new":
                case "live":
                case "province":
                    item = new IndexLiveListChildFragment3();
                    break;
                case "voice":
                    item = new VoiceChatFragment();
                    break;
                case "near":
                    item = new IndexNearbyFragment();
                    break;
                case "dynamic":
                    item = new IndexDynamicFragment();
                    break;
                case "hot":
                    item = new IndexHotFragment();
                    break;
                default:
                    break;
            }
            if (item != null) {
                // Only entries that have children get arguments: the children go under "tabs", and
                // a pick of "1" also sets "init_in_first".
                if (indexConfig.getChildren() != null) {
                    Bundle indexSecondTabArgs = new Bundle();
                    indexSecondTabArgs.putSerializable("tabs", (Serializable) indexConfig.getChildren());
                    if (TextUtils.equals(indexConfig.getPick(), "1")) {
                        indexSecondTabArgs.putBoolean("init_in_first", true);
                    }
                    item.setArguments(indexSecondTabArgs);
                }
                mFragments.add(item);
                mTitles.add(indexConfig.getLabel());
            }
        }
    }

    /**
     * The menu must be stored before setupFragments runs, since that method reads it.
     */
    public IndexVpAdapter(FragmentManager fm, List<MenuConfigModel.Index> indexMenu) {
        super(fm);
        mIndexMenu = indexMenu;
        mFragments = new ArrayList<>();
        setupFragments();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Telling the pager that every page has moved makes notifyDataSetChanged discard and
        // recreate all of them, so rebuilt fragments actually appear.
        return POSITION_NONE;
    }

}
