/*
 * Shows the user's followed accounts in a two-column grid with pull-to-refresh and endless
 * scrolling, and adds recommended voice rooms while six or fewer are followed. A full reload (lazy
 * load, pull, or back-to-top) fetches the favourite count, favourites and recommendations in one
 * request and replaces both lists. Later pages fetch either more favourites or more
 * recommendations, depending on how many favourites are held. pageIndex is shared by the three
 * requests: it is reset to 1 for a reload, raised before a page request and lowered again when
 * that request fails. globalData and recommends keep everything loaded so far, so later pages can
 * skip items already shown.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.divider.IndexFavDividerDecoration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.IndexFavListModel;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.adpater.IndexFavAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class IndexFavFragment2 extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private View contentView;
    private LoadMoreRecyclerView recyclerView;
    private IndexFavAdapter adapter;
    /**
     * Page number of whichever list is being paged; every full-reload path sets it back to 1
     * first.
     */
    private int pageIndex;
    /**
     * All favourites received so far, deduplicated with contains and so by the bean's equals; its
     * size decides whether recommendations are fetched and paged.
     */
    private List<IndexFavListModel.FavListBean> globalData = new ArrayList<>();
    /**
     * Recommended rooms received so far; while it is empty the load-more listener requests the
     * same page instead of advancing.
     */
    private List<LiveList2Model.LiveList2Bean> recommends = new ArrayList<>();

    /**
     * With this many favourites or fewer, recommended rooms are loaded and shown beside them.
     */
    private static final int SHOW_RECOMMEND_MIN_COUNT = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated once and kept, so a recreated fragment view gets back the same view
        // tree, adapter and listeners instead of building new ones.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_fav2, container, false);
            initView();
        }

        return contentView;
    }

    private void initView() {
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0XFF00FFFF, 0XFF0000FF);
        // Pull-to-refresh restarts at page 1 and reloads favourites and recommendations together.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            initDatFromServer();
        });

        recyclerView = contentView.findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // Recommendation cells take one of the two columns, so they sit two per row; every other
        // view type spans the full row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return Objects.requireNonNull(recyclerView.getAdapter()).getItemViewType(position) == IndexFavAdapter.ViewType.RECOMMENDS_LIST.ordinal() ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new IndexFavDividerDecoration(ScreenUtil.dip2px(4.0F), ScreenUtil.dip2px(12.0F)));
        adapter = new IndexFavAdapter(getContext());
        adapter.setRecommendOnClickListener(recommendOnClickListener);
        adapter.setFavOnClickListener(onClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoaMoreListener(() -> {
            // With more than SHOW_RECOMMEND_MIN_COUNT favourites, paging continues the favourites
            // list. Otherwise, it pages the recommended rooms instead.
            if (globalData.size() > SHOW_RECOMMEND_MIN_COUNT) {
                // Example: with 8 favourites loaded from page 1, the next scroll to the bottom
                // requests favourites page 2.
                pageIndex++;
                getFavData();
            } else {
                // 第一页已经加载过了，需要加载第二页
                if (!recommends.isEmpty()) {
                    pageIndex++;
                }
                getRecommends();
            }
        });

        BackTopView backTopView = contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        // This reload does not start from a pull gesture, so the refresh spinner is switched on
        // here before reloading from page 1.
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            initDatFromServer();
        });
    }

    private View.OnClickListener onClickListener = view -> {
        // The clicked view's tag must hold the row's FavListViewHolder; any other tag type makes
        // this cast throw.
        IndexFavAdapter.FavListViewHolder holder = (IndexFavAdapter.FavListViewHolder) view.getTag();

        // Tapping the avatar, or a favourite whose in_room is null, empty or "0", opens that
        // user's homepage; otherwise in_room is used as the room id to enter. parseInt throws if
        // uid is not numeric.
        if (view.getId() == R.id.avatar || holder.data.in_room == null || holder.data.in_room.isEmpty() || "0".equals(holder.data.in_room)) {
            Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                    .putExtra("uid", Integer.parseInt(holder.data.uid))
                    .putExtra("avatar", holder.data.avatar)
                    .putExtra("nickname", holder.data.nickname), 1);
        } else {
            // The covers are stored on the RoomController singleton before startVoiceRoom is
            // called with the room id.
            RoomController.getInstance().setRoom_cover(holder.data.room_cover);
            RoomController.getInstance().setRoom_enter_cover(holder.data.room_enter_cover);
            RoomController.getInstance().startVoiceRoom(getContext(), holder.data.in_room);
        }
    };

    private View.OnClickListener recommendOnClickListener = view -> {
        LiveList2Model.LiveList2Bean liveList2Bean = (LiveList2Model.LiveList2Bean) view.getTag();
        RoomController.getInstance().setRoom_cover(liveList2Bean.room_cover);
        RoomController.getInstance().setRoom_enter_cover(liveList2Bean.room_enter_cover);
        // Recommendation tags hold the LiveList2Bean itself; its numeric id is passed as a string,
        // and the context is resolved to its Activity through scanForActivity.
        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(liveList2Bean.id));
    };

    @Override
    protected void innerLazyLoad() {
        // Both lists are cleared and paging restarts at page 1, with the spinner shown while the
        // combined request runs.
        globalData.clear();
        recommends.clear();
        pageIndex = 1;
        refreshLayout.setRefreshing(true);
        initDatFromServer();
    }

    private void initDatFromServer() {
        // One call asks for favourite count, favourite list and recommended rooms; every caller
        // sets pageIndex to 1 beforehand.
        String url = ApiUtils.getApiUserInfo("fav_count|fav_list|live_list2&type=&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stays STATUS_NONE when showErrorCode reports a server error, since none of the
                // branches below run.
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NONE;
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    IndexFavListModel indexFavListModel = JSONUtil.fromJSON(response, IndexFavListModel.class);
                    // A full reload replaces rather than appends, so both lists are emptied before
                    // refilling.
                    globalData.clear();
                    recommends.clear();

                    if (indexFavListModel.fav_list != null) {
                        for (IndexFavListModel.FavListBean favListBean : indexFavListModel.fav_list) {
                            if (!globalData.contains(favListBean)) {
                                globalData.add(favListBean);
                            }
                        }

                        // A page shorter than 10 entries counts as the last one; example: 7
                        // favourites gives STATUS_NO_MORE_DATA, exactly 10 gives STATUS_NORMAL so
                        // scrolling asks for page 2.
                        if (indexFavListModel.fav_list.size() < 10) {
                            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        } else {
                            status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                        }
                    }

                    if (globalData.size() <= SHOW_RECOMMEND_MIN_COUNT) {
                        // 关注数量不超过6个的话，还需要加载推荐房间
                        if (indexFavListModel.live_list2 != null && indexFavListModel.live_list2.size() != 0) {
                            for (LiveList2Model.LiveList2Bean liveList2Bean : indexFavListModel.live_list2) {
                                if (!recommends.contains(liveList2Bean)) {
                                    recommends.add(liveList2Bean);
                                }
                            }

                            // Once recommendations are shown, their page size overrides the
                            // favourites status set above, because further scrolling pages
                            // recommendations instead.
                            if (indexFavListModel.live_list2.size() < 10) {
                                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                            } else {
                                status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                            }
                        } else {
                            // No recommendations: with zero favourites the status is STATUS_NONE,
                            // while existing favourites end the list with STATUS_NO_MORE_DATA.
                            if (indexFavListModel.fav_count == 0) {
                                status = LoadMoreRecyclerView.Status.STATUS_NONE;
                            } else {
                                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                            }
                        }

                        // With few favourites the adapter receives both lists; with more than six
                        // only the favourites are passed and recommends stays empty.
                        adapter.refreshData(globalData, recommends);
                    } else {
                        adapter.refreshFavData(true, globalData);
                    }
                }
                // Status, spinner and loading state are reset on every response, including
                // error-code responses, so loading can be triggered again.
                LogUtil.log("status --> " + status);
                recyclerView.setStatus(status);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, error -> {
            // On a network error the lists and status are left as they were; only the spinner and
            // loading state are cleared.
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // 5000 ms initial timeout, up to 3 retries, backoff multiplier 1.0; the two other requests
        // use the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 获取关注列表
     */
    private void getFavData() {
        // Requests one favourites page for pageIndex, which the load-more listener has already
        // advanced.
        String url = ApiUtils.getApiUserInfo("fav_count|fav_list&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                IndexFavListModel indexFavListModel = JSONUtil.fromJSON(response, IndexFavListModel.class);
                // Collects only favourites not yet in globalData, so the adapter is handed just
                // the new rows.
                List<IndexFavListModel.FavListBean> data = new ArrayList<>();
                LoadMoreRecyclerView.Status status;

                if (indexFavListModel.fav_list != null) {
                    for (IndexFavListModel.FavListBean favListBean : indexFavListModel.fav_list) {
                        if (!globalData.contains(favListBean)) {
                            globalData.add(favListBean);
                            data.add(favListBean);
                        }
                    }

                    if (indexFavListModel.fav_list.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                } else {
                    // A missing favourites list is treated as the end of paging.
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }

                // A true first argument, passed only for page 1, tells the adapter to replace its
                // favourites rather than append.
                adapter.refreshFavData(pageIndex == 1, data);
                recyclerView.setStatus(status);
            } else {
                // On an error-code response the page is rolled back so the next scroll retries it;
                // example: a failed request for page 3 leaves pageIndex at 2, and the next scroll
                // asks for page 3 again. It never drops below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, error -> {
            if (pageIndex > 1) {
                pageIndex--;
            }

            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 获取推荐房间列表
     */
    private void getRecommends() {
        // Requests one page of recommended rooms for pageIndex, without favourites.
        String url = ApiUtils.getApiUserInfo("live_list2&type=&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                LiveList2Model liveList2Model = JSONUtil.fromJSON(response, LiveList2Model.class);
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                List<LiveList2Model.LiveList2Bean> data = new ArrayList<>();

                if (liveList2Model.live_list2 != null && liveList2Model.live_list2.size() != 0) {
                    // When nothing has been loaded yet the whole page is taken as is; later pages
                    // are filtered with contains so rooms already shown are skipped.
                    if (recommends.isEmpty()) {
                        recommends.addAll(liveList2Model.live_list2);
                        data.addAll(liveList2Model.live_list2);
                    } else {
                        for (LiveList2Model.LiveList2Bean liveList2Bean : liveList2Model.live_list2) {
                            if (!recommends.contains(liveList2Bean)) {
                                recommends.add(liveList2Bean);
                                data.add(liveList2Bean);
                            }
                        }
                    }

                    // The same rule as for favourites: fewer than 10 rooms means this was the last
                    // page.
                    if (liveList2Model.live_list2.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                } else {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                recyclerView.setStatus(status);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();

                // The adapter replaces its recommendations for page 1 and appends only the new
                // rooms for later pages.
                adapter.refreshRecommendData(pageIndex == 1, data);
            } else {
                // Same rollback as for favourites, so a failed page is requested again on the next
                // scroll.
                if (pageIndex > 1) {
                    pageIndex--;
                }

                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, error -> {
            // A network error rolls the page back in the same way, keeping pageIndex at 1 or more.
            if (pageIndex > 1) {
                pageIndex--;
            }

            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
