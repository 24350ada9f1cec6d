/*
 * Shows a paged list of users for one tab whose type comes from the "tab" argument's name. A swipe
 * refresh reloads page 1 and a scroll to the end loads the next page; getDataFromServer serves
 * both and tracks the page in mPageIndex. The "distance" type first tries to get coordinates,
 * requesting location permission if needed, and the list loads whether or not locating succeeds.
 * Tapping a row opens the user's voice room if they are in one, otherwise their homepage. Tapping
 * the avatar opens the homepage, and tapping the auth video plays it.
 */
package com.pelvonor.chat.modules.near;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.near.adapter.NearbyListAdapter;
import com.pelvonor.chat.modules.near.model.NearbyListResponse;
import com.pelvonor.chat.modules.near.model.NearbyModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.quavovia.huadeng.R;

import java.util.List;
import java.util.Objects;

public class NearbyListFragment extends BaseFragment implements NearbyListAdapter.OnNearbyListClickListener {

    /**
     * Request code that onRequestPermissionsResult matches to tell this location request apart
     * from others.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATE_DISTANCE = 119;

    private View mContentView;

    private LoadMoreRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    private NearbyListAdapter mAdapter;

    /**
     * Page of the next or current request, starting at 1; refresh resets it and load-more
     * increments it before fetching.
     */
    private int mPageIndex = 1;
    /**
     * Tab name that chooses the endpoint and which response list is read, for example "hot" or
     * "distance".
     */
    private String mType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. On reuse it is first detached from its
        // old parent, because a view can have only one parent and adding it again would throw.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_nearby_list, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mRefreshLayout = mContentView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, Color.CYAN, Color.BLUE);
        mRefreshLayout.setOnRefreshListener(() -> {
            mPageIndex = 1;
            getDataFromServer();
        });

        mRecyclerView = mContentView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setOnLoaMoreListener(() -> {
            mPageIndex++;
            getDataFromServer();
        });

        mAdapter = new NearbyListAdapter(getContext(), this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getDataFromServer() {
        // For example, type "hot" on page 2 builds "dating_list&page=2&type=hot"; any other type
        // uses "near".
        String apiType = "hot".equals(mType) ? "dating_list" : "near";
        // Records which page this request is for, so the reply can be matched to it later.
        final int requestPage = mPageIndex;
        String url = ApiUtils.getApiUserInfo(apiType +
                "&page=" + mPageIndex + "&type=" + mType);
        JsonObjectRequest request = new JsonObjectRequest(url,
                null,
                response -> {
                    // Drops replies that arrive after the page index has moved on, for example
                    // when a refresh resets it to 1 while page 3 is still loading.
                    if (requestPage != mPageIndex) {
                        return;
                    }
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        // The list is read from a different field depending on whether the tab is
                        // "hot".
                        NearbyListResponse listResponse = JSONUtil.fromJSON(response, NearbyListResponse.class);

                        List<NearbyModel> listData;
                        if ("hot".equals(mType)) {
                            listData = listResponse.getDating_list();
                        } else {
                            listData = listResponse.getNear();
                        }

                        if (listData != null) {
                            // Tells the adapter whether this result is page 1, so a refresh is
                            // handled differently from loading more.
                            mAdapter.refresh(requestPage == 1, listData);
                        }
                        // Fewer than 10 items (including none or a null list) marks the end of the
                        // data; 10 or more keeps load-more on. For example, 7 items stops paging
                        // and 10 allows another page.
                        if (listData != null && listData.size() == 0) {
                            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        } else if (listData == null || listData.size() < 10) {
                            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        } else {
                            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                        }
                    } else if (mPageIndex > 1) {
                        mPageIndex--;
                    }

                    // Runs for every handled reply, whatever the outcome, so neither the refresh
                    // spinner nor the load-more footer stays active.
                    mRefreshLayout.setRefreshing(false);
                    mRecyclerView.loadingComplete();
                },
                error -> {
                    // Rolls back the page after a network failure and clamps it at 1. For example,
                    // a failed page 3 goes back to 2, and a failed refresh goes from 1 to 0 and
                    // then back to 1.
                    mPageIndex--;
                    if (mPageIndex < 1) {
                        mPageIndex = 1;
                    }

                    mRefreshLayout.setRefreshing(false);
                    mRecyclerView.loadingComplete();
                });
        // 5000 ms first timeout, 3 retries, default backoff multiplier of 1, so the timeout
        // doubles on each attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void innerLazyLoad() {
        // Nothing loads when there are no arguments; otherwise the tab's name becomes the list
        // type.
        Bundle bundle = getArguments();
        if (bundle != null) {
            MenuConfigModel.Children children = (MenuConfigModel.Children) bundle.getSerializable("tab");
            doLoad(children.getName());
        }
    }

    private void doLoad(String type) {
        mType = type;
        mAdapter.setType(mType);
        // The distance list is requested only after a location attempt; every other type loads
        // right away.
        if (TextUtils.equals("distance", mType)) { // 距离列表需要定位
            distanceType();
        } else {
            loadDataInFirst();
        }
    }

    private void loadDataInFirst() {
        // Posted to the view's message queue, so the spinner and the request start after the
        // current UI pass rather than in the middle of it.
        mRecyclerView.post(() -> {
            mRefreshLayout.setRefreshing(true);
            getDataFromServer();
        });
    }

    private void distanceType() {
        // A "0" in either ApiUtils.x or ApiUtils.y counts as having no usable coordinates; only
        // then is locating started.
        if (TextUtils.equals("0", ApiUtils.x)
                || TextUtils.equals("0", ApiUtils.y)) {  // 若经纬度无效
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 both coarse and fine location must be granted at runtime. If either
                // is missing, they are requested, but only while the fragment is attached to an
                // activity.
                if (PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    MyApplication.locHelper.start(locCallBack);
                } else if (getActivity() != null) {
                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, PERMISSION_REQUEST_CODE_LOCATE_DISTANCE);
                }
            } else {
                // Below API 23, permissions are granted at install, so locating starts directly.
                MyApplication.locHelper.start(locCallBack);
            }
        } else {
            loadDataInFirst();
        }
    }

    /**
     * Loads the list on success and on failure alike, so the distance tab still loads data when
     * locating fails.
     */
    private LocHelper.LocCallBack locCallBack = new LocHelper.LocCallBack() {
        @Override
        public void locComplete() {
            loadDataInFirst();
        }

        @Override
        public void locFailed() {
            loadDataInFirst();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATE_DISTANCE: {
                boolean hasGranted = true;
                // Any denied entry means no location, and the list loads without coordinates. With
                // empty result arrays the loop does not run and hasGranted stays true.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasGranted = false;
                        break;
                    }
                }
                if (hasGranted) {
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    loadDataInFirst();
                }
            }
        }
    }

    @Override
    public void onNearbyItemClick(NearbyModel item) {
        // An in_room value that is non-null, non-empty and not "0" counts as being in a voice
        // room; the cover images are set on RoomController before the room is started.
        if (item.in_room != null && !item.in_room.isEmpty() && !"0".equals(item.in_room)) {
            //去语聊房
            RoomController.getInstance().setRoom_cover(item.room_cover);
            RoomController.getInstance().setRoom_enter_cover(item.room_enter_cover);
            RoomController.getInstance().startVoiceRoom(getContext(), item.in_room);
        } else {
            //去主页
            Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class).putExtra("uid", Integer.parseInt(item.uid)).putExtra("avatar", item.avatar).putExtra("nickname", item.nickname), 1);
        }
    }

    @Override
    public void onNearbyAvatarClick(NearbyModel item) {
        //去主页
        Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class).putExtra("uid", Integer.parseInt(item.uid)).putExtra("avatar", item.avatar).putExtra("nickname", item.nickname), 1);
    }

    @Override
    public void onNearbyAuthVideoClick(NearbyModel item) {
        // The numeric id is passed as a string together with the video file name.
        AuthVideoPlayActivity.play(getContext(), String.valueOf(item.id), item.auth_video_filename);
    }
}
