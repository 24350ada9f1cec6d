/*
 * Shows a home feed in a two-column grid: full-width section rows (banner, recommend, new, hot,
 * hot_voice), then room cells taken from a final "item" section that loads page by page from the
 * index_list endpoint. onCreateView builds the view once. Lazy load, pull-to-refresh and load-more
 * all call getDataFromServer. Its Volley response is parsed on one worker thread in parseData and
 * merged into the shared datas model on the main thread, before notifyDataSetChanged. The Adapter
 * reads datas directly and relies on the last entry of index_list always being the item section. A
 * room tap passes cover images to RoomController and starts the voice room; the refresh button
 * reloads only the "new" section.
 */
package com.pelvonor.chat.modules.index;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IndexLiveListFragment2 extends BaseFragment {
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    /**
     * Holds exactly one worker thread, and parseData queues each response on it, so two responses
     * are never parsed at the same time.
     */
    private ExecutorService parseDataThreadPool = Executors.newFixedThreadPool(1);
    /**
     * Sections shown by the adapter; initData guarantees at least one entry, and every later merge
     * keeps the "item" section, whose rooms fill the grid cells, as the last entry.
     */
    private IndexListModel datas;
    /**
     * 1-based page of the item section last requested; load-more raises it, a refresh resets it to
     * 1, and a failed page above 1 rolls it back by one.
     */
    private int pageIndex;
    /**
     * One listener shared by the section rows and the room cells; it tells them apart by view id.
     */
    private View.OnClickListener onClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated and wired only once; a later onCreateView on the same fragment
        // instance returns the cached view with its loaded data intact.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_live_list2, container, false);

            // Order matters: the adapter created in initView reads onClickListener and datas, so
            // both must exist before it is built.
            initListener();
            initData();
            initView();
        }
        return contentView;
    }

    @Override
    protected void innerLazyLoad() {
        // The first load shows the spinner and resets paging to page 1 before requesting the whole
        // feed.
        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        getDataFromServer(null);
    }

    private void initListener() {
        // Views with the refresh id reload the new section; any other clicked view must carry a
        // RoomInfoBean as its tag.
        onClickListener = v -> {
            if (v.getId() == R.id.refresh) {
                refreshNew();
            } else {
                IndexListModel.RoomInfoBean roomInfoBean = (IndexListModel.RoomInfoBean) v.getTag();
                // Both covers are handed to RoomController before the room is started with the
                // room id.
                RoomController.getInstance().setRoom_cover(roomInfoBean.room_cover);
                RoomController.getInstance().setRoom_enter_cover(roomInfoBean.room_enter_cover);
                RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), String.valueOf(roomInfoBean.id));
            }
        };
    }

    private void initData() {
        // Seeds the model with an empty "item" section, so getItemCount and every size - 1 index
        // work before the first response; the list then has 0 rows.
        datas = new IndexListModel();
        datas.index_list = new ArrayList<>();
        IndexListModel.TypeInfoBean typeInfoBean = new IndexListModel.TypeInfoBean();
        typeInfoBean.type = "item";
        typeInfoBean.label = "";
        typeInfoBean.content = new ArrayList<>();
        datas.index_list.add(typeInfoBean);
        pageIndex = 1;
    }

    private void initView() {
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, Color.CYAN, Color.BLUE);
        // Pull-to-refresh reloads page 1 of the whole feed, not only the rooms.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            getDataFromServer(null);
        });
        AppBarLayout appBarLayout = contentView.findViewById(R.id.appBarLayout);
        // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0); any
        // collapse gives a negative offset and disables it, so the swipe doesn't fight the scroll.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (AppBarLayout layout, int i) -> {
            refreshLayout.setEnabled(i >= 0);
        });
        View searchView = contentView.findViewById(R.id.search);
        // The tapped search view is the shared element of the transition, under the name
        // "HomeSearchTName".
        searchView.setOnClickListener(v -> Objects.requireNonNull(getActivity()).startActivity(new Intent(getActivity(), SearchActivity.class),
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, "HomeSearchTName").toBundle()));
        recyclerView = contentView.findViewById(R.id.recyclerView);
        IndexLiveListRecycledViewPoolPreloadHelper.getInstance().association(recyclerView);
        recyclerView.setAdapter(new Adapter());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // Room cells take one of the two columns; every section row spans both.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return Objects.requireNonNull(recyclerView.getAdapter()).getItemViewType(position) == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_ITEM.ordinal() ? 1 : 2;
            }
        });
        gridLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = ScreenUtil.dip2px(4F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Turns the adapter position into an index among the rooms: with sections [banner,
                // hot, item] the size is 3, so position 2 gives room 0 and position 3 gives room
                // 1; section rows come out negative and get no offsets.
                int position = parent.getChildAdapterPosition(view) - datas.index_list.size() + 1;
                if (position >= 0) {
                    outRect.set(spacing, spacing, spacing, spacing);
                    // Every section row spans both columns, so even room indexes always sit in the
                    // left column; the outer edge gets double spacing, 8dp against 4dp elsewhere.
                    if (position % 2 == 0) {
                        outRect.left = spacing * 2;
                    } else {
                        outRect.right = spacing * 2;
                    }
                }
            }
        });
        recyclerView.setPreloadOffset(9);
        recyclerView.setOnLoaMoreListener(() -> {
            // The page number only advances once the item section holds rooms.
            // Otherwise the current page is requested again.
            if (datas.index_list.get(datas.index_list.size() - 1).content.size() > 0) {
                pageIndex++;
            }
            getDataFromServer(null);
        });
    }

    /**
     * With a type it asks for that one section; without one, page 1 asks for the whole feed and
     * later pages add type=item to get rooms only. Example: pageIndex 3 gives
     * "index_list&page=3&type=item".
     */
    private void getDataFromServer(String type) {
        String uri;
        if (type != null) {
            uri = "index_list&type=" + type;
        } else {
            uri = "index_list&page=" + pageIndex;
            if (pageIndex > 1) {
                uri += "&type=item";
            }
        }
        String url = ApiUtils.getApiUserInfo(uri);
        // Captures the page this request was made for, so a response that arrives after the page
        // has changed can be dropped.
        int requestPage = pageIndex;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url
                , null
                , response -> {
            // A paged response is ignored if pageIndex moved since the request, for example when a
            // pull-to-refresh reset it to 1 while page 3 was loading; section requests skip this
            // check.
            if (type == null && requestPage != pageIndex) {
                return;
            }
            // Parses only when showErrorCode returns false; otherwise the load ends here and datas
            // is left untouched.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                parseData(type, response);
            } else {
                // Undoing the load-more increment makes the next load-more ask for the same page
                // again: a failed page 3 sets pageIndex to 2, and the next load-more raises it
                // back to 3.
                if (type == null && pageIndex > 1) {
                    pageIndex -= 1;
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }
                , error -> {
            if (type == null && requestPage != pageIndex) {
                return;
            }
            if (type == null && pageIndex > 1) {
                pageIndex -= 1;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // 5000 ms timeout and up to 3 retries; with a backoff multiplier of 1, Volley adds the
        // current timeout again on each retry, so the waits run 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void parseData(String type, JSONObject response) {
        // Parsing runs on a single worker thread, and each parsed result is applied to the list
        // on the main thread, one at a time in the order the responses arrive.
        parseDataThreadPool.execute(() -> {
            // JSON mapping runs off the main thread; only the merge below touches the views.
            IndexListModel indexListModel = JSONUtil.fromJSON(response, IndexListModel.class);
            // Every change to datas happens inside this main-thread runnable, so the adapter never
            // reads a half-merged list.
            recyclerView.post(() -> {
            // A "new" response refreshes only that one section and leaves pageIndex and the
            // load-more status alone.
            if ("new".equals(type)) {
                // An empty or absent section list changes nothing here, but the spinner is still
                // stopped below.
                if (indexListModel.index_list == null || indexListModel.index_list.size() == 0) {
                } else {
                    IndexListModel.TypeInfoBean typeInfoBean = indexListModel.index_list.get(0);
                    IndexListModel.TypeInfoBean newBean = null;
                    // Looks for an existing "new" section so it can be updated in place, not
                    // duplicated.
                    for (IndexListModel.TypeInfoBean bean : datas.index_list) {
                        if ("new".equals(bean.type)) {
                            newBean = bean;
                            break;
                        }
                    }
                    if (newBean != null) {
                        newBean.content.clear();
                        // If the incoming content is null, addAll throws and the exception is
                        // swallowed, leaving the section empty under the new label.
                        try {
                            newBean.content.addAll(typeInfoBean.content);
                        } catch (Exception ignore) {
                        }
                        newBean.label = typeInfoBean.label;
                    } else {
                        // Inserted just before the item section, so that section stays last.
                        datas.index_list.add(datas.index_list.size() - 1, typeInfoBean);
                    }
                }
            } else {
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                // Page 1 rebuilds every section from the response but keeps the same item section
                // object and puts it back at the end, after the server's other sections.
                if (pageIndex == 1) {
                    IndexListModel.TypeInfoBean typeInfoBean = datas.index_list.remove(datas.index_list.size() - 1);
                    datas.index_list.clear();
                    if (indexListModel.index_list != null) {
                        for (IndexListModel.TypeInfoBean bean : indexListModel.index_list) {
                            // A server section typed item, in any letter case, supplies the rooms;
                            // every other section is kept in server order.
                            if ("item".equalsIgnoreCase(bean.type)) {
                                typeInfoBean.content.clear();
                                try {
                                    typeInfoBean.content.addAll(bean.content);
                                } catch (Exception ignore) {
                                }
                            } else {
                                datas.index_list.add(bean);
                            }
                        }
                    }
                    datas.index_list.add(typeInfoBean);
                    // Fewer than 10 rooms on page 1 is treated as the whole list, so load-more
                    // stops.
                    if (typeInfoBean.content.size() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                } else {//请求下一页
                    if (indexListModel.index_list == null || indexListModel.index_list.size() == 0) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        // Only the first returned section is read, whatever its type.
                        IndexListModel.TypeInfoBean typeInfoBean = indexListModel.index_list.get(0);
                        if (typeInfoBean.content == null || typeInfoBean.content.size() == 0) {
                            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        } else {
                            // Rooms are appended to the local item section, which is always the
                            // last entry.
                            typeInfoBean = datas.index_list.get(datas.index_list.size() - 1);
                            for (IndexListModel.RoomInfoBean roomInfoBean : indexListModel.index_list.get(0).content) {
                                // Duplicates are skipped through RoomInfoBean.equals, so a room
                                // already shown from an earlier page is not added twice, even when
                                // the server repeats it.
                                if (!typeInfoBean.content.contains(roomInfoBean)) {
                                    typeInfoBean.content.add(roomInfoBean);
                                }
                            }
                        }
                    }
                }
                LoadMoreRecyclerView.Status finalStatus = status;
                // The status is applied through post, before the list is redrawn.
                recyclerView.post(() -> recyclerView.setStatus(finalStatus));
            }
            // Runs for both branches, including an empty "new" response, so the spinner and the
            // load-more indicator always reset after a parsed response.
            recyclerView.post(() -> {
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
                Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
            });
            });
        });
    }

    private void refreshNew() {
        getDataFromServer("new");
    }

    /**
     * Maps datas to rows: positions 0 to size - 2 are section rows, and the rest are room cells
     * from the last section.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        {
            // The inflater comes from the fragment's context when the adapter is created in
            // initView.
            inflater = LayoutInflater.from(getContext());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal()) {
                return new IndexLiveListRecycledViewPoolPreloadHelper.BannerViewHolder(inflater.inflate(R.layout.index_live_list_item_type_banner, parent, false));
            } else if (viewType == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_RECOMMEND.ordinal()) {
                return new IndexLiveListRecycledViewPoolPreloadHelper.RecommendViewHolder(inflater.inflate(R.layout.index_live_list_item_type_recycler, parent, false));
            } else if (viewType == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_NEW.ordinal()) {
                return new IndexLiveListRecycledViewPoolPreloadHelper.NewViewHolder(inflater.inflate(R.layout.index_live_list_item_type_recycler, parent, false));
            } else if (viewType == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_HOT.ordinal()) {
                return new IndexLiveListRecycledViewPoolPreloadHelper.HotViewHolder(inflater.inflate(R.layout.index_live_list_item_type_recycler, parent, false));
            } else if (viewType == IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_HOT_VOICE.ordinal()) {
                return new IndexLiveListRecycledViewPoolPreloadHelper.HotVoiceViewHolder(inflater.inflate(R.layout.index_live_list_item_type_recycler, parent, false));
            } else {
                return new IndexLiveListRecycledViewPoolPreloadHelper.ItemViewHolder(inflater.inflate(R.layout.index_live_list_item_type_default, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.BannerViewHolder) {
                IndexLiveListRecycledViewPoolPreloadHelper.BannerViewHolder viewHolder = (IndexLiveListRecycledViewPoolPreloadHelper.BannerViewHolder) holder;
                // The banner binds only the section's rooms; its label is not shown.
                viewHolder.bindViewHolder(datas.index_list.get(position).content, getContext());
            } else if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.RecommendViewHolder) {
                IndexListModel.TypeInfoBean typeInfoBean = datas.index_list.get(position);
                IndexLiveListRecycledViewPoolPreloadHelper.RecommendViewHolder viewHolder = (IndexLiveListRecycledViewPoolPreloadHelper.RecommendViewHolder) holder;
                viewHolder.titleView.setText(typeInfoBean.label);
                viewHolder.bindViewHolder(typeInfoBean.content, getContext(), onClickListener);
            } else if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.NewViewHolder) {
                IndexListModel.TypeInfoBean typeInfoBean = datas.index_list.get(position);
                IndexLiveListRecycledViewPoolPreloadHelper.NewViewHolder viewHolder = (IndexLiveListRecycledViewPoolPreloadHelper.NewViewHolder) holder;
                viewHolder.titleView.setText(typeInfoBean.label);
                viewHolder.bindViewHolder(typeInfoBean.content, getContext(), onClickListener);
            } else if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.HotViewHolder) {
                IndexListModel.TypeInfoBean typeInfoBean = datas.index_list.get(position);
                IndexLiveListRecycledViewPoolPreloadHelper.HotViewHolder viewHolder = (IndexLiveListRecycledViewPoolPreloadHelper.HotViewHolder) holder;
                viewHolder.titleView.setText(typeInfoBean.label);
                viewHolder.bindViewHolder(typeInfoBean.content, getContext(), onClickListener);
            } else if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.HotVoiceViewHolder) {
                IndexListModel.TypeInfoBean typeInfoBean = datas.index_list.get(position);
                IndexLiveListRecycledViewPoolPreloadHelper.HotVoiceViewHolder viewHolder = (IndexLiveListRecycledViewPoolPreloadHelper.HotVoiceViewHolder) holder;
                viewHolder.titleView.setText(typeInfoBean.label);
                viewHolder.bindViewHolder(typeInfoBean.content, getContext(), onClickListener);
            } else if (holder instanceof IndexLiveListRecycledViewPoolPreloadHelper.ItemViewHolder) {
                // Subtracts the section-row count from the position: with 3 sections, position 5
                // reads room 3 of the item section.
                IndexListModel.RoomInfoBean roomInfoBean = datas.index_list.get(datas.index_list.size() - 1).content.get(position - datas.index_list.size() + 1);
                IndexLiveListRecycledViewPoolPreloadHelper.ItemViewHolder viewHolder = (IndexLiveListRecycledViewPoolPreloadHelper.ItemViewHolder) holder;
                viewHolder.bindViewHolder(roomInfoBean, onClickListener);
            }
        }

        @Override
        public int getItemCount() {
            // one row per section, plus every room of the last ("item") section
            return datas.index_list.size() - 1 + datas.index_list.get(datas.index_list.size() - 1).content.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only positions before the last section are section rows; a type string not listed
            // here falls through to the item view type.
            if (position < datas.index_list.size() - 1) {
                String type = datas.index_list.get(position).type;
                switch (type) {
                    case "banner":
                        return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal();
                    case "recommend":
                        return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_RECOMMEND.ordinal();
                    case "new":
                        return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_NEW.ordinal();
                    case "hot":
                        return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_HOT.ordinal();
                    case "hot_voice":
                        return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_HOT_VOICE.ordinal();
                }
            }
            return IndexLiveListRecycledViewPoolPreloadHelper.ViewType.TYPE_ITEM.ordinal();
        }
    }

    /**
     * Mirrors the index_list JSON that JSONUtil.fromJSON fills: a list of sections, each with a
     * type, a label and its rooms.
     */
    public static class IndexListModel {
        public List<TypeInfoBean> index_list;

        public static class TypeInfoBean {
            public String type;
            public String label;
            public List<RoomInfoBean> content;
        }

        public static class RoomInfoBean {
            public String id;
            public String uid;
            public String nickname;
            public String online_count;
            public String avatar;
            public String content;
            public String room_notice;
            public String code;
            public List<String> voice_tags;
            public List<String> live_tags;
            public String room_cover; //直播房间封面
            public String room_enter_cover;
            public Ad_list.AdListBean.CustomBean custom;
            public int is_pk; // 是否参与PK

            @Override
            public boolean equals(Object obj) {
                // Two rooms match by id when this room has a code, otherwise by uid; the other
                // room's code is never checked. The page merge relies on this through contains.
                if (obj instanceof RoomInfoBean) {
                    if (code != null) {
                        return id.equals(((RoomInfoBean) obj).id);
                    }
                    return uid.equals(((RoomInfoBean) obj).uid);
                }
                return false;
            }
        }
    }
}
