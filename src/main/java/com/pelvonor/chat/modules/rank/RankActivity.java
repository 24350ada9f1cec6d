/*
 * Shows rank lists in a swipeable pager whose tabs come from JSON strings passed in the launching
 * intent under RANK_CONFIG. onCreate prepares five RankChildrenFragment pages and the pager.
 * setData then parses the strings and hands each page its tab list and an index through its
 * arguments, refreshes the adapter and tab layout, and selects the page flagged as picked. With a
 * single rank, only the last-week entry of one child, chosen by the pickPosition extra, is shown,
 * and the indicator is hidden. Selecting a page, by swipe or on first show, calls lazyLoad on its
 * fragment.
 */
package com.pelvonor.chat.modules.rank;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RankActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String RANK_CONFIG = "rank_config";
    private ViewPager viewPager;
    private View pagerIndicator;
    private XiaMiTabLayout tabLayout;

    /**
     * Five prebuilt pages; the adapter shows only the first mRankList.size() of them, matched to
     * ranks by index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<MenuConfigModel.Rank> mRankList = new ArrayList<>();
    /**
     * Index into a single rank's children, read from the intent; used only when exactly one rank
     * is passed.
     */
    private int pickPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_rank);
        hideStatusBar();

        // Fragments and the adapter must exist before setData, which uses viewPager, tabLayout and
        // pagerIndicator.
        initChildFragments();
        initView();

        List<String> rankList = getIntent().getStringArrayListExtra(RANK_CONFIG);
        pickPosition = getIntent().getIntExtra("pickPosition", 0);
        // A missing or empty list leaves nothing to show, so the activity closes.
        if (rankList != null && !rankList.isEmpty()) {
            setData(rankList);
        } else {
            finish();
        }
    }

    private void initChildFragments() {
        fragments.add(new RankChildrenFragment());
        fragments.add(new RankChildrenFragment());
        fragments.add(new RankChildrenFragment());
        fragments.add(new RankChildrenFragment());
        fragments.add(new RankChildrenFragment());
    }


    private void initView() {
        ConstraintLayout titleBar = findViewById(R.id.title_bar);
        // From KitKat on, the title bar height becomes dpToPx(44) plus the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) titleBar.getLayoutParams();
            lp.height = OtherUtils.dpToPx(44) + OtherUtils.getStatusBarHeight(this);
            titleBar.setLayoutParams(lp);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);
        // A limit of 4 keeps all five possible pages attached once created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // The count follows the parsed ranks, so before setData the pager reports no pages
                // and adds no fragment.
                return mRankList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mRankList.get(position).getLabel();
            }
        });

        pagerIndicator = findViewById(R.id.viewPagerIndicator);


        viewPager.addOnPageChangeListener(this);
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setSelectTextSize(OtherUtils.dpToPx(20));
        tabLayout.setNormalTextSize(OtherUtils.dpToPx(16));
        tabLayout.setSelectTextColor(Color.WHITE);
        tabLayout.setNormalTextColor(Color.WHITE);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setIndicatorView(pagerIndicator);
    }

    private void setData(List<String> rankList) {
        mRankList.clear();
        for (String s : rankList) {
            // Each string is parsed as one Rank object, and the order of the strings is the page
            // order.
            MenuConfigModel.Rank rank = JSONUtil.fromJSON(s, MenuConfigModel.Rank.class);
            mRankList.add(rank);
        }
        if (mRankList != null) {
            // With one rank, getChildren().get(pickPosition) picks a single child, and only its
            // last-week data is copied into a fresh Children, giving that page a one-entry tab
            // list; e.g. pickPosition 2 shows the third child's last week. pickPosition must be a
            // valid child index.
            if (mRankList.size() == 1) {
                pagerIndicator.setVisibility(View.GONE);
                for (int i = 0; i < mRankList.size(); i++) {
                    MenuConfigModel.Children children = mRankList.get(i).getChildren().get(pickPosition);

                    MenuConfigModel.ChildrenData lastWeekData = children.getLastWeek();
                    MenuConfigModel.Children lastWeek = new MenuConfigModel.Children();
                    lastWeek.setName(lastWeekData.getName());
                    lastWeek.setPic(lastWeekData.getPic());
                    lastWeek.setLabel(lastWeekData.getLabel());
                    lastWeek.setPick(lastWeekData.getPick());

                    ArrayList<MenuConfigModel.Children> lastWeekList = new ArrayList<>();
                    lastWeekList.add(lastWeek);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tabs", lastWeekList);
                    bundle.putInt("colorType", i);

                    // Arguments are set while no page fragment has been added yet, because the
                    // adapter reported zero pages until now.
                    fragments.get(i).setArguments(bundle);
                }

            } else {
                for (int i = 0; i < mRankList.size(); i++) {
                    // Copied into an ArrayList so the list can go into the bundle as a
                    // Serializable.
                    ArrayList<MenuConfigModel.Children> children = new ArrayList<>(mRankList.get(i).getChildren());

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tabs", children);
                    bundle.putInt("colorType", i);

                    fragments.get(i).setArguments(bundle);
                }
            }
        }
        // Refreshing both now makes the pager and tabs pick up the new count and labels.
        Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
        tabLayout.notifyDataSetChanged();

        // Starts on the first rank whose pick is "1", else on 0; e.g. picks "0","1","1" give page
        // 1.
        int position = 0;
        for (int i = 0; i < mRankList.size(); i++) {
            if (TextUtils.equals(mRankList.get(i).getPick(), "1")) {
                position = i;
                break;
            }
        }
        int finalPosition = position;
        // Posted so the pager has its pages before selection. setCurrentItem(0) on the current
        // page fires no callback, so page 0 is loaded by calling onPageSelected directly; other
        // positions reach it through the listener.
        viewPager.post(() -> {
            if (finalPosition == 0) {
                onPageSelected(0);
            } else {
                viewPager.setCurrentItem(finalPosition);
            }
        });

        setPagerIndicator();
    }

    /**
     * Sizes the indicator to the first tab's width less dpToPx(12), centred by half the
     * difference; e.g. a 200 px tab with dpToPx(12) = 36 gives width 164 and left margin 18. If
     * getTabWidths is null or empty, only the alpha is set.
     */
    private void setPagerIndicator() {
        pagerIndicator.setAlpha(fragments.size() == 0 ? 0 : 1);
        if(tabLayout.getTabWidths()!=null&&tabLayout.getTabWidths().size()!=0) {
            int tab0Width = tabLayout.getTabWidths().get(0);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pagerIndicator.getLayoutParams();
            layoutParams.width = tab0Width - OtherUtils.dpToPx(12);
            layoutParams.leftMargin = (tab0Width - layoutParams.width) / 2;
            pagerIndicator.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The cast needs every page fragment to be a BaseFragment. lazyLoad runs on every
        // selection of a page, so handling repeated loads is left to lazyLoad itself.
        BaseFragment fragment = (BaseFragment) fragments.get(position);
        fragment.lazyLoad();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
