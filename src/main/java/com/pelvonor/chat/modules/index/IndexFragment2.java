/*
 * Hosts the home screen's top-level tabs. It fetches a menu config through IndexHelper, builds one
 * pager page per index entry, and wires a custom tab strip and a sliding indicator to that pager.
 * Loading starts from initView when the init_first argument is true, or else from an outside call
 * to loadData. The result then flows from loadMenuConfig into setData, which picks the starting
 * page and stores rank entries for RankActivity. IndexSkipEvent messages are received only between
 * onStart and onStop; they switch pages and can ask the hot page to open a sub-tab. A handler runs
 * requestAnchor 3000 ms after the first resume and runs it directly on later resumes.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.XiaMiTabLayout;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.event.IndexSkipEvent;
import com.pelvonor.chat.modules.faction.FactionActivity;
import com.pelvonor.chat.modules.index.adpater.IndexVpAdapter;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Inflated once and returned again whenever the view is re-created, so initView runs its setup
     * only the first time.
     */
    private View contentView;

    /**
     * Stub for the error placeholder; mViewError stays null until the first load failure inflates
     * it.
     */
    private ViewStub mVsError;
    private View mViewLoading;
    private View mViewError;

    private ViewPager viewPager;
    private XiaMiTabLayout tabLayout;
    private View pagerIndicator;

    private IndexVpAdapter mVpAdapter;

    /**
     * Index entries from the last parsed config. An empty list is what makes loadData fetch again,
     * and reloadMenuConfig empties it.
     */
    private List<MenuConfigModel.Index> mIndexList = new ArrayList<>();
    /**
     * Each rank entry serialized as JSON, handed to RankActivity by the rank button and to
     * ADHelper.
     */
    private ArrayList<String> strRankList = new ArrayList<>();
    /**
     * A "hot" IndexSkipEvent sets this just before switching pages so onPageSelected knows to pick
     * a sub-tab; onPageSelected then clears it.
     */
    private boolean isIndexJump = false;
    private boolean mInitFirst;
    private RequestAnchorRunable myRunnable;
    private Handler myHandler = new Handler();
    /**
     * True until the first onResume finishes; it decides between a delayed and an immediate
     * requestAnchor.
     */
    boolean mIsFirstIn = true;

    public static IndexFragment2 newInstance(boolean initFirst) {
        Bundle args = new Bundle();
        // onCreate reads this key back. With no arguments mInitFirst stays false, and data waits
        // for loadData.
        args.putBoolean("init_first", initFirst);
        IndexFragment2 fragment = new IndexFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mInitFirst = getArguments().getBoolean("init_first");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_2, container, false);
            initView();
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fetches only when nothing has been loaded, so once setData has filled mIndexList, repeat
     * calls do nothing.
     */
    public void loadData() {
        if (mIndexList.isEmpty()) {
            loadMenuConfig();
        }
    }

    private void loadMenuConfig() {
        // Shows the spinner and hides any earlier error before the request, and both callbacks
        // hide the spinner again. The callback can run synchronously when IndexHelper already
        // holds a cached config.
        mViewLoading.setVisibility(View.VISIBLE);
        if (mViewError != null) mViewError.setVisibility(View.GONE);

        IndexHelper.getInstance().getMenuConfig(getContext(), new IndexHelper.IMenuConfigCallBack() {
            @Override
            public void onMenuConfig(String menuConfig) {
                mViewLoading.setVisibility(View.GONE);
                setData(menuConfig);
            }

            @Override
            public void onMenuConfigError() {
                mViewLoading.setVisibility(View.GONE);
                showMenuLoadErrorHolder();
            }
        });
    }

    private void showMenuLoadErrorHolder() {
        // A ViewStub can be inflated only once. The first failure inflates it and wires the retry
        // button, and later failures only make the inflated view visible again. Retry goes back
        // through loadMenuConfig, which hides this view.
        if (mVsError == null) return;
        if (mViewError == null) {
            mViewError = mVsError.inflate();
            mViewError.findViewById(R.id.err_desc).setVisibility(View.GONE);
            mViewError.findViewById(R.id.err_btn).setOnClickListener(v -> loadMenuConfig());
            ((TextView) mViewError.findViewById(R.id.err_title)).setText("出错了，请点击重试");
        } else {
            mViewError.setVisibility(View.VISIBLE);
        }
    }

    private void setData(String menuConfig) {
        // The callback can arrive after the fragment has been detached; this check stops
        // getChildFragmentManager and the views below from being used with no host.
        if (getActivity() == null || !isAdded()) return;

        mIndexList.clear();
        MenuConfigModel mMenuConfigModel = JSONUtil.fromJSON(menuConfig, MenuConfigModel.class);

        List<MenuConfigModel.Index> mList = mMenuConfigModel.getIndex();
        if (mList != null) mIndexList.addAll(mList);

        // The first entry whose pick is "1" becomes the start page. For picks "0","1","1" that is
        // index 1; with no match it stays 0.
        int mIndexPosition = 0;//默认推荐第一个
        for (int i = 0; i < mIndexList.size(); i++) {
            String mPick = mIndexList.get(i).getPick();
            if (TextUtils.equals(mPick, "1")) {
                mIndexPosition = i;
                break;
            }
        }

        mVpAdapter = new IndexVpAdapter(getChildFragmentManager(), mIndexList);
        viewPager.setAdapter(mVpAdapter);
        tabLayout.setupWithViewPager(viewPager, mIndexPosition);
        // Page 0 is already current after setAdapter, so only a nonzero pick needs a jump, which
        // is done without animation.
        if (mIndexPosition != 0)
            viewPager.setCurrentItem(mIndexPosition, false);

        Fragment defaultFragment = mVpAdapter.getItem(mIndexPosition);
        // ViewPager fires no onPageSelected for the page shown when the adapter is set, so the
        // call is made by hand to give that page its lazyLoad. It is posted because onPageSelected
        // skips fragments that are not yet added. Pages of type IndexLiveListChildFragment3 are
        // left out of this call.
        if (!(defaultFragment instanceof IndexLiveListChildFragment3)) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(viewPager.getCurrentItem());
                }
            });
        }
        setPagerIndicator();
        tabLayout.setupViewPagerListener();
        setupRankStrList(mMenuConfigModel.getRank());
    }

    private void setPagerIndicator() {
        // Hidden when there are no pages.
        pagerIndicator.setAlpha(mVpAdapter.getFragments().size() == 0 ? 0f : 1.0f);
        if (tabLayout.getTabWidths() != null && tabLayout.getTabWidths().size() != 0) {
            int tabWidth = tabLayout.getTabWidths().get(0);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pagerIndicator.getLayoutParams();
            // The indicator takes the first tab's width less 12 dp and is centred under it. For
            // example, a 100 px tab with 12 dp equal to 36 px gives a width of 64 and a left
            // margin of 18.
            layoutParams.width = tabWidth - OtherUtils.dpToPx(12);
            layoutParams.leftMargin = (tabWidth - layoutParams.width) / 2;
            pagerIndicator.setLayoutParams(layoutParams);
        }
    }

    private void initView() {
        // From API 19 onward, the top line is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= 19) {
            View topLine = contentView.findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            topLine.setLayoutParams(layoutParams);
        }

        mVsError = contentView.findViewById(R.id.vs_one_to_one_empty);
        pagerIndicator = contentView.findViewById(R.id.viewPagerIndicator);
        mViewLoading = contentView.findViewById(R.id.vs_one_to_one_loading);
        viewPager = contentView.findViewById(R.id.viewPager);
        // Keeps up to eight pages on each side of the current one alive, so switching tabs does
        // not destroy and rebuild their fragments.
        viewPager.setOffscreenPageLimit(8);
        viewPager.addOnPageChangeListener(this);
        tabLayout = contentView.findViewById(R.id.tabLayout);
        tabLayout.setIndicatorView(pagerIndicator);

        contentView.findViewById(R.id.factionButton).setOnClickListener(v ->
                startActivity(new Intent(getContext(), FactionActivity.class)));

        contentView.findViewById(R.id.searchButton).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), SearchActivity.class)));

        contentView.findViewById(R.id.rankButton).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), RankActivity.class);
            // Sends the rank list as it stands at click time; it is empty until a config with rank
            // entries has loaded.
            intent.putStringArrayListExtra("rank_config", strRankList);
            getContext().startActivity(intent);
        });

        // Comes last because loading needs the views found above.
        if (mInitFirst) loadData();
    }

    private void setupRankStrList(List<MenuConfigModel.Rank> mList) {
        // A config with no rank entries keeps the list from any earlier load.
        if (mList == null || mList.size() == 0) return;
        strRankList.clear();
        for (MenuConfigModel.Rank rank : mList) {
            strRankList.add(JSONUtil.toJson(rank));
        }
        ADHelper.getInstance().setRankList(strRankList);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Only pages already attached get lazyLoad. On the hot page after a "hot" event, users
        // with gender 2 land on sub-tab 1 and everyone else on 0. The flag is then cleared so
        // ordinary swipes do not repeat the jump.
        Fragment fragment = mVpAdapter.getItem(i);
        if (fragment instanceof BaseFragment) {
            if (fragment.isAdded()) {
                ((BaseFragment) fragment).lazyLoad();
                if (fragment instanceof IndexHotFragment && isIndexJump) {
                    int mGender = PreferenceManager.getInstance().getUserGender();
                    ((IndexHotFragment) fragment).setIndexJumpCurrentItem(mGender == 2 ? 1 : 0);
                    isIndexJump = false;
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void reloadMenuConfig(boolean reShow) {
        mIndexList.clear();
        // Throws if no adapter has been set, so a successful setData must come first. Clearing
        // IndexHelper's cache makes the next load go to the server. With reShow false, the pager
        // stays empty until loadData or another reload.
        Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
        if (mVpAdapter != null) mVpAdapter.clear();
        IndexHelper.getInstance().clearMenuConfig();

        if (reShow) loadMenuConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers only once per start, since a second register call for the same subscriber
        // would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IndexSkipEvent event) {
        // getChildCount counts page views attached to the pager, not adapter entries. Targets are
        // fixed positions: "new" goes to 2 and "hot" to 3. The flag is set before setCurrentItem
        // because the page change fires onPageSelected during that call.
        if (viewPager != null && viewPager.getChildCount() >= 3) {
            switch (event.type) {
                case "new":
                    isIndexJump = false;
                    viewPager.setCurrentItem(2);
                    break;
                case "hot":
                    isIndexJump = true;
                    viewPager.setCurrentItem(3);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to every page fragment; this relies on setData having created
        // mVpAdapter.
        List<Fragment> mList = mVpAdapter.getFragments();
        for (Fragment fragment : mList) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle that super just filled, so nothing from this fragment, including
        // child fragment state, is kept for restoration.
        if (outState != null) outState.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume waits 3000 ms before requestAnchor, and onPause removes the pending
        // runnable, so leaving within that window skips it. Later resumes call it at once.
        if (mIsFirstIn) {
            if (myRunnable == null) {
                myRunnable = new RequestAnchorRunable();
            }
            myHandler.postDelayed(myRunnable, 3000);
        } else {
            requestAnchor();
        }
        mIsFirstIn = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            myHandler.removeCallbacks(myRunnable);
        } catch (Exception ignore) {

        }
    }

    class RequestAnchorRunable implements Runnable {
        @Override
        public void run() {
            requestAnchor();
        }
    }

    /**
     * A page that shows only a bare View with no layout.
     */
    public static class EmptyFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }
    }
}
