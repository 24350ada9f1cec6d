/*
 * Shows one ranking screen: a horizontal tab strip, a paged pull-to-refresh list, and a panel
 * below with the user's own rank. Tabs come from the fragment arguments. Choosing a tab reuses the
 * list cached under that tab name in cacheData when one exists, or else fetches page 1; scrolling
 * down fetches the next page, tracked per tab in cachePage. Each response is cached under the tab
 * it was requested for, but the list, spinner and self panel change only if that tab is still
 * selected. The self panel and list rows can claim a prize through the link carried in the current
 * ranking data.
 */
package com.pelvonor.chat.modules.rank;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.modules.index.ADHelper;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.modules.rank.adapter.RankListAdapter;
import com.pelvonor.chat.modules.rank.adapter.RankTabLayoutAdapter;
import com.pelvonor.chat.modules.rank.model.RankModel;
import com.pelvonor.chat.modules.rank.model.RankUser;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RankChildrenFragment extends BaseFragment implements View.OnClickListener {


    public static final String ROOM_ID = "room_id";
    private View contentView;


    private RankTabLayoutAdapter tabLayoutAdapter;


    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView rankListRecyclerView;
    private RankListAdapter rankListAdapter;
    /**
     * Ranking data per tab name; later pages are appended to the cached model's list, so switching
     * back to a tab shows every page loaded so far without a request.
     */
    private Map<String, RankModel> cacheData = new HashMap<>();
    /**
     * Holds the last page requested for a tab, not the next one; getDataFromServer adds 1 before
     * requesting, and pull-to-refresh stores 0 so the next request is page 1.
     */
    private Map<String, Integer> cachePage = new HashMap<>();//tab对应的page页
    /**
     * 接口配置的tabs
     */
    private List<MenuConfigModel.Children> tabs = new ArrayList<>();

    /**
     * The model currently on screen; setSelfData and getPrize read from it, so it must match the
     * selected tab.
     */
    private RankModel mData = new RankModel();
    private String mRoomId = "";
    /**
     * Set only by onTabChanged; every response callback compares its own tab against this to
     * decide whether it may touch the visible views.
     */
    private String name;//当前tabs的name
    private boolean mIsRefresh = false;


    private View ll_last_view;
    private TextView tv_self_last_week_label;
    private TextView tv_self_last_week_rank;

    private View ll_self;
    private TextView tv_self_rank_label;
    private TextView tv_self_rank;
    private TextView tv_self_text;
    private TextView tv_self_receive;

    /**
     * Index of the tab selected at start, taken from the arguments in initView and used by
     * innerLazyLoad for the first load.
     */
    private int pickPosition = 0;
    private ArrayList<String> strRankList = new ArrayList<>();
    private TextView tv_check_rank;
    /**
     * Read from the "colorType" argument; onClick uses it as an index into the rank config list
     * handed to RankActivity.
     */
    private int tabType;
    private TextView tv_intro_name;
    private Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept and returned again on later calls, so initView and its
        // listeners run only once per fragment instance.
        if (contentView == null) {
            // requireNonNull throws if the fragment has no context at this point.
            typeface = Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "DINCondensedBold.woff.ttf");
            contentView = inflater.inflate(R.layout.fragment_rank_children, container, false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        //排行榜的tab
        RecyclerView tabLayout = contentView.findViewById(R.id.tabLayout);
        tabLayout.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Every tab gets 5dp on both sides, and the outer edges of the first and last tab get
            // 12dp instead; a single tab is both first and last, so it gets 12dp on each side.
            int padding = ScreenUtil.dip2px(5);
            int firstLastPadding = ScreenUtil.dip2px(12);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(padding, 0, padding, 0);
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = firstLastPadding;
                }
                // requireNonNull throws if the strip has no adapter when it is laid out.
                if (position == Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1) {
                    outRect.right = firstLastPadding;
                }
            }
        });
        tabLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A tap on a tab passes the tab's name, which is also the key for cacheData, cachePage and
        // the request path.
        tabLayoutAdapter = new RankTabLayoutAdapter(tabName -> onTabChanged(tabName));
        tabLayout.setAdapter(tabLayoutAdapter);

        //榜单
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        refreshLayout.setOnRefreshListener(() -> {
            // Dropping the cache and setting the page to 0 makes getDataFromServer request page 1,
            // and that response replaces the list instead of appending to it.
            cachePage.put(name, 0);
            cacheData.remove(name);
            mIsRefresh = true;
            getDataFromServer(name);
        });

        rankListRecyclerView = contentView.findViewById(R.id.recyclerView);
        //防止每次刷新闪烁
        rankListRecyclerView.getItemAnimator().setChangeDuration(0);
        rankListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Rows can start a prize claim for their rank through the same getPrize used by the self
        // panel's button.
        rankListAdapter = new RankListAdapter(getContext(), rank -> getPrize(rank));

        rankListRecyclerView.setAdapter(rankListAdapter);
        // Load-more reuses the selected tab's counter in cachePage, so each call asks for one page
        // past the last page requested.
        rankListRecyclerView.setOnLoaMoreListener(() -> getDataFromServer(name));
        tv_intro_name = contentView.findViewById(R.id.tv_intro_name);
        tv_intro_name.setOnClickListener(this);

        //底部我的信息view
        ll_self = contentView.findViewById(R.id.ll_self);
        tv_self_rank_label = contentView.findViewById(R.id.tv_self_rank_label);

        tv_self_rank = contentView.findViewById(R.id.tv_self_rank);
        tv_self_text = contentView.findViewById(R.id.tv_self_text);
        //上周排名
        ll_last_view = contentView.findViewById(R.id.ll_last_view);
        tv_self_last_week_label = contentView.findViewById(R.id.tv_self_last_week_label);
        tv_self_last_week_rank = contentView.findViewById(R.id.tv_self_last_week_rank);
        tv_check_rank = contentView.findViewById(R.id.tv_check_rank);
        tv_check_rank.setOnClickListener(this);

        tv_self_receive = contentView.findViewById(R.id.tv_self_receive);
        tv_self_receive.setOnClickListener(this);

        tabs.clear();
        cacheData.clear();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The tabs argument is expected to be a serialized list of MenuConfigModel.Children; a
            // missing argument leaves tabs empty.
            List<MenuConfigModel.Children> temp = (List<MenuConfigModel.Children>) arguments.getSerializable("tabs");
            tabType = arguments.getInt("colorType");
            String roomId = arguments.getString(ROOM_ID);
            if (!TextUtils.isEmpty(roomId)) {
                mRoomId = roomId;
            }
            if (temp != null) {
                tabs.addAll(temp);
                pickPosition = 0;//默认取第一个
                // When several tabs have pick "1" the last one wins; with picks at indexes 1 and
                // 3, pickPosition ends as 3, and with none it stays 0.
                for (int i = 0; i < tabs.size(); i++) {
                    if (TextUtils.equals(tabs.get(i).getPick(), "1")) {
                        pickPosition = i;
                    }
                }
                // The strip is hidden only when there is exactly one tab and it has no label.
                tabLayout.setVisibility(tabs.size() == 1 && TextUtils.isEmpty(tabs.get(0).getLabel()) ? View.GONE : View.VISIBLE);
                tabLayoutAdapter.refresh(temp, temp.get(pickPosition).getName());
            }
        }
    }

    @Override
    protected void innerLazyLoad() {
        try {
            // With an empty tab list, tabs.get throws IndexOutOfBoundsException, which is caught
            // here, so nothing loads.
            onTabChanged(tabs.get(pickPosition).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTabChanged(String tab) {
        name = tab;
        RankModel rankModel = cacheData.get(tab);
        // A cached model with a non-empty list is shown at once, with no request; a null or empty
        // cached list is treated as a miss.
        if (rankModel != null && rankModel.getList() != null && rankModel.getList().size() != 0) {
            mData = rankModel;
            setSelfData();
            rankListAdapter.refresh(mData.getList(), mData.getShow_level());
            rankListRecyclerView.scrollToPosition(0);//滑动到第一个
            // Another tab's request may still run; its response leaves this tab's spinner alone.
            refreshLayout.setRefreshing(false);
            rankListRecyclerView.loadingComplete();
        } else {
            // On a miss the list is cleared before the request, so the previous tab's rows never
            // stay under the new tab's name.
            mData = new RankModel();
            rankListAdapter.refresh(new ArrayList<>(), mData.getShow_level());
            refreshLayout.setRefreshing(true);
            getDataFromServer(tab);
        }

    }


    /**
     * 获取数据
     */
    private void getDataFromServer(final String tab) {

        String extraParams = TextUtils.isEmpty(mRoomId) ? "" : "&room_id=" + mRoomId;
        final int requestPage;
        // Example: cachePage holds 2 for the tab, so page 3 is requested; with no entry the
        // request is page 1.
        if (cachePage.containsKey(tab)) {
            requestPage = cachePage.get(tab) + 1;
        } else {
            requestPage = 1;
        }
        // The counter advances before the request is sent; failures roll it back through
        // restorePageWhileReqError.
        cachePage.put(tab, requestPage);
        String extra = "&page=" + requestPage;
        String url = ApiUtils.getApiMiddle(tab, extraParams + extra);
        // Late responses still go into cacheData for their own tab; only what is shown (list,
        // spinner, load-more state) is guarded by the tab name checks below.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            LoadMoreRecyclerView.Status loadStatus;
            if (!MySingleton.showErrorCode(getContext(), response)) {
                RankModel rankModel = JSONUtil.fromJSON(response, RankModel.class);
                if (rankModel != null) {
                    if (rankModel.getList() != null && rankModel.getList().size() > 0) {
                        loadStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                        //有数据先加入数据缓存
                        if (cacheData.containsKey(tab)) {
                            RankModel rankModel1 = cacheData.get(tab);
                            if (rankModel1 != null) {
                                rankModel1.getList().addAll(rankModel.getList());
                            } else {
                                cacheData.put(tab, rankModel);
                            }
                        } else {
                            cacheData.put(tab, rankModel);
                        }
                    } else {
                        // An empty first page removes the tab's counter, so the next request for
                        // this tab starts again at page 1.
                        if (cachePage.get(tab) == 1) {
                            //如果为第一页则没有数据啦
                            cachePage.remove(tab);
                        }
                        loadStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                } else {
                    // A response that cannot be parsed into a RankModel does not end paging, and
                    // nothing is cached for it.
                    loadStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                }
                if (tab.equals(name)) {//反查是否是当前tab的值
                    // Page 1 replaces the displayed model with the fresh one, including its list,
                    // intro and click link; later pages keep mData and only feed their rows to the
                    // adapter.
                    if (requestPage == 1 || mData == null) {
                        //如果为第一页（下拉刷新）
                        mData = rankModel;
                    }
                    // The self entry from the newest page overwrites the displayed one, so the
                    // bottom panel follows the latest response.
                    if (rankModel != null && rankModel.getMyself() != null) {
                        mData.setMyself(rankModel.getMyself());
                    }
                    setSelfData();
                    if (requestPage == 1) {//为第一页

                        rankListAdapter.refresh(mData.getList(), mData.getShow_level());
                    } else {
                        if (rankModel != null) {
                            rankListAdapter.loadMore(rankModel.getList());
                        }
                    }
                }
            } else {
                restorePageWhileReqError(tab);
                loadStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            }

            if (tab.equals(name)) {
                // Counts the whole displayed list, not just this page; fewer than 10 rows in total
                // turns load-more off.
                if (mData.getList().size() < 10) {
                    //如果不满10条，则不需要上拉刷新
                    loadStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                rankListRecyclerView.setStatus(loadStatus);
                refreshLayout.setRefreshing(false);
                rankListRecyclerView.loadingComplete();
            }
            mIsRefresh = false;
        }, error -> {
            error.printStackTrace();
            // A network failure rolls back the page counter the same way an error response does,
            // so the same page is asked for again on the next attempt.
            restorePageWhileReqError(tab);
            if (tab.equals(name)) {
                refreshLayout.setRefreshing(false);
                rankListRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                rankListRecyclerView.loadingComplete();
            }
            mIsRefresh = false;
        });
        //设置超时时间
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 在请求失败时进行回滚
     */
    private void restorePageWhileReqError(String tab) {
        int page;
        if(cachePage.containsKey(tab)){
            page = cachePage.get(tab);
        }else{
            // With no counter stored, this writes 1, so the next request for the tab asks for page
            // 2; with 3 stored it writes 2.
            page = 2;
        }
        cachePage.put(tab,page-1);
    }

    /**
     * 设置我的排名信息
     */
    private void setSelfData() {


        if (mData != null && !TextUtils.isEmpty(mData.getIntro_name())) {
            tv_intro_name.setText(mData.getIntro_name());
            tv_intro_name.setVisibility(View.VISIBLE);
            // The rule text is kept in the tag for onClick to show in RankRuleDialog; clearing it
            // to "" stops the dialog from opening.
            tv_intro_name.setTag(mData.getIntro());
        } else {
            tv_intro_name.setText("");
            tv_intro_name.setTag("");
            tv_intro_name.setVisibility(View.GONE);
        }
        if (mData != null && mData.getMyself() != null) {
            RankUser rankUser = mData.getMyself();
            int position = tabLayoutAdapter.getCheckedPosition();

            // The last-week row needs both a last_rank value and a lastWeek entry on the checked
            // tab's config; the checked position must be a valid index into tabs.
            if (!TextUtils.isEmpty(mData.getMyself().getLast_rank()) && tabs.get(position).getLastWeek() != null) {//是否有上周排名名字段
                ll_last_view.setVisibility(View.VISIBLE);
                tv_self_last_week_rank.setText(mData.getMyself().getLast_rank());
            } else {
                ll_last_view.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mData.getMyself().getRank_desc())) {
                tv_self_last_week_label.setText(mData.getMyself().getRank_desc());
            } else {
                // Default label used when the response gives no rank_desc.
                tv_self_last_week_label.setText("上周排名：");
            }


            tv_self_rank.setText(rankUser.getRank());

            tv_self_text.setText(rankUser.getText());
            //是否有按钮文案字段
            if (!TextUtils.isEmpty(rankUser.getButton_text())) {
                tv_self_receive.setText(rankUser.getButton_text());
                tv_self_receive.setVisibility(View.VISIBLE);
            } else {
                tv_self_receive.setVisibility(View.GONE);
            }
            if (TextUtils.equals("1", rankUser.getButton_click())) {//是否可点击
                //可点击
                tv_self_receive.setEnabled(true);
            } else {
                //不可点击
                tv_self_receive.setEnabled(false);
            }
            ll_self.setVisibility(View.VISIBLE);
            // The rank string stored in the tag becomes the rank parameter of getPrize when the
            // button is tapped; an empty tag makes the tap do nothing.
            tv_self_receive.setTag(rankUser.getRank());
        } else {
            tv_self_receive.setTag("");
            ll_self.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onVisible() {
        super.onVisible();
        //重置回顶部
        if (rankListRecyclerView != null) {
            rankListRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_rank:
                try {
                    ArrayList<String> strListData = ADHelper.getStrRankList();
                    int position = tabLayoutAdapter.getCheckedPosition();
                    // Opens the ranking activity only when a rank config list exists and the
                    // checked tab has last-week config; any exception, such as tabType past the
                    // end of the list, is caught and ignored.
                    if (strListData.size() > 0 && tabs.get(position).getLastWeek() != null) {
                        Intent intent = new Intent(getContext(), RankActivity.class);
                        ArrayList<String> cur_rank_config = new ArrayList<String>();
                        // Only the single config entry at index tabType is passed, along with the
                        // checked tab position so the activity can select the same tab.
                        cur_rank_config.add(strListData.get(tabType));
                        intent.putStringArrayListExtra("rank_config", cur_rank_config);
                        intent.putExtra("pickPosition", position);
                        getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_intro_name:
                String intro = (String) tv_intro_name.getTag();
                if (!TextUtils.isEmpty(intro)) {
                    RankRuleDialog rankRuleDialog = new RankRuleDialog(getContext(), intro, "规则");
                    rankRuleDialog.show();
                }
                break;
            case R.id.tv_self_receive:
                // Holds the rank written by setSelfData, or "" when there is no self entry.
                String param = (String) tv_self_receive.getTag();
                if (!TextUtils.isEmpty(param)) {
                    getPrize(param);
                }
                break;
        }
    }

    private void getPrize(String param) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&rank=").append(param);
        // The claim goes to the click link of the displayed model, with the rank added as a query
        // parameter, so mData must belong to the tab the rank came from.
        String url = ApiUtils.getApiMiddle(mData.getClick_link(), stringBuilder.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    User_Vip_Gift user_vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                    // The reward dialog appears only for status "ok" with at least one prize.
                    if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                        List<PrizeBean> prizeList = user_vip_gift.getPrize();
                        if (prizeList != null && !prizeList.isEmpty()) {
                            new ReceiveRewardDialog(getContext(), prizeList).show();
                        }
                    }
                    // The row for this rank is updated whenever the response passes showErrorCode,
                    // even when the status is not "ok" or no prizes came back.
                    if (rankListAdapter != null) {
                        rankListAdapter.updateAwardStatus(param);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        //设置超时时间
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
