/*
 * Shows one tab's feed of dynamic posts in a pull-to-refresh, load-more list, fetched page by page
 * from the user-info API together with a strike-up price. The parent pager's lazy load and
 * onActivityCreated work together: if lazy load arrives before the view exists, it only sets a
 * flag, and tryLoadData runs the deferred first load once the activity is created. The "city" tab
 * first gets location permission and coordinates through the shared location helper before
 * fetching. All paths end in getDataFromServer, whose response goes to parseData. refreshIfHasNew
 * replaces the list only when the newest post on the server differs from the first one shown.
 */
package com.pelvonor.chat.modules.index;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.event.DynamicRedEvent;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class IndexDynamicChildFragment extends BaseFragment {

    private static final String CHATUP_TIP = "搭讪功能每次点击消耗<font color='#FF538D'>%s</font>金币";

    private Context context;
    /**
     * Tab type from the "type" argument; it is sent as the type query parameter and also picks the
     * "city" and "fav" behaviour.
     */
    private String type = "";
    private LoadMoreRecyclerView recyclerView;
    private IndexDynamicAdapter mIndexDynamicAdapter;
    /**
     * One-based page number of the next or current request; it is reset to 1 for a fresh load and
     * rolled back when a later page fails.
     */
    private int pageIndex = 1;
    private View contentView;
    private String mChatUpPrice;
    private SimpleDraweeView mIvChatUpGift;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set when lazy load happens before the view is inflated, so tryLoadData can do the skipped
     * first load later.
     */
    private boolean isLazyLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bd = getArguments();
        if (bd != null) {
            // Keeps the empty default when the bundle has no "type" key.
            type = bd.getString("type", type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getContext();
        // The view is inflated once and kept, so initView and its listeners are set up only on the
        // first call.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dynamic_child, container, false);
            initView();
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLoadData();
    }

    /**
     * Does the same reset-and-load as innerLazyLoad, then clears the flag so the deferred load
     * runs only once.
     */
    private void tryLoadData() {
        if (isLazyLoaded) {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            loadData();
            isLazyLoaded = false;
        }
    }

    private void loadData() {
        // Only the "city" tab goes through the location step; any other type fetches at once.
        if ("city".equals(type)) {
            getNearDynamic();
        } else
            getDataFromServer();
    }


    @Override
    protected void innerLazyLoad() {
        Bundle bd = getArguments();
        if (bd != null) {
            type = bd.getString("type", type);
        }
        // A view that already exists means refreshLayout and recyclerView are set, so the first
        // page loads now; otherwise it is deferred.
        if (contentView != null) {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            loadData();
        } else {
            isLazyLoaded = true;
        }
    }

    protected void initView() {
        mIvChatUpGift = contentView.findViewById(R.id.iv_gift);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Pull-to-refresh calls getDataFromServer directly, so the "city" tab skips the location
        // step on a refresh.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });
        recyclerView = contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setPreloadOffset(1);
        recyclerView.setOnLoaMoreListener(() -> {
            // The page advances only when the list holds more than one item; with zero or one item
            // the same page is requested again.
            if (mIndexDynamicAdapter.getItemCount() > 1)
                pageIndex++;
            getDataFromServer();
        });
        mIndexDynamicAdapter = new IndexDynamicAdapter(this);
        recyclerView.setAdapter(mIndexDynamicAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle resumes both image loaders, dragging pauses only Fresco, and a fling
                // (settling) pauses both Glide and Fresco.
                switch (newState) {
                    //停止滑动，恢复加载图片
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideApp.with(IndexDynamicChildFragment.this).resumeRequests();
                        Fresco.getImagePipeline().resume();
                        break;
                    //拖动时仅暂停fresco
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    //正在滑动，暂停fresco加载图片
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideApp.with(IndexDynamicChildFragment.this).pauseRequests();
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        BackTopView backTopView = contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        // Back-to-top reloads from page 1 but keeps the current load-more status.
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            getDataFromServer();
        });
    }

    public void getDataFromServer() {
        // One request asks for both the strike-up price and the dynamic list, so a single response
        // carries both.
        String url = ApiUtils.getApiUserInfo("strike_up_price|dynamic_list&uid=0&type=" + type + "&page=" + pageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (url, null, (Response.Listener<JSONObject>) response -> {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        parseData(response);
                    } else {
                        // Undoes the load-more increment so the next attempt asks for the same
                        // page: a failed page 3 sets pageIndex back to 2, and the next load-more
                        // raises it to 3 again.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                    }
                }, error -> {
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                });
        // 5000 ms initial timeout, up to 3 retries, with the default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void parseData(JSONObject jsonObject) {
        User user = JSON.parseObject(jsonObject.toString(), User.class);

        mChatUpPrice = user.getStrike_up_price();
        // Page 1 replaces the list; later pages append to it.
        if (pageIndex == 1) {
            mIndexDynamicAdapter.clear();
        }
        LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
        // An empty or missing list on any page stops further load-more.
        if (user.getDynamic_list() == null || user.getDynamic_list().size() == 0) {
            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        } else {
            mIndexDynamicAdapter.addAll(user.getDynamic_list());
            if (pageIndex == 1) {
                // The newest post on page 1 is passed on so the "fav" tab can record it as seen.
                handleRed(user.getDynamic_list().get(0));
                // A first page shorter than 10 items is taken as the whole feed: 7 items gives
                // STATUS_NO_MORE_DATA, 10 keeps STATUS_NORMAL.
                if (mIndexDynamicAdapter.getItemCount() < 10) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
            }
        }

        LoadMoreRecyclerView.Status finalStatus = status;
        // The status, spinner and adapter refresh are posted to the list's message queue and run
        // after the current callback.
        recyclerView.post(() -> {
            recyclerView.setStatus(finalStatus);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
        });
    }

    /**
     * 附近
     */
    private void getNearDynamic() {
        // A coordinate equal to "0" is treated as no location yet; with both known the list is
        // fetched at once.
        if (TextUtils.equals("0", ApiUtils.x) || TextUtils.equals("0", ApiUtils.y)) {
            // 6.0以上动态请求权限
            if (Build.VERSION.SDK_INT >= 23) {
                // Both coarse and fine location must already be granted to start locating without
                // asking.
                if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PermissionChecker.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PermissionChecker.PERMISSION_GRANTED) {
                    //有权限，直接定位
                    MyApplication.locHelper.start(locCallBack);
                } else {//没有权限，请求获取权限
                    if (getActivity() != null) {
                        // The request goes through the fragment, so the answer comes back to this
                        // fragment's onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATE_DISTANCE);
                    }
                }
            } else {
                //小于6.0，直接请求定位
                MyApplication.locHelper.start(locCallBack);
            }
        } else {
            getDataFromServer();
        }
    }

    private static final int PERMISSION_REQUEST_CODE_LOCATE_DISTANCE = 101;

    /**
     * 权限请求结果返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSION_REQUEST_CODE_LOCATE_DISTANCE == requestCode) {
            boolean isAllGranted = true;
            // A result of -1 is PERMISSION_DENIED; any denied entry counts as not granted.
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == -1) {
                    isAllGranted = false;
                    break;
                }
            }
            //有权限，直接开始定位
            if (isAllGranted) {
                MyApplication.locHelper.start(locCallBack);
            } else {
                // Without permission the list is still fetched, with whatever coordinates are
                // already set.
                getDataFromServer();
            }
        }
    }

    /**
     * Both outcomes fetch the list, so a failed location fix still loads the feed.
     */
    private LocHelper.LocCallBack locCallBack = new LocHelper.LocCallBack() {
        @Override
        public void locComplete() {
            getDataFromServer();
        }

        @Override
        public void locFailed() {
            getDataFromServer();
        }
    };

    /**
     * Checks for newer posts by loading page 1 of the dynamic list only, without the price.
     */
    public void refreshIfHasNew() {
        refreshLayout.setRefreshing(true);
        String url = ApiUtils.getApiUserInfo("dynamic_list&uid=0&type=" + type + "&page=1");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (url, null, (Response.Listener<JSONObject>) response -> {
                    refreshLayout.setRefreshing(false);
                    try {
                        // Success here is judged only by a "status" field equal to "ok"; any other
                        // response, or an exception while reading it, leaves the list unchanged.
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            parseDataWhileRefreshNew(response);
                        }
                    } catch (Exception e) {

                    }
                }, error -> {
                    refreshLayout.setRefreshing(false);
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void parseDataWhileRefreshNew(JSONObject jsonObject) {
        User user = JSON.parseObject(jsonObject.toString(), User.class);
        LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
        if (user.getDynamic_list() == null || user.getDynamic_list().size() == 0) {
        } else {
            // With an empty list there is no first item to compare, so nothing is shown until a
            // normal load.
            if (mIndexDynamicAdapter.getItemCount() > 0) {
                Dynamic firstDyn = mIndexDynamicAdapter.getItem(0);
                Dynamic freshFirstDyn = user.getDynamic_list().get(0);
                //判断第一条是否一致 不一致就重置
                if (firstDyn.getId() != freshFirstDyn.getId()) {
                    pageIndex = 1;
                    mIndexDynamicAdapter.refresh(user.getDynamic_list());
                } else {
                    return;
                }
                // Uses the same 10-item threshold as parseData to decide whether load-more stays
                // available.
                if (mIndexDynamicAdapter.getItemCount() < 10) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                LoadMoreRecyclerView.Status finalStatus = status;
                recyclerView.post(() -> {
                    recyclerView.scrollToPosition(0);
                    recyclerView.setStatus(finalStatus);
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                    Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
                });
            }
        }
    }

    private void handleRed(Dynamic dynamic) {
        // Only the "fav" tab stores the newest post id and posts a DynamicRedEvent with false;
        // other tabs do nothing here.
        if (!"fav".equalsIgnoreCase(type)) return;
        PreferenceManager.getInstance().setFavDynamicLatestId(dynamic.getId());
        EventBus.getDefault().post(new DynamicRedEvent(false));
    }
}
