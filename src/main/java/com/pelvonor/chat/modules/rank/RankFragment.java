/*
 * Shows a ranking screen made of a pager of five child rank fragments, with tabs taken from a menu
 * configuration and a banner that cycles through recent rank messages. onCreateView inflates the
 * layout once and builds the children and views. loadData then fetches the menu config, but only
 * while no tabs are loaded, and it fetches the banner messages on every call. setData gives each
 * child its tab list and position, installs the adapter, opens the page marked "1" and places the
 * indicator. The banner runs on a handler message that re-posts itself every 3 seconds; onPause
 * stops it and onResume restarts it.
 */
package com.pelvonor.chat.modules.rank;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.AnnVerticalScrollTextView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.rank.model.RankModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RankFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * The handler and removeMessages both use this message code, so topTrumpetHandler can clear
     * any pending tick before posting the next one and ticks do not pile up.
     */
    private static final int MESSAGE_WHAT_SHOW_RECHARGE_INFO = 10;
    private XiaMiTabLayout tabLayout;
    private ViewPager viewPager;
    private View pagerIndicator;
    /**
     * Children are indexed by tab position, and setData calls fragments.get(i) for each rank, so
     * the config must list no more than five ranks.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<MenuConfigModel.Rank> mRankList = new ArrayList<>();
    public List<MenuConfigModel.Rank> mRankList1;
    public RankModel mRankMode;
    private ConstraintLayout cl_trumpet_container;
    private AnnVerticalScrollTextView msg_trumpet_title;
    private List<String> mLastRankList;
    /**
     * Index of the next banner message. Each fetch resets it to 0, it becomes 1 once the first
     * message is shown, and it is taken modulo the list size when used.
     */
    private long mTrumpetIndex = 0;
    private View contentView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_SHOW_RECHARGE_INFO) {
                topTrumpetHandler();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // The inflated view is kept, so when the view is built again the same layout is returned
        // and no further children are added.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_room_rank, container, false);
            initChildFragments();
            initView();
        }
        return contentView;
    }

    private void initChildFragments() {
        fragments.add(new RankChildrenFragment());
        fragments.add(new RankChildrenFragment());
        fragments.add(new RankChildrenFragment());
        fragments.add(new RankChildrenFragment());
        fragments.add(new RankChildrenFragment());
    }

    private void initView() {
        ConstraintLayout titleBar = contentView.findViewById(R.id.title_bar);
        contentView.findViewById(R.id.iv_back).setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleBar.getLayoutParams();
            // The title bar height is 44dp plus the status bar height, which keeps the bar's
            // content below the status bar.
            params.height = OtherUtils.dpToPx(44) + OtherUtils.getStatusBarHeight(getContext());
            titleBar.setLayoutParams(params);
        }
        viewPager = contentView.findViewById(R.id.viewPager);
        // A limit of 4 keeps all five pages in memory while any one of them is shown.
        viewPager.setOffscreenPageLimit(4);
        pagerIndicator = contentView.findViewById(R.id.viewPagerIndicator);
        viewPager.addOnPageChangeListener(this);
        tabLayout = contentView.findViewById(R.id.tabLayout);
        tabLayout.setSelectTextSize(OtherUtils.dpToPx(20));
        tabLayout.setNormalTextSize(OtherUtils.dpToPx(16));
        tabLayout.setIndicatorWidth(OtherUtils.dpToPx(10));
        tabLayout.setSelectTextColor(0xffffffff);
        tabLayout.setNormalTextColor(0xffffffff);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setIndicatorView(pagerIndicator);
        cl_trumpet_container = contentView.findViewById(R.id.cl_trumpet_container);
        msg_trumpet_title = (AnnVerticalScrollTextView) contentView.findViewById(R.id.msg_trumpet_title);
    }

    public void loadData() {
        // The tabs are built only once, but the banner messages are fetched again on each loadData
        // call.
        if (mRankList.isEmpty()) {
            IndexHelper.getInstance().getMenuConfig(getContext(), new IndexHelper.IMenuConfigCallBack() {
                @Override
                public void onMenuConfig(String menuConfig) {
                    setData(menuConfig);
                }

                @Override
                public void onMenuConfigError() {

                }
            });
        }
        getLastRankList();
    }

    /**
     * 获取滚动消息
     */
    private void getLastRankList() {
        String url = ApiUtils.getApiUserInfo("last_rank_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User userModel = JSON.parseObject(response.toString(), User.class);
                    mTrumpetIndex = 0;
                    if (userModel.getLast_rank_list() != null && userModel.getLast_rank_list().size() > 0) {
                        cl_trumpet_container.setVisibility(View.VISIBLE);
                        // The first message is set directly. The immediate message below then runs
                        // topTrumpetHandler, which at once shows index 1. With three messages the
                        // order is 0, 1, 2, 0 and so on, with each message after the second shown
                        // 3 seconds apart.
                        mTrumpetIndex = 1;
                        mLastRankList = userModel.getLast_rank_list();
                        msg_trumpet_title.setText(Html.fromHtml(mLastRankList.get(0)));
                        handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
                    } else {
                        cl_trumpet_container.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Each attempt times out after 5 seconds, with up to 3 retries. A backoff multiplier of
        // 1.0 keeps every retry at 5 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loop restarts only when there is more than one message. onPause cleared the pending
        // tick, so without this call the banner would stay frozen.
        if (handler != null && mLastRankList != null && mLastRankList.size() > 1) {
            topTrumpetHandler();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeMessages(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
        }
    }

    private void topTrumpetHandler() {
        try {
            handler.removeMessages(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
            msg_trumpet_title.next();
            // The modulo keeps the index in range before the cast. For example, with 3 messages an
            // index of 4 selects message 1.
            msg_trumpet_title.setText(Html.fromHtml(mLastRankList.get((int) (mTrumpetIndex % mLastRankList.size()))));
            mTrumpetIndex++;
            // Re-posts itself every 3000 ms. The loop stops only when onPause removes the pending
            // message.
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_RECHARGE_INFO, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String menuConfig) {
        // Cleared so that a repeated config replaces the tabs instead of adding to them.
        mRankList.clear();
        MenuConfigModel menuConfigModel = JSONUtil.fromJSON(menuConfig, MenuConfigModel.class);
        mRankList1 = menuConfigModel.getRank();
        if (mRankList1 != null) {
            mRankList.addAll(mRankList1);
            for (int i = 0; i < mRankList.size(); i++) {
                // The children are copied into an ArrayList so they can be stored as a
                // Serializable. colorType carries the tab position, from 0 to 4.
                ArrayList tabList = new ArrayList<>(mRankList.get(i).getChildren());
                Bundle argument = new Bundle();
                argument.putSerializable("tabs", tabList);
                argument.putInt("colorType", i);
                fragments.get(i).setArguments(argument);
            }
        }

        // The page count comes from mRankList, not from fragments, so children with no matching
        // rank are never shown.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return mRankList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mRankList.get(position).getLabel();
            }
        });

        tabLayout.setupWithViewPager(viewPager, 0);

        // The page defaults to 0, and the first rank whose pick is "1" is chosen instead.
        int selectedIndex = 0;
        for (int i = 0; i < mRankList.size(); i++) {
            if (TextUtils.equals(mRankList.get(i).getPick(), "1")) {
                selectedIndex = i;
                break;
            }
        }
        final int finalSelectedIndex = selectedIndex;
        // Posted so it runs after the pager has taken the new adapter. At index 0, setCurrentItem
        // would not change the page and so would not fire onPageSelected, which is why that case
        // calls onPageSelected directly to load the first child.
        viewPager.post(() -> {
            if (finalSelectedIndex == 0) {
                onPageSelected(0);
            } else {
                viewPager.setCurrentItem(finalSelectedIndex);
            }
        });
        tabLayout.setupViewPagerListener();
        setPagerIndicator();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Each page selection asks that child to lazy-load, whether it comes from a swipe, a tab click
     * or the post in setData.
     */
    @Override
    public void onPageSelected(int position) {
        ((BaseFragment) fragments.get(position)).lazyLoad();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setPagerIndicator() {
        // The indicator is hidden with alpha 0 when the config has no ranks, and shown otherwise.
        pagerIndicator.setAlpha(mRankList.size() == 0 ? 0 : 1);
        if (tabLayout.getTabWidths() == null || tabLayout.getTabWidths().size() == 0)
            return;
        int tabWidth = tabLayout.getTabWidths().get(0);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) pagerIndicator.getLayoutParams();
        // Centers an 8dp-wide offset under the first tab. For example, a 100px tab at 3x density,
        // where 8dp is 24px, gives a left margin of 38px.
        params.leftMargin = (tabWidth - OtherUtils.dpToPx(8)) / 2;
        pagerIndicator.setLayoutParams(params);
    }
}
