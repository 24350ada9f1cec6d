/*
 * Shows a two-column grid of user cards that are fetched from the server one page at a time.
 * Pull-to-refresh, the back-to-top button and load-more each set mPageIndex and then call
 * getDataFromServer. Initial loading goes through loadData, which runs once and then calls the
 * base class lazyLoad. innerLazyLoad loads at once for the types "fiery" and "new". Other types
 * first try to obtain a location, asking for location permission if needed, and load whether or
 * not that succeeds. Each response is merged into mData without duplicates, and only the newly
 * added users go to the adapter. Tapping a card starts a video call, plays an auth video, enters
 * the user's room or opens their homepage, depending on which view was tapped.
 */
package com.pelvonor.chat.modules.family.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SimpleUserInfo;
import com.pelvonor.chat.model.event.ChatUpGiftEvent;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.family.DatingListViewHolder;
import com.pelvonor.chat.modules.family.adapter.ChatUpUserListAdapter;
import com.pelvonor.chat.modules.family.adapter.DatingListAdapter;
import com.pelvonor.chat.modules.family.model.ChatUpUserModel;
import com.pelvonor.chat.modules.happchat.model.ChatUpGfit;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * 约聊列表fragment
 */
public class ChatUpUserListFragment extends BaseFragment implements ChatUpUserListAdapter.ChatUpUserListClickListener {
    /**
     * Adapter the grid actually displays; each response appends only the users that were new to
     * mData.
     */
    private DatingListAdapter adapter;
    private View mContentView;

    private LoadMoreRecyclerView mRecyclerView;
    /**
     * Set by loadData and never cleared here, so loadData starts at most one lazy load per
     * fragment instance.
     */
    private boolean mHasLoaded = false;
    private boolean mIsInitFirst = false;
    /**
     * One-based page that is requested next; failed requests roll it back, never below 1.
     */
    private int mPageIndex = 1;
    /**
     * Read from the arguments. It is sent as the type query value, decides whether a location is
     * needed, and is added to created_in for chat-up requests.
     */
    private String mType;
    private SwipeRefreshLayout mRefreshLayout;
    private ChatUpUserListAdapter mAdapter;
    /**
     * Read by requestChatUp and showChatUpAnimation to build the request and to find where the
     * animation starts.
     */
    private int mCurrentChatUpPosition;
    private View mCurrentChatUpView;
    private SimpleUserInfo mCurrentChatUpUserInfo;
    /**
     * Every user shown so far, used to drop duplicates across pages; it is created in onCreate,
     * before any request can return.
     */
    private List<SimpleUserInfo> mData;

    /**
     * onCreate reads these arguments back; init_first true makes setupView call loadData as soon
     * as the views exist.
     */
    public static ChatUpUserListFragment newInstance(boolean isInitFirst, String type) {
        Bundle args = new Bundle();
        args.putBoolean("init_first", isInitFirst);
        args.putString("type", type);
        ChatUpUserListFragment fragment = new ChatUpUserListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupView() {
        mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.refreshlayout);
        mRefreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Pull-to-refresh returns to page 1 and resets the footer status, so load-more can fire
        // again after an earlier no-more-data state.
        mRefreshLayout.setOnRefreshListener(() -> {
            mPageIndex = 1;
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });
        mRecyclerView = mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // A zero change duration makes refreshed items redraw at once instead of running the
        // default change animation.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.addItemDecoration(decor);
        BackTopView backTopView = mContentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(mRecyclerView);
        // Back-to-top shows the spinner and reloads page 1.
        backTopView.setOnBackTopListener(() -> {
            mRefreshLayout.setRefreshing(true);
            mPageIndex = 1;
            getDataFromServer();
        });//返回顶部
        adapter = new DatingListAdapter(new ArrayList<>(), onClickListener);
        mRecyclerView.setAdapter(adapter);
        // The page is advanced before the request; getDataFromServer moves it back if the request
        // fails.
        mRecyclerView.setOnLoaMoreListener(() -> {
            mPageIndex++;
            getDataFromServer();
        });
        // Fragments created with init_first load straight away instead of waiting for an outside
        // loadData call.
        if (mIsInitFirst) {
            loadData();
        }
    }

    @Override
    protected void innerLazyLoad() {
        // 地理位置判断
        if ("fiery".equals(mType) || "new".equals(mType)) {
            requestDataWithRefreshUI();
        } else {
            //其它类型需要定位计算距离
            distanceType();
        }
    }

    public void loadData() {
        if (mHasLoaded) return;
        mHasLoaded = true;
        lazyLoad();
    }

    /**
     * 带顶部刷新界面的 请求数据方法
     */
    private void requestDataWithRefreshUI() {
        mRefreshLayout.setRefreshing(true);
        getDataFromServer();
    }

    /**
     * 获取列表数据
     **/
    private void getDataFromServer() {
        // The page and type go into the query, e.g. page 2 with type "fiery" adds
        // "page=2&type=fiery".
        String url = ApiUtils.getApiUserInfo("near|strike_up_price&page=" + mPageIndex + "&type=" + mType);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // When showErrorCode returns true, the response counts as failed and the page rolls
            // back in the else branch.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                ChatUpUserModel chatUpUserModel = JSONUtil.fromJSON(response, ChatUpUserModel.class);
                boolean isLoadSuccess = false;
                List<SimpleUserInfo> newList = new ArrayList<>();
                if (chatUpUserModel.near != null) {
                    // Page 1 clears the merged list, so a refresh replaces the contents instead of
                    // appending to them.
                    if (mPageIndex == 1) mData.clear();
                    for (SimpleUserInfo simpleUserInfo : chatUpUserModel.near) {
                        // contains depends on SimpleUserInfo equality; a user already held is
                        // skipped and left out of newList.
                        if (!mData.contains(simpleUserInfo)) {
                            mData.add(simpleUserInfo);
                            newList.add(simpleUserInfo);
                            isLoadSuccess = true;
                        }
                    }
                    // A page that adds nobody scrolls the grid up by 52 dp, the same nudge used on
                    // a network error.
                    if (!isLoadSuccess) {
                        mRecyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                    }
                }
                // Any page with fewer than 10 entries, counted before duplicates are removed, ends
                // paging. For example, 7 entries gives no-more-data, while 10 keeps the status
                // normal.
                if (chatUpUserModel.near == null || chatUpUserModel.near.size() == 0) {
                    mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else if (chatUpUserModel.near.size() < 10) {
                    mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
                // The adapter is cleared only for page 1 with a non-null list, which matches when
                // mData was cleared above.
                adapter.refresh(mPageIndex == 1 && chatUpUserModel.near != null, newList);
            } else {
                // Rolls back the page advance, e.g. a failed load-more from 3 to 4 returns to 3,
                // and a failed page-1 load clamps 0 back to 1.
                mPageIndex--;
                if (mPageIndex < 1) {
                    mPageIndex = 1;
                }
            }
            // Both outcomes stop the spinner and finish the loading state, so another refresh or
            // load-more can start.
            mRefreshLayout.setRefreshing(false);
            mRecyclerView.loadingComplete();
        }, error -> {
            mPageIndex--;
            if (mPageIndex < 1) {
                mPageIndex = 1;
            }
            mRecyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            mRefreshLayout.setRefreshing(false);
            mRecyclerView.loadingComplete();
        });
        // Each request waits 5 seconds and is retried up to 3 times with Volley's default backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsInitFirst = getArguments().getBoolean("init_first", false);
            mType = getArguments().getString("type");
        }
        // Created here so the list exists before any view or request can use it.
        mData = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so setupView runs once per instance; a
        // reused view must first be removed from its old parent, because a view cannot have two
        // parents.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_chatup_user_list, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    /**
     * 约聊动画
     *
     * @param chatUpGfit
     */
    private void showChatUpAnimation(ChatUpGfit chatUpGfit) {
        // Posts the tapped view's position in the window, its visible width and height, the list
        // position and the gift file name in one event.
        int[] location = new int[2];
        mCurrentChatUpView.getLocationInWindow(location);
        Rect rect = new Rect();
        mCurrentChatUpView.getLocalVisibleRect(rect);
        EventBus.getDefault().post(new ChatUpGiftEvent(location[0], location[1], rect.width(), rect.height(), mCurrentChatUpPosition, chatUpGfit.getData().getFilename()));
    }

    private void requestChatUp() {
        // created_in joins "near_" with mType, e.g. "near_fiery".
        String url = ApiUtils.getApiChatUp("&to_uid=" + mCurrentChatUpUserInfo.getId() + "&created_in=near_" + mType);
        JsonObjectRequest mInboxCountRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                // The gift reply is parsed with fastjson straight from the response text, while
                // the list uses JSONUtil.
                ChatUpGfit chatUpGfit = JSON.parseObject(response.toString(), ChatUpGfit.class);
                // 显示约聊动画
                showChatUpAnimation(chatUpGfit);
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));

        mInboxCountRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(mInboxCountRequest);
    }

    /**
     * Matched in onRequestPermissionsResult to continue distanceType after the permission dialog.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATE_DISTANCE = 118;

    private void distanceType() {
        // A coordinate equal to "0" means no location yet. Otherwise the existing coordinates are
        // used and data loads straight away.
        if (TextUtils.equals("0", ApiUtils.x) || TextUtils.equals("0", ApiUtils.y)) {
            // Runtime permissions apply only from API 23; below that, locating starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 检测权限
                int locationPermission = PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int locationPermission2 = PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION);
                if (locationPermission == PackageManager.PERMISSION_GRANTED && locationPermission2 == PackageManager.PERMISSION_GRANTED) {
                    MyApplication.locHelper.start(locCallBack);
                } else if (getActivity() != null) {
                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, PERMISSION_REQUEST_CODE_LOCATE_DISTANCE);
                }
            } else {
                MyApplication.locHelper.start(locCallBack);
            }
        } else {
            requestDataWithRefreshUI();
        }
    }

    /**
     * Success and failure both load the list, so a location error never blocks it.
     */
    private LocHelper.LocCallBack locCallBack = new LocHelper.LocCallBack() {

        @Override
        public void locComplete() {
            requestDataWithRefreshUI();
        }

        @Override
        public void locFailed() {
            requestDataWithRefreshUI();
        }
    };

    public void updateChatUpStatus(int position) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied result cancels locating and loads at once; an empty result array leaves
        // isOpen true and starts locating.
        if (requestCode == PERMISSION_REQUEST_CODE_LOCATE_DISTANCE) {
            boolean isOpen = true;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    isOpen = false;
                    break;
                }
            }
            if (isOpen) {
                MyApplication.locHelper.start(locCallBack);
            } else {
                requestDataWithRefreshUI();
            }
        }
    }

    @Override
    public void onChatUpUser(View view, int chatUpPosition, SimpleUserInfo simpleUserInfo) {

    }

    private View.OnClickListener onClickListener = view -> {
        // Each clickable view carries its DatingListViewHolder as a tag; holder.data is the user
        // on that card.
        final DatingListViewHolder holder = (DatingListViewHolder) view.getTag();
        switch (view.getId()) {
            case R.id.call:
                AVChatController.getInstance().startVideoChat(getActivity(), holder.data.getUid(), CreateInType.MAIN.getValue(), null);
                break;
            case R.id.status:
                // The status badge plays the video only for users with is_video_auth equal to 1.
                if (holder.data.getIs_video_auth() == 1) {
                    AuthVideoPlayActivity.play(view.getContext(), String.valueOf(holder.data.getId()), holder.data.getAuth_video_filename());
                }
                break;
            default:
                // An in_room value that is non-empty and not "0" is a room id: the cover is stored
                // before the voice room opens. Otherwise the homepage opens for a result with the
                // uid parsed as an int, the avatar and the nickname.
                if (holder.data.getIn_room() != null && !holder.data.getIn_room().isEmpty() && !"0".equals(holder.data.getIn_room())) {
                    //对方在房间，进入房间
                    RoomController.getInstance().setRoom_cover(holder.data.getRoom_cover());
                    RoomController.getInstance().startVoiceRoom(getContext(), holder.data.getIn_room());
                } else {
                    // homepage
                    Objects.requireNonNull(getActivity()).startActivityForResult(
                            new Intent(
                                    getActivity(), HomepageActivity.class)
                                    .putExtra("uid", Integer.parseInt(holder.data.getUid()))
                                    .putExtra("avatar", holder.data.getAvatar())
                                    .putExtra("nickname", holder.data.getNickname()), 1);
                }
                break;
        }
    };

    /**
     * Even positions, the left column, get 12 dp on the outer side and 2 dp on the inner side,
     * while odd positions mirror this. That leaves a 4 dp gap between columns, 12 dp above each
     * card and none below.
     */
    private RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
        int padding_2 = ScreenUtil.dip2px(2);
        int padding_12 = ScreenUtil.dip2px(12);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            if (childAdapterPosition % 2 == 0) {
                outRect.set(padding_12, padding_12, padding_2, 0);
            } else {
                outRect.set(padding_2, padding_12, padding_12, 0);
            }
        }
    };
}
