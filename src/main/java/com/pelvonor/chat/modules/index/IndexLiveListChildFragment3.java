/*
 * Shows a two-column grid of live rooms that loads page by page, with pull-to-refresh, load-more
 * and back-to-top. On the tab whose type is empty it also shows a banner, a jump entry, a
 * speed-dating header that polls the server, and a muted preview of one visible room's stream
 * while on Wi-Fi. refresh() resets the page to 1 and calls getData() (one combined request for the
 * empty-type tab) or getDataFromServer(). Both send the response to parseData(), which parses on a
 * single worker thread, drops duplicates into datas and posts the grid update to the main thread.
 * Then MyHandler picks a preview position, delays, and plays it by moving the single shared
 * PLVideoTextureView into that row's container.
 */
package com.pelvonor.chat.modules.index;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.IndexDating;
import com.pelvonor.chat.model.IndexJumpConfig;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.event.IndexSkipEvent;
import com.pelvonor.chat.modules.index.adpater.IndexLiveListItemAdapter;
import com.pelvonor.chat.modules.index.model.IndexLiveListItem;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class IndexLiveListChildFragment3 extends BaseFragment {
    private static final int VIDEO_PLAY_DURATION = 8000;
    /**
     * One thread, so parse tasks run one after another in the order they were submitted. Pages are
     * therefore appended in request order. onDestroy shuts it down.
     */
    private ExecutorService parseDataThreadPool = Executors.newFixedThreadPool(1);
    private Context context;
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private ProgressBar mProgressBar;

    /**
     * Page number, starting at 1. refresh() sets it to 1, load-more raises it only when datas
     * holds more than one entry, and a failed page fetch in getDataFromServer lowers it again.
     */
    private int pageIndex;
    /**
     * Every live bean shown so far, used by parseData for duplicate checks through contains(), so
     * it depends on the bean's equals. Written only on the parse thread and cleared on page 1.
     */
    private List<LiveList2Model.LiveList2Bean> datas = new ArrayList<>();
    /**
     * Name of the first tab from the arguments. The empty string marks the tab that gets the
     * banner, jump entry, dating header and video previews.
     */
    private String type = "";
    private boolean mIsInitFirst = false;

    private IndexLiveListItemAdapter mAdapter;
    /**
     * Set to 0 in onAttach when the tab name is empty, otherwise stays -1.
     */
    private int bannerIndex = -1;//头部banner索引
    private int speedDatingItemIndex = 0;
    private List<Ad_list.AdListBean> adListBeans = new ArrayList<>();
    private String room_enter_cover;
    private String speed_dating_title;
    private String speed_dating_desc;
    private static final int WHAT_INDEX_DATING = 101;
    private static final int WHAT_PLAY_VIDEO = 102;
    private static final int WHAT_GET_POSITION = 104;
    private static final int VIDEO_START_PLAY_DELAY = 500;
    private GridLayoutManager layoutManager;

    private List<Integer> mPlayVideoPosition = new ArrayList<>();
    /**
     * Adapter position chosen by getPlayVideoPosition for the preview, or -1 when no live item is
     * visible.
     */
    private int mCurrentPlayingPosition = -1;//当前播放位置
    /**
     * Position the video view was last started at. playVideo skips a repeat of this position.
     * removeVideoView and a page-1 parse reset it to -1 so the same position can start again.
     */
    private int mLastPlayingPosition = -1;//上一个播放位置
    public IndexJumpConfig mIndexJumpConfig;
    /**
     * Set once any response carries an index_jump object and never cleared here. It gates
     * showDating() and so the dating header polling.
     */
    private boolean isShowRecommendJump = false;

    private String[] permissionMustNeedManifest = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Runs onClick at once when permissionCheck returns true, and hands it a callback that calls
     * onClick again otherwise. The cast assumes the host activity is a BaseActivity.
     */
    private View.OnClickListener onClickListener = view -> {
        if (((BaseActivity) getContext()).permissionCheck(permissionMustNeedManifest, 8, () -> onClick(view))) {
            onClick(view);
        }
    };

    /**
     * Created with this fragment, so messages are handled on the thread that built the fragment,
     * even when parseData sends them from the worker thread.
     */
    private Handler mHandler = new MyHandler(IndexLiveListChildFragment3.this);

    /**
     * The clicked view's tag must be the LiveList2Bean the adapter set. The room covers go to
     * RoomController before the room starts, together with an extras bundle holding chosen and,
     * when parseable, liveCount.
     */
    private void onClick(View v) {
        LiveList2Model.LiveList2Bean bean = (LiveList2Model.LiveList2Bean) v.getTag();
        RoomController.getInstance().setRoom_cover(bean.room_cover);
        RoomController.getInstance().setRoom_enter_cover(bean.room_enter_cover);

        // A chosen value of 0 is sent as 3. Any other value is passed through unchanged.
        if (bean.chosen == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("chosen", 3);
            try {
                // A null or non-numeric live_count throws here and is swallowed, so the bundle
                // simply has no liveCount key.
                bundle.putInt("liveCount", Integer.parseInt(bean.live_count));
            } catch (Exception e) {
            }
            RoomController.getInstance().setExtraInfo(context, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("chosen", bean.chosen);
            try {
                bundle.putInt("liveCount", Integer.parseInt(bean.live_count));
            } catch (Exception e) {
            }
            RoomController.getInstance().setExtraInfo(context, bundle);
        }

        RoomController.getInstance().startVoiceRoom(context, String.valueOf(bean.id));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Unchecked cast of the serialized tab list. Only the first tab's name is used, and an
            // absent or empty list leaves type as "".
            List<MenuConfigModel.Children> tabs = (List<MenuConfigModel.Children>) arguments.getSerializable("tabs");
            if (tabs != null && tabs.size() != 0) {
                type = tabs.get(0).getName();
                if (TextUtils.isEmpty(type)) {
                    bannerIndex = 0;
                }
            }
            // When true, initView calls lazyLoad() right away instead of waiting to become
            // visible.
            mIsInitFirst = arguments.getBoolean("init_in_first", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getContext();
        // The inflated view is kept across view recreation. Inflation and initView run only the
        // first time, so listeners, adapter and video view are set up once.
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.fragment_index_live_list_child, container, false);
            initView();
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdown, parseData returns early for new responses. Tasks already queued still
        // run.
        parseDataThreadPool.shutdown();
    }

    private void initView() {
        mProgressBar = contentView.findViewById(R.id.progressbar);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        refreshLayout.setOnRefreshListener(() -> refresh());
        recyclerView = (LoadMoreRecyclerView) contentView.findViewById(R.id.recyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The scroll listener only drives video previews, which exist only on the empty-type tab.
        if ("".equalsIgnoreCase(type)) {
            addOnScrollListener();
        }

        IndexLiveList3RecycledViewPoolPreloadHelper.getInstance().association(recyclerView);


        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Banner rows span both columns and every other row takes one. requireNonNull
                // throws if no adapter is set, which is why the adapter is attached further down
                // before any layout pass.
                return Objects.requireNonNull(recyclerView.getAdapter()).getItemViewType(position) == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_BANNER.ordinal() ? 2 : 1;
            }
        });

        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        // When a recycled item holder's tag matches the playing position, the preview is hidden.
        // The tag must then be an integer string, or parseInt throws.
        recyclerView.setRecyclerListener(holder -> {
            if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) {
                IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder holder1 = (IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) holder;
                if (holder1.itemView.getTag() == null || Integer.parseInt(holder1.itemView.getTag().toString()) != mCurrentPlayingPosition)
                    return;
                if (mVideoView != null)
                    mVideoView.setVisibility(View.GONE);
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 2 dp on every side of each cell, so neighbours end up 4 dp apart and the outer edges
            // 2 dp.
            int padding = ScreenUtil.dip2px(2.0f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(padding, padding, padding, padding);
            }
        });
        recyclerView.setPreloadOffset(9);
        recyclerView.setOnLoaMoreListener(() -> {
            // With zero or one loaded bean, the page number is not raised, so the same page is
            // requested again.
            if (datas.size() > 1) {
                pageIndex++;
            }
            getDataFromServer();
        });
        mAdapter = new IndexLiveListItemAdapter(getContext());
        mAdapter.setListener(speedDatingListener, onClickListener);
        recyclerView.setAdapter(mAdapter);
        BackTopView backTopView = (BackTopView) contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        // Scrolling back to the top also reloads from page 1 with the refresh spinner shown.
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            refresh();
        });
        initVideoView();

        // For a tab marked init_in_first, the first load starts as soon as the views exist.
        if (mIsInitFirst) {
            lazyLoad();
        }
    }


    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    protected void innerLazyLoad() {
        // Before the view exists, this only records isLazyLoaded; otherwise it loads page 1.
        if (contentView != null) {
            refresh();
        } else {
            isLazyLoaded = true;
        }
    }

    private void refresh() {
        // Resets paging and the footer status before fetching. The empty-type tab uses the
        // combined request so banner and jump data come with page 1.
        pageIndex = 1;
        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        if ("".equals(type)) {
            getData();
        } else
            getDataFromServer();

    }


    private void getData() {
        // One call asks for live_list2, index_jump and the live_banner ad list together. type and
        // page are appended as query parameters.
        String url = ApiUtils.getApiUserInfo("live_list2|index_jump|ad_list&code=live_banner&type=" + type + "&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                try {
                    Ad_list ad_list = JSONUtil.fromJSON(response, Ad_list.class);
                    List<IndexLiveListItem> list = new ArrayList<>();
                    // A banner row is added only for a non-empty ad list. A missing list throws
                    // and lands in the catch below.
                    if (ad_list.getAd_list().size() > 0) {
                        IndexLiveListItem indexLiveListItem = IndexLiveListItem.newBannerItem(ad_list.getAd_list());
                        list.add(indexLiveListItem);
                    }
                    // When index_jump parses to an object, a jump row follows the banner and the
                    // dating header becomes allowed.
                    mIndexJumpConfig = JSON.parseObject(response.optString("index_jump"), IndexJumpConfig.class);
                    if (mIndexJumpConfig != null) {
                        IndexLiveListItem indexLiveListItem = IndexLiveListItem.newIndexJumpConfigItem(mIndexJumpConfig);
                        list.add(indexLiveListItem);
                        isShowRecommendJump = true;
                    }
                    // The dating header is fetched only with the first page, not on load-more.
                    if (pageIndex == 1) {
                        if (showDating()){
                            initHeadData();
                        }
                    }
                    // The banner and jump rows already in list go first, and parseData appends the
                    // live rooms after them.
                    parseData(response, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                }
            }
        }, error -> {
            mProgressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            MySingleton.showVolleyError(getContext(), error);
        });
        // 5000 ms initial timeout and up to 3 retries, so one request can make at most 4 attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void getDataFromServer() {
        // Captured so a reply for an outdated page is dropped. For example, if refresh resets to
        // page 1 while page 3 is in flight, the page-3 reply is ignored.
        final int requestPage = pageIndex;
        String url = ApiUtils.getApiUserInfo("live_list2&type=" + type + "&page=" + requestPage);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (requestPage != pageIndex)
                return;
            if (!MySingleton.showErrorCode(getContext(), response)) {
                parseData(response, new ArrayList<>());
            } else {
                // Steps back so the next load-more asks for the failed page again. Page 1 is never
                // lowered.
                if (pageIndex > 1)
                    pageIndex--;
                mProgressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }
        }, error -> {
            if (requestPage != pageIndex)
                return;
            if (pageIndex > 1)
                pageIndex--;
            mProgressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            MySingleton.showVolleyError(getContext(), error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    private void parseData(JSONObject response, List<IndexLiveListItem> list) {
        if (parseDataThreadPool.isShutdown())
            return;
        // Read on the calling thread before the task is queued. It decides whether datas is
        // cleared and is passed to the adapter as the page-1 flag.
        final int page = pageIndex;
        parseDataThreadPool.execute(() -> {
            LiveList2Model liveList2Model = JSONUtil.fromJSON(response, LiveList2Model.class);
            if (page == 1) {
                // Page 1 replaces everything, so the duplicate check starts from an empty list.
                datas.clear();
            }
            LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
            // A missing or empty list marks the end of data and adds no rows.
            if (liveList2Model.live_list2 == null || liveList2Model.live_list2.size() == 0) {
                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
            } else {
                // The first batch is added whole without checks. Later batches add only beans not
                // already in datas, so repeats across pages are dropped.
                if (datas.isEmpty()) {
                    datas.addAll(liveList2Model.live_list2);
                    for (LiveList2Model.LiveList2Bean datum : liveList2Model.live_list2) {
                        list.add(IndexLiveListItem.newLiveItem(datum));
                    }
                } else {
                    for (LiveList2Model.LiveList2Bean bean : liveList2Model.live_list2) {
                        if (!datas.contains(bean)) {
                            datas.add(bean);
                            list.add(IndexLiveListItem.newLiveItem(bean));
                        }
                    }
                }

                // A first page holding fewer than 20 rooms ends paging. For example, 12 rooms
                // gives NO_MORE_DATA, while 20 rooms keeps NORMAL so load-more can fire.
                if (page == 1 && datas.size() < 20)
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
            }

            // Read before the posted update applies this batch. On the very first load the adapter
            // is still empty here, so the status becomes NONE even when rows arrived.
            if (mAdapter.getItemCount() == 0)
                status = LoadMoreRecyclerView.Status.STATUS_NONE;
            LoadMoreRecyclerView.Status finalStatus = status;
            // All view changes are posted to the main thread, because this code runs on the parse
            // thread.
            recyclerView.post(() -> {
                mProgressBar.setVisibility(View.GONE);
                recyclerView.setStatus(finalStatus);
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
                mAdapter.refresh(page == 1, list);
            });
            if (page == 1) {
                // The rows were replaced, so forgetting the last position lets playVideo start
                // again even at the same index.
                mLastPlayingPosition = -1;
            }
            mHandler.removeMessages(WHAT_GET_POSITION);
            // Replaces any pending position pick with one 120 ms from now.
            mHandler.sendEmptyMessageDelayed(WHAT_GET_POSITION, 120);
        });
    }


    //获取视频播放位置,只在Wifi环境下
    private void getPlayVideoPosition() {
        // Previews run only on the empty-type tab, not while the room is floating, not with an
        // empty adapter, and only on Wi-Fi. Leaving Wi-Fi removes any running preview.
        if (!"".equals(type))
            return;
        if (isFloating())
            return;
        if (mAdapter.getItemCount() == 0)
            return;
        if (!NetworkUtil.isWifi(getContext())) {
            removeVideoView();
            return;
        }

        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int firstCompletePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int lastCompletePostion = layoutManager.findLastCompletelyVisibleItemPosition();
        List<Integer> centerPositionList = new ArrayList<>();
        int centerPosition = -1;
        // Collects the visible live-item positions. centerPosition becomes the first live item
        // that is fully visible but is not the last fully visible position.
        for (int i = firstPosition; i <= lastPosition; i++) {
            try {
                if (mAdapter.getItemType(i) == IndexLiveList3RecycledViewPoolPreloadHelper.ViewType.TYPE_ITEM.ordinal()) {
                    centerPositionList.add(i);
                    if (i >= firstCompletePosition && i < lastCompletePostion && centerPosition == -1)
                        centerPosition = i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With more than one candidate, it randomly picks centerPosition or the next one. For
        // example, visible 2..7 with 3..6 fully visible gives centerPosition 3, then 3 or 4.
        if (centerPosition != -1)
            mCurrentPlayingPosition = centerPositionList.size() <= 1 ? centerPosition : centerPosition + new Random().nextInt(2);
        else if (centerPositionList.size() > 0) {
            // Otherwise it takes the first candidate when only one exists or the list is fully
            // shown from the top. Else it takes the midpoint: candidates 5..9 give 5 + (9 - 5) / 2
            // = 7.
            if (centerPositionList.size() == 1 || firstCompletePosition == 0) {
                mCurrentPlayingPosition = centerPositionList.get(0);
            } else
                mCurrentPlayingPosition = centerPositionList.get(0) + (centerPositionList.get(centerPositionList.size() - 1) - centerPositionList.get(0)) / 2;
        } else
            mCurrentPlayingPosition = -1;
        if (mCurrentPlayingPosition != -1)
            sendPlayVideoMessage();
    }


    private void sendPlayVideoMessage() {
        if (!TextUtils.isEmpty(type))
            return;
        // Debounces play requests so only the last one within 500 ms runs.
        mHandler.removeMessages(WHAT_PLAY_VIDEO);
        mHandler.sendEmptyMessageDelayed(WHAT_PLAY_VIDEO, VIDEO_START_PLAY_DELAY);
    }

    private void playVideo() {
        if (!TextUtils.isEmpty(type))
            return;
        // Avoids restarting the stream already attached at this position.
        if (mLastPlayingPosition == mCurrentPlayingPosition)
            return;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(mCurrentPlayingPosition);
        // A position that is not laid out has no holder, so nothing plays and mLastPlayingPosition
        // stays unchanged.
        if (holder == null)
            return;
        if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) {
            IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder holder1 = (IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) holder;
            holder1.flVideoContainer.setVisibility(View.VISIBLE);
            if (mVideoView == null)
                initVideoView();
            // Detaches the single shared view from its previous row before adding it. Android
            // throws if a view with a parent is added again.
            removeVideoView();
            mIsVideoViewAdd = true;
            holder1.flVideoContainer.addView(mVideoView);
            mVideoView.setVisibility(View.VISIBLE);
            // The stream address comes from the adapter row at the chosen position, not from
            // datas.
            mVideoView.setVideoPath(mAdapter.getLiveListItem(mCurrentPlayingPosition).getLive_flv_url());
            mVideoView.start();
        }
        // Recorded even when the holder is not a live-item holder, so that position is not retried
        // until the value is reset.
        mLastPlayingPosition = mCurrentPlayingPosition;
    }

    private void stopPlayVideoWhileScrollStop() {
        if (!"".equals(type))
            return;
        if (isFloating())
            return;
        if (mLastPlayingPosition == -1)
            return;
        // Despite the names, these are the partly visible bounds, so the preview is removed only
        // once its row has fully scrolled out.
        int firstCompletePosition = layoutManager.findFirstVisibleItemPosition();
        int lastCompletePostion = layoutManager.findLastVisibleItemPosition();
        if (mLastPlayingPosition < firstCompletePosition || mLastPlayingPosition > lastCompletePostion) {
            removeVideoView();
        }
    }


    private boolean showDating() {
        // True only for the empty-type tab after a response with index_jump has been seen.
        if ("".equals(type) && isShowRecommendJump)
            return true;
        return false;
    }

    private void initHeadData() {
        // Drops any pending poll before fetching, so only one poll chain stays scheduled.
        mHandler.removeMessages(WHAT_INDEX_DATING);
        String url = ApiUtils.getApiUserInfo("index_dating");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        setInitSpeedData(user);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
                error.printStackTrace();
            }
        });
        // No retries. The next fetch comes from the poll message set in setInitSpeedData.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setInitSpeedData(User user) {
        List<IndexDating.ListBean> listBeans;
        // With no index_dating object nothing is rescheduled, so polling stops until onResume or
        // the next page-1 load.
        if (user.getIndex_dating() != null) {
            mHandler.removeMessages(WHAT_INDEX_DATING);
            listBeans = user.getIndex_dating().getList();
            if (listBeans != null && listBeans.size() > 0 && listBeans.get(0) != null) {
                // next_time is in seconds. For example, next_time 30 schedules the next fetch
                // after 30000 ms.
                mHandler.sendEmptyMessageDelayed(WHAT_INDEX_DATING, user.getIndex_dating().getNext_time() * 1000);
                updateSpeedDating(user);
            } else {
                // An empty list gets one blank bean so the header still updates, and the fetch is
                // retried after 10 s.
                mHandler.sendEmptyMessageDelayed(WHAT_INDEX_DATING, 10000);
                List<IndexDating.ListBean> listBeanList = new ArrayList<>();
                listBeanList.add(new IndexDating.ListBean());
                user.getIndex_dating().setList(listBeanList);
                updateSpeedDating(user);
            }
        }
    }

    private void updateSpeedDating(User user) {
        // Reads only the first bean. The blank placeholder supplies whatever its default cover is.
        room_enter_cover = user.getIndex_dating().getList().get(0).getRoom_enter_cover();
        String indexDating = PreferenceManager.getInstance().getIndexDating();
        if (!TextUtils.isEmpty(indexDating)) {
            try {
                // Title and intro come from the cached display config JSON. A failed parse keeps
                // the previous values.
                DisplayConfig.IndexBean.DatingBean datingBean = JSON.parseObject(indexDating, DisplayConfig.IndexBean.DatingBean.class);
                if (datingBean != null) {
                    speed_dating_title = datingBean.getLabel();
                    speed_dating_desc = datingBean.getIntro();
                }
            } catch (Exception e) {
            }
        }

        if (mAdapter != null) {
            mAdapter.notifySpeedDating(room_enter_cover, speed_dating_title, speed_dating_desc);
        }
    }

    /**
     * Both onResume branches read this. The first call to reach either branch clears it and
     * returns, so the first resume neither polls nor picks a preview.
     */
    private boolean isFirstLoadSpeedDating = true;


    @Override
    public void onResume() {
        super.onResume();
        if (showDating()) {
            if (isFirstLoadSpeedDating) {
                isFirstLoadSpeedDating = false;
                return;
            }
            // Later resumes refetch the header, because onPause cancelled its poll.
            initHeadData();
        }
        if ("".equalsIgnoreCase(type)) {
            if (isFirstLoadSpeedDating) {
                isFirstLoadSpeedDating = false;
                return;
            }
            // Picks a preview position again 200 ms after returning, because onPause removed the
            // video.
            mHandler.sendEmptyMessageDelayed(WHAT_GET_POSITION, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops dating polling and any pending or running preview while the fragment is not in the
        // foreground.
        if (showDating()) {
            mHandler.removeMessages(WHAT_INDEX_DATING);
        }
        if ("".equalsIgnoreCase(type)) {
            mHandler.removeMessages(WHAT_PLAY_VIDEO);
            mHandler.removeMessages(WHAT_GET_POSITION);
            removeVideoView();
        }
    }

    private View.OnClickListener speedDatingListener = new NoDoubleClickListener(2000) {
        @Override
        public void onNoDoubleClick(View v) {
            // Does nothing while MyApplication.SpeedDatingState is 3. Otherwise it posts the
            // configured jump for an EventBus subscriber to act on.
            if (MyApplication.SpeedDatingState == 3) return;
            if (mIndexJumpConfig != null) {
                EventBus.getDefault().post(new IndexSkipEvent(mIndexJumpConfig.getJump()));
            }
        }
    };

    /**
     * Static and holding the fragment weakly, so queued delayed messages do not keep a finished
     * fragment alive. Messages arriving after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<IndexLiveListChildFragment3> weakReference;

        public MyHandler(IndexLiveListChildFragment3 fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_INDEX_DATING:
                    weakReference.get().initHeadData();
                    break;
                case WHAT_PLAY_VIDEO:
                    weakReference.get().playVideo();
                    break;
                case WHAT_GET_POSITION:
                    weakReference.get().getPlayVideoPosition();
                    break;
            }
        }
    }

    private void addOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the list settles, the preview is removed if its row is gone, then a new
                // pick runs 100 ms later. Any scroll movement cancels a pending pick.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    stopPlayVideoWhileScrollStop();
                    mHandler.removeMessages(WHAT_GET_POSITION);
                    mHandler.sendEmptyMessageDelayed(WHAT_GET_POSITION, 100);
                } else {
                    mHandler.removeMessages(WHAT_GET_POSITION);
                }
            }
        });
    }

    private PLVideoTextureView mVideoView;
    private boolean mIsVideoViewAdd;

    private void initVideoView() {
        // Inflated without a parent so it can be added to whichever row plays. The -60 dp top
        // margin shifts the video up inside its container.
        mVideoView = (PLVideoTextureView) LayoutInflater.from(getContext()).inflate(R.layout.video_view_layout, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = OtherUtils.dpToPx(-60);
        mVideoView.setLayoutParams(layoutParams);
        mVideoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        // Previews play muted.
        mVideoView.setVolume(0, 0);
        mVideoView.setAVOptions(createAVOptions());
        mVideoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                // On a playback error the view is detached and the position reset. The false
                // return value is passed back to the player.
                removeVideoView();
                //当视频发生错误时销毁VideoView
                return false;
            }
        });
    }

    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        // 3000 ms prepare timeout, two open retries, and live-stream mode on. The remaining values
        // are passed to the player as given.
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 3000);
        options.setInteger(AVOptions.KEY_OPEN_RETRY_TIMES, 2);
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 1);
        options.setInteger(AVOptions.KEY_MEDIACODEC, 0);
        options.setInteger(AVOptions.KEY_PREFER_FORMAT, 3);
        options.setInteger(AVOptions.KEY_LOG_LEVEL, 5);
        return options;
    }

    private void removeVideoView() {
        // Guarded by mIsVideoViewAdd so repeated calls, such as onPause after a scroll-out, do
        // nothing.
        if (!mIsVideoViewAdd)
            return;
        mIsVideoViewAdd = false;
        // Cleared before the null check, so playVideo can start the same position again after any
        // removal.
        mLastPlayingPosition = -1;
        if (mVideoView == null)
            return;
        mVideoView.stopPlayback();
        mVideoView.setVideoPath(null);
        ViewGroup parent = (ViewGroup) mVideoView.getParent();
        if (parent == null)
            return;
        int index = parent.indexOfChild(mVideoView);
        if (index >= 0)
            parent.removeViewAt(index);
    }

    private boolean isFloating() {
        // Previews are suppressed while RoomController reports that a room needs to float.
        return RoomController.getInstance() != null && RoomController.getInstance().isNeedFloat();
    }

}
