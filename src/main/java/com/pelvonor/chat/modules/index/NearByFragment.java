/*
 * Shows a paged, pull-to-refresh list of users for one tab and lets the viewer open profiles,
 * start video calls, join voice rooms, play voice signatures, or pick up to 20 users for a group
 * send. Control runs from innerLazyLoad, which reads the tab arguments, to onTabChanged. For the
 * distance tab it may first get a location, then calls refreshData, which calls getDataFromServer
 * to fill the shared datas list. Both adapters read that list by position, so every change to it
 * is followed by a notify call. Separate state tracks the voice playback (mediaPlayer, playingId)
 * and the selection mode (massViewState, selectedItems), and both are redrawn through the same
 * adapter.
 */
package com.pelvonor.chat.modules.index;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.VoiceSign;
import com.pelvonor.chat.model.event.MassEvent;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.widget.SendMessageView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the selection bar's send, cancel and select-all
 * buttons. Row clicks go through the lambda listeners further down.
 */
public class NearByFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached across onCreateView calls, so the layout is inflated and wired once and then returned
     * as is when the fragment's view is created again.
     */
    private View contentView;
    /**
     * Kept so the adapters' onCreateViewHolder can inflate rows without looking up an inflater.
     */
    private LayoutInflater inflater;
    private View massContianer;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    /**
     * The single backing list for both adapters. getDataFromServer appends to it, and refreshData
     * empties and refills it.
     */
    private List<NearListModel.NearBean> datas = new ArrayList<>();
    private TextView massView;
    private TextView selecteAllView;

    private BackTopView backTopView;

    /**
     * Set together in onTabChanged. The type picks the server route and the hot or distance
     * behaviour. A mass value of "1" allows the selection container. The style is passed to
     * setStyle.
     */
    private String currentType;
    private String currentMass;
    private String currentStyle;

    /**
     * Loaded from assets on every onCreateView and applied to the voice-signature duration text in
     * each list row.
     */
    private Typeface typeface;
    private MediaPlayer mediaPlayer;
    /**
     * uid of the row whose voice signature is loading or playing, or "" when none is.
     * onBindViewHolder compares it with each bean's uid to pick the icon.
     */
    private String playingId = "";
    /**
     * 1-based page number. Load-more increments it before the request, and the error paths move it
     * back.
     */
    private int mPageIndex = 1;
    /**
     * Size of datas before a page is appended. It is the start index passed to
     * notifyItemRangeInserted.
     */
    private int mPageLoadMoreStart;

    /**
     * The arguments bundle is empty. innerLazyLoad reads a "tab" entry from it and dereferences
     * that entry, so the caller must add it before the first lazy load.
     */
    public static NearByFragment newInstance() {
        Bundle args = new Bundle();
        NearByFragment fragment = new NearByFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Whether the selection container may appear at all. It starts true and is replaced only when
     * the arguments carry "toggle_qunfa".
     */
    private boolean mToogleQunfa = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        // Inflation and initView run only for the first view. Later calls reuse the same tree
        // together with its listeners and adapter.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_near_by, container, false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, Color.CYAN, Color.BLUE);
        // Pull to refresh leaves selection mode and asks for page 1. The list is not cleared here:
        // the page-1 response clears datas before appending.
        refreshLayout.setOnRefreshListener(() -> {
            resetMassView();
            mPageIndex = 1;
            getDataFromServer(currentType);
        });
        recyclerView = (LoadMoreRecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The page is bumped before the request is sent. The error callbacks in getDataFromServer
        // undo this if the page does not arrive.
        recyclerView.setOnLoaMoreListener(() -> {
            mPageIndex++;
            getDataFromServer(currentType);
        });
        massContianer = contentView.findViewById(R.id.mass_container);
        massView = (TextView) contentView.findViewById(R.id.mass);
        massView.setVisibility(View.GONE);
        massView.setOnClickListener(view -> {
            clickMassView();
        });
        selecteAllView = (TextView) contentView.findViewById(R.id.tv_mass_selecte_all);
        selecteAllView.setOnClickListener(this);
        backTopView = (BackTopView) contentView.findViewById(R.id.backTopView);
        // The back-to-top callback repeats the pull-to-refresh steps. It turns the spinner on
        // itself because no swipe started it.
        backTopView.setRecyclerView(recyclerView);
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            resetMassView();
            mPageIndex = 1;
            getDataFromServer(currentType);
        });

        // Bottom bar with the cancel and send buttons. It is shown only while massViewState is 1.
        mViewMassLayout = contentView.findViewById(R.id.rl_mass_layout);
        contentView.findViewById(R.id.fl_mass_cancle).setOnClickListener(this);
        contentView.findViewById(R.id.fl_mass_go).setOnClickListener(this);

    }

    @Override
    protected void innerLazyLoad() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            MenuConfigModel.Children tab = (MenuConfigModel.Children) bundle.getSerializable("tab");

            // The key is checked first, so a bundle without it leaves the current field value in
            // place.
            if (bundle.containsKey("toggle_qunfa")) {
                mToogleQunfa = bundle.getBoolean("toggle_qunfa", true);
            }
            onTabChanged(tab.getName(), tab.getMass(), tab.getStyle());
        }
    }

    /**
     * Request code for the location permission prompt. onRequestPermissionsResult matches on it.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATE_DISTANCE = 118;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE_LOCATE_DISTANCE) {
            boolean granted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                MyApplication.locHelper.start(locCallBack);
            } else {
                refreshData();
            }
        }
    }

    /**
     * Stores the new tab settings. Only the distance tab may need a location before the list is
     * loaded.
     */
    private void onTabChanged(String type, String mass, String style) {
        this.currentType = type;
        this.currentMass = mass;
        this.currentStyle = style;
        if (TextUtils.equals("distance", currentType)) {
            distanceType();
        } else {
            refreshData();
        }
    }

    private void distanceType() {
        // When neither coordinate is "0", a location is already known and the list loads at once.
        // Otherwise a location fix is requested first.
        if (!TextUtils.equals("0", ApiUtils.x) && !TextUtils.equals("0", ApiUtils.y)) {
            refreshData();
        } else {
            // Before API 23, permissions are granted at install time, so locating starts directly
            // in the else branch.
            if (Build.VERSION.SDK_INT >= 23) {
                int checkCoarseLocationPermission = PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int checkCoarseLocationPermission2 = PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION);
                if (checkCoarseLocationPermission == PackageManager.PERMISSION_GRANTED && checkCoarseLocationPermission2 == PackageManager.PERMISSION_GRANTED) {
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    // The prompt is shown only while attached to an activity. If the fragment is
                    // detached, no location is requested and no load starts here.
                    if (getActivity() != null) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSION_REQUEST_CODE_LOCATE_DISTANCE);
                    }
                }
            } else {
                MyApplication.locHelper.start(locCallBack);
            }
        }
    }

    /**
     * Success and failure both go on to refreshData, so the list always loads. After a failure it
     * uses whatever coordinates are stored.
     */
    private LocHelper.LocCallBack locCallBack = new LocHelper.LocCallBack() {
        @Override
        public void locComplete() {
            refreshData();
        }

        @Override
        public void locFailed() {
            refreshData();
        }
    };


    /**
     * Puts the list into a fresh adapter for the current tab. If datas already holds rows, the
     * same rows are shown again without a request. If it is empty, a spinner is shown and the
     * current page is fetched.
     */
    private void refreshData() {
        if (backTopView != null && backTopView.getVisibility() == View.VISIBLE) {
            backTopView.reset();
        }
        // The selection container is visible only when the arguments allow it and the tab's mass
        // value is "1".
        massContianer.setVisibility(mToogleQunfa && TextUtils.equals("1", currentMass) ? View.VISIBLE : View.GONE);
        resetMassView();
        // Copied before datas.clear(), because the clear would otherwise empty the rows that are
        // put back below.
        List<NearListModel.NearBean> tmpDatas = new ArrayList<>(datas);
        setStyle(currentStyle);
        if (tmpDatas != null && tmpDatas.size() != 0) {
            datas.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            // Posted to the current thread's looper, so the emptied list is laid out before the
            // rows are added back.
            new Handler().post(() -> {
                setStyle(currentStyle);
                datas.addAll(tmpDatas);
                // Fewer than 10 rows counts as the last page, the same limit getDataFromServer
                // uses. For example, 7 rows gives STATUS_NO_MORE_DATA and 10 rows gives
                // STATUS_NORMAL.
                if (datas.size() == 0) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else if (datas.size() < 10) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
            });
        } else {
            datas.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            new Handler().post(() -> {
                setStyle(currentStyle);
                recyclerView.getAdapter().notifyDataSetChanged();
                // The spinner is started and the load-more status cleared before the request,
                // because the list is empty at this point.
                refreshLayout.setRefreshing(true);
                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                getDataFromServer(currentType);
            });
        }
    }

    /**
     * Spacing for a two-column grid. Even adapter positions are the left cell (12dp outside, 2dp
     * toward the middle) and odd positions the right cell. Every cell gets 12dp on top and nothing
     * below. For example, position 3 is odd and gets left 2dp, top 12dp, right 12dp.
     */
    private RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
        int padding_2 = ScreenUtil.dip2px(2);
        int padding_12 = ScreenUtil.dip2px(12);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int childLayoutPosition = parent.getChildAdapterPosition(view);
            if (childLayoutPosition % 2 == 0) {//left
                outRect.set(padding_12, padding_12, padding_2, 0);//left top right bottom
            } else {//right
                outRect.set(padding_2, padding_12, padding_12, 0);
            }
        }
    };

    /**
     * Swaps in the layout manager, spacing and a new adapter. The decoration is removed before it
     * is added so it is never applied twice.
     */
    private void setStyle(String style) {
        if (TextUtils.equals("1", "1")) {//风格：列表
            // A null pool makes the RecyclerView create a new one, so view holders inflated for
            // the earlier adapter are not handed to the new one.
            recyclerView.setRecycledViewPool(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.removeItemDecoration(decor);
            recyclerView.setAdapter(new NearListAdapter());
        } else if (TextUtils.equals("2", "1")) {//风格：九宫格
            recyclerView.setRecycledViewPool(null);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.removeItemDecoration(decor);
            recyclerView.addItemDecoration(decor);
            recyclerView.setAdapter(new NearListAdapter2());
        }
    }

    /**
     * Requests one page. The "hot" tab uses the dating_list route and every other type uses
     * "near". For example, type "hot" on page 2 passes "dating_list&page=2&type=hot" to
     * ApiUtils.getApiUserInfo.
     */
    private void getDataFromServer(String type) {
        // The page number is captured so the response is handled for the page that was asked for,
        // even if mPageIndex changes before it arrives.
        final Integer finalPageIndex = mPageIndex;
        String route = "hot".equals(type) ? "dating_list" : "near";
        String url = ApiUtils.getApiUserInfo(route + "&page=" + finalPageIndex + "&type=" + type);
        JsonObjectRequest stringRequest = new JsonObjectRequest(url, null,
                response -> {
                    // showErrorCode returns true when the response carries an error it has already
                    // reported. Only other responses are parsed.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        NearListModel data = JSONUtil.fromJSON(response, NearListModel.class);

                        List<NearListModel.NearBean> listNew = new ArrayList<>();
                        mPageLoadMoreStart = datas.size();
                        // Hot responses carry their rows under dating_list. Copying them into near
                        // lets the code below handle a single field.
                        if ("hot".equals(type)) {
                            data.near = data.dating_list;
                        }
                        if (data.near != null) {
                            // Page 1 replaces the list. Later pages are appended after the rows
                            // already shown.
                            if (1 == finalPageIndex) {
                                datas.clear();
                            } else {
                                mPageLoadMoreStart = datas.size();
                            }

                            boolean addData = false;
                            for (NearListModel.NearBean bean : data.near) {
                                // contains() uses NearBean.equals, which compares uid, so a user
                                // returned on two pages is shown once.
                                if (!datas.contains(bean)) {
                                    datas.add(bean);
                                    listNew.add(bean);
                                    addData = true;
                                }
                            }
                            // When the page adds nothing new, the list is scrolled back up by
                            // 52dp, as the error paths also do.
                            if (!addData) {
                                recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                            }
                        }

                        // Only a page of 10 or more rows keeps STATUS_NORMAL. An empty page, a
                        // missing list or a short page sets STATUS_NO_MORE_DATA.
                        if (data.near != null && data.near.size() == 0) {
                            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        } else if (data.near == null || data.near.size() < 10) {
                            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        } else {
                            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                        }

                        // Page 1 redraws everything because the list was replaced. Later pages
                        // announce only the inserted range. For example, with 20 rows before and 8
                        // new unique beans, the range is start 20, count 8, because duplicates
                        // were never added.
                        if (finalPageIndex == 1) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            recyclerView.getAdapter().notifyItemRangeInserted(mPageLoadMoreStart, datas.size() - mPageLoadMoreStart);
                        }
                    } else {
                        // A reported server error undoes the load-more increment, but never goes
                        // below page 1.
                        if (mPageIndex > 1) mPageIndex--;
                        recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                    }
                    // Runs for both success and reported errors, so the spinner and the load-more
                    // state always end.
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                }, error -> {
                    // A network failure moves the page back and clamps it at 1. For example, a
                    // failed page-1 request gives 0, which is set back to 1.
                    mPageIndex--;
                    if (mPageIndex < 1) mPageIndex = 1;
                    recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                });
        //Set the RetryPolicy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                1.0f));
        // Add the request to the RequestQueue.
        MySingleton.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Shape of the JSON reply, filled by JSONUtil.fromJSON. Field names match the reply's keys.
     * Only one of the two lists is used, depending on the tab type.
     */
    public static class NearListModel {
        public List<NearBean> near;
        public List<NearBean> dating_list;

        /**
         * Flags such as in_room, is_video_auth and noble_level are kept as strings and compared as
         * text against "0" or "1".
         */
        public static class NearBean {
            public String id;
            public String uid;
            public String avatar;
            public String nickname;
            public String is_online;
            public String distance_text;
            public String city;
            public String noble_level;
            public String last_online_at_text;
            public String sign;
            public int gender;
            public int age;
            public int wealth_level;
            public int live_level;
            public String in_room;
            public String in_room_text;
            public VoiceSign voice_sign;
            public int open_photo_count;
            public String dating_tag_text;
            public String created_at_text;
            public String is_video_auth;
            public String auth_video_filename;
            public String video_chat_price_text;
            public String room_cover;
            public String room_enter_cover;

            public String detail_height;
            public String detail_weight;
            public List<Tag> tag_list;

            /**
             * Equality is by uid alone. datas.contains uses it to drop users already in the list.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof NearBean) {
                    return uid.equals(((NearBean) obj).uid);
                } else {
                    return false;
                }
            }

        }
    }

    /**
     * refresh redraws only when addData is true.
     */
    private abstract class BaseNearListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public void refresh(boolean addData) {
            if (addData) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Grid-cell adapter. It binds the room cover, call price and in-room status of each bean in
     * datas.
     */
    private class NearListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NearListViewHolder2(inflater.inflate(R.layout.index_near_by_list_item2, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NearListViewHolder2) {
                NearListViewHolder2 nearListViewHolder = (NearListViewHolder2) holder;
                NearListModel.NearBean bean = datas.get(position);
                nearListViewHolder.data = bean;
                // Grid cells show the room cover, not the avatar.
                nearListViewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(bean.room_cover));
                // A null, empty or "0" in_room means the user is not in a room, so a fixed waiting
                // text is shown instead of in_room_text.
                if ("0".equals(bean.in_room) || bean.in_room == null || bean.in_room.isEmpty()) {
                    nearListViewHolder.statusView.setText("等待接通");
                } else {
                    nearListViewHolder.statusView.setText(bean.in_room_text);
                }
                nearListViewHolder.gender_layout.setData(String.valueOf(bean.gender), String.valueOf(bean.age));
                nearListViewHolder.levelView.setLiveLevel(bean.live_level);
                // Shows the distance text when there is one, otherwise the city.
                nearListViewHolder.distanceAndTimeView.setText(TextUtils.isEmpty(bean.distance_text) ? bean.city : bean.distance_text);
                nearListViewHolder.tv_chat_price.setText(bean.video_chat_price_text);
                // A null or "0" level hides the badge. Other values are a 1-based index into
                // ImageRes.imageNoble, so "3" shows the entry at index 2. The value must parse as
                // an integer within the array's length.
                if (bean.noble_level == null || TextUtils.equals("0", bean.noble_level)) {
                    nearListViewHolder.iv_noble_level.setVisibility(View.GONE);
                } else {
                    nearListViewHolder.iv_noble_level.setVisibility(View.VISIBLE);
                    nearListViewHolder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(bean.noble_level) - 1]);
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Grid-cell holder. It sets itself as the tag of the cell, cover and call views so
     * onClickListener2 can find the bound bean from the clicked view.
     */
    private class NearListViewHolder2 extends RecyclerView.ViewHolder {
        private NearListModel.NearBean data;
        private SimpleDraweeView avatarView;
        private TextView statusView;
        private TextView nicknameView;
        private LevelView levelView;
        private TextView signView;
        private TextView distanceAndTimeView;
        private ImageView iv_noble_level;
        private GenderAndAgeView gender_layout;
        private TextView tv_chat_price;

        public NearListViewHolder2(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener2);
            itemView.setTag(this);

            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            // The square cover is half the screen width after 28dp, which is the 12dp + 2dp
            // spacing on each side of the two columns in decor. For example, a 1080px screen at
            // density 3 gives 28dp = 84px and a side of (1080 − 84) / 2 = 498px.
            int width = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(28)) / 2;
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            layoutParams.height = layoutParams.width = width;
            avatarView.setLayoutParams(layoutParams);
            avatarView.setOnClickListener(onClickListener2);
            avatarView.setTag(this);
            statusView = (TextView) itemView.findViewById(R.id.status);
            gender_layout = itemView.findViewById(R.id.gender_layout);
            distanceAndTimeView = (TextView) itemView.findViewById(R.id.distanceAndTime);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            levelView = (LevelView) itemView.findViewById(R.id.level);
            signView = (TextView) itemView.findViewById(R.id.sign);
            tv_chat_price = itemView.findViewById(R.id.tv_chat_price);
            TextView callView = (TextView) itemView.findViewById(R.id.call);
            callView.setOnClickListener(onClickListener2);
            callView.setTag(this);
            iv_noble_level = itemView.findViewById(R.id.iv_noble_level);
        }
    }

    /**
     * List-row adapter. It binds profile details, voice-signature state and the selection checkbox
     * for each bean in datas.
     */
    private class NearListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * res: scheme URIs let a Fresco controller load these animated drawables. One is shown
         * while a voice signature loads and the other while it plays.
         */
        private Uri loadingAnimationUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.loading_white_8s))
                .build();

        private Uri playAnimationUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.playing_voice_sign_anim))
                .build();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NearListViewHolder(inflater.inflate(R.layout.index_near_by_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NearListViewHolder) {
                NearListViewHolder nearListViewHolder = (NearListViewHolder) holder;
                NearListModel.NearBean bean = datas.get(position);
                nearListViewHolder.data = bean;
                nearListViewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(bean.avatar));
                nearListViewHolder.nicknameView.setText(bean.nickname);
                nearListViewHolder.genderAndAgeView.setData("" + bean.gender, "" + bean.age);
                nearListViewHolder.levelView.setWealthLevel(bean.wealth_level);
                nearListViewHolder.signView.setText(bean.sign);
                if (bean.noble_level == null || TextUtils.equals("0", bean.noble_level)) {
                    nearListViewHolder.iv_noble_level.setVisibility(View.GONE);
                } else {
                    nearListViewHolder.iv_noble_level.setVisibility(View.VISIBLE);
                    nearListViewHolder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(bean.noble_level) - 1]);
                }

                // The in-room text is set, but the status and call views end up hidden in both
                // branches.
                if (!"0".equals(bean.in_room) && bean.in_room != null && !bean.in_room.isEmpty()) {
                    nearListViewHolder.statusView.setText(bean.in_room_text);
                    nearListViewHolder.statusView.setVisibility(View.GONE);
                    nearListViewHolder.callView.setVisibility(View.GONE);// 不显示了
                } else {
                    nearListViewHolder.statusView.setVisibility(View.GONE);
                    nearListViewHolder.callView.setVisibility(View.GONE);
                }
                // The hot tab shows the dating tag in pink. Other tabs show the room text in pink
                // when the user is in a room, otherwise the last-online text, coloured by whether
                // it equals the online marker string.
                if ("hot".equals(currentType)) {
                    nearListViewHolder.distanceAndTimeView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_pink_dark));
                    nearListViewHolder.distanceAndTimeView.setText(bean.dating_tag_text);
                } else {
                    // in_room is parsed as an integer here, so any non-empty value must be
                    // numeric.
                    if (!TextUtils.isEmpty(bean.in_room) && Integer.valueOf(bean.in_room) != 0) {
                        nearListViewHolder.distanceAndTimeView.setText(bean.in_room_text);
                        nearListViewHolder.distanceAndTimeView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_pink_dark));
                    } else {
                        if ("在线".equals(bean.last_online_at_text)) {
                            nearListViewHolder.distanceAndTimeView.setTextColor(ContextCompat.getColor(getContext(), R.color.nearby_online_text_color));
                        } else {
                            nearListViewHolder.distanceAndTimeView.setTextColor(ContextCompat.getColor(getContext(), R.color.nearby_no_online_text_color));
                        }
                        nearListViewHolder.distanceAndTimeView.setText(bean.last_online_at_text);
                    }
                }

                // The video-auth icon and label appear only for "1". The icon's click opens the
                // auth video.
                if ("1".equals(bean.is_video_auth)) {
                    nearListViewHolder.mIv_video_auth.setVisibility(View.VISIBLE);
                    nearListViewHolder.mTv_video_auth.setVisibility(View.VISIBLE);
                } else {
                    nearListViewHolder.mIv_video_auth.setVisibility(View.GONE);
                    nearListViewHolder.mTv_video_auth.setVisibility(View.GONE);
                }

                // The distance block is shown only on the distance tab, and only when the bean has
                // distance text.
                if (!TextUtils.equals("distance", currentType)) {
                    nearListViewHolder.mDistanceLayout.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(bean.distance_text)) {
                        nearListViewHolder.mDistanceLayout.setVisibility(View.GONE);
                    } else {
                        nearListViewHolder.mDistanceLayout.setVisibility(View.VISIBLE);
                        nearListViewHolder.mTvDistance.setText(bean.distance_text);
                    }
                }

                if (TextUtils.isEmpty(bean.city)) {
                    nearListViewHolder.mTvCity.setVisibility(View.GONE);
                } else {
                    nearListViewHolder.mTvCity.setVisibility(View.VISIBLE);
                    nearListViewHolder.mTvCity.setText(bean.city);
                }

                nearListViewHolder.mTvAge.setText(String.format("%s岁", String.valueOf(bean.age)));

                // A fixed placeholder string is shown unchanged. Any other height gets a unit
                // suffix, so "170" becomes "170cm". Weight below works the same way with kg.
                if (TextUtils.isEmpty(bean.detail_height)) {
                    nearListViewHolder.mTvHeight.setVisibility(View.GONE);
                } else {
                    nearListViewHolder.mTvHeight.setVisibility(View.VISIBLE);
                    if ("秘密".equals(bean.detail_height)) {
                        nearListViewHolder.mTvHeight.setText(bean.detail_height);
                    } else {
                        nearListViewHolder.mTvHeight.setText(String.format("%scm", String.valueOf(bean.detail_height)));
                    }
                }

                if (TextUtils.isEmpty(bean.detail_weight)) {
                    nearListViewHolder.mTvWeight.setVisibility(View.GONE);
                } else {
                    nearListViewHolder.mTvWeight.setVisibility(View.VISIBLE);
                    if ("秘密".equals(bean.detail_weight)) {
                        nearListViewHolder.mTvWeight.setText(bean.detail_weight);
                    } else {
                        nearListViewHolder.mTvWeight.setText(String.format("%skg", String.valueOf(bean.detail_weight)));
                    }
                }

                // Only the first tag is shown. Its colour string goes through Color.parseColor,
                // which throws IllegalArgumentException for a value it cannot parse. A 100dp
                // radius is larger than half the label height, so the background is drawn as a
                // pill.
                if (bean.tag_list != null && bean.tag_list.size() > 0) {
                    nearListViewHolder.mTvTag.setVisibility(View.VISIBLE);
                    Tag tag = bean.tag_list.get(0);
                    nearListViewHolder.mTvTag.setText(tag.getName());
                    PaintDrawable drawable = new PaintDrawable(Color.parseColor(tag.getColor()));
                    drawable.setCornerRadius(OtherUtils.dpToPx(100));
                    nearListViewHolder.mTvTag.setBackground(drawable);
                } else {
                    nearListViewHolder.mTvTag.setVisibility(View.GONE);
                }

                nearListViewHolder.mTvPhotoCount.setVisibility(View.VISIBLE);
                nearListViewHolder.mTvPhotoCount.setText(bean.open_photo_count + "张图片");

                // Only a voice signature with status 2 is shown. The duration is in milliseconds
                // and is turned into whole seconds by integer division, so 15400 shows as "15s".
                if (bean.voice_sign != null && bean.voice_sign.status == 2) {// 审核通过
                    nearListViewHolder.voiceSignDurationView.setText(String.format("%1$ss", String.valueOf(bean.voice_sign.duration / 1000)));
                    // The playing row reads the icon's tag, set by playOrStopVoiceSign: 2 shows
                    // the playing animation, while 1 or no tag shows the loading animation. A tag
                    // that is not an int leaves the status at 0.
                    if (playingId.equals(bean.uid)) {
                        int playIconStatus = 0;
                        try {
                            playIconStatus = (int) nearListViewHolder.voiceSignIconView.getTag();
                        } catch (Exception e) {
                        }
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(playIconStatus == 2 ? playAnimationUri : loadingAnimationUri).setAutoPlayAnimations(true).setOldController(nearListViewHolder.voiceSignIconView.getController()).build();
                        nearListViewHolder.voiceSignIconView.setController(controller);
                    } else {
                        // Rows that are not playing get their controller cleared and the static
                        // icon set. A recycled holder could otherwise keep another row's
                        // animation.
                        nearListViewHolder.voiceSignIconView.setController(null);
                        nearListViewHolder.voiceSignIconView.setImageResource(R.drawable.icon_yyqm_play);
                    }
                    nearListViewHolder.voiceSignLayout.setVisibility(View.VISIBLE);
                } else {
                    nearListViewHolder.voiceSignIconView.setController(null);
                    nearListViewHolder.voiceSignIconView.setImageBitmap(null);
                    nearListViewHolder.voiceSignLayout.setVisibility(View.GONE);
                }
                // The checkbox state comes from selectedItems by numeric uid, so the selection
                // survives view recycling.
                nearListViewHolder.cb_mass_message.setChecked(isSelected(Integer.valueOf(bean.uid)));

                // Checkboxes appear only while massViewState is 1. In that state the status and
                // call views are hidden.
                if (massViewState == 0) {
                    nearListViewHolder.cb_mass_message.setVisibility(View.GONE);
                } else {
                    nearListViewHolder.statusView.setVisibility(View.GONE);
                    nearListViewHolder.callView.setVisibility(View.GONE);
                    nearListViewHolder.cb_mass_message.setVisibility(View.VISIBLE);
                }

                // A vertical gradient from y 0 to 200px is set as the call text's shader, so the
                // text is drawn in the gradient colours.
                LinearGradient mLG = new LinearGradient(0, 0, 0, 200, Color.parseColor("#FD5C4D"),
                        Color.parseColor("#FB2D7A"), Shader.TileMode.CLAMP);
                nearListViewHolder.callView.getPaint().setShader(mLG);
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * List-row holder. It sets itself as the tag of every clickable child, so onClickListener and
     * onClickPlayVideo can recover the bound bean.
     */
    private class NearListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private TextView statusView;
        private TextView callView;
        private LevelView levelView;
        private TextView signView;
        private TextView distanceAndTimeView;

        private View voiceSignLayout;
        private SimpleDraweeView voiceSignIconView;
        private TextView voiceSignDurationView;
        private NearListModel.NearBean data;
        private CheckBox cb_mass_message;
        private GenderAndAgeView genderAndAgeView;
        private ImageView iv_noble_level;
        private ImageView mIv_video_auth;
        private TextView mTv_video_auth;

        private ConstraintLayout mDistanceLayout;
        private TextView mTvDistance;
        private TextView mTvCity;
        private TextView mTvAge;
        private TextView mTvHeight;
        private TextView mTvWeight;
        private TextView mTvPhotoCount;
        private TextView mTvTag;

        public NearListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
            itemView.setTag(this);

            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            avatarView.setOnClickListener(onClickListener);
            avatarView.setTag(this);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            statusView = (TextView) itemView.findViewById(R.id.status);
            callView = (TextView) itemView.findViewById(R.id.call);
            callView.setOnClickListener(onClickListener);
            callView.setTag(this);
            levelView = (LevelView) itemView.findViewById(R.id.level);
            signView = (TextView) itemView.findViewById(R.id.sign);
            distanceAndTimeView = (TextView) itemView.findViewById(R.id.distanceAndTime);
            voiceSignLayout = itemView.findViewById(R.id.voiceSignLayout);
            voiceSignLayout.setTag(this);
            voiceSignLayout.setOnClickListener(onClickListener);
            voiceSignIconView = (SimpleDraweeView) itemView.findViewById(R.id.voiceSignPlayAnimation);
            voiceSignDurationView = (TextView) itemView.findViewById(R.id.voiceSignDuration);
            // Applies the condensed font loaded in onCreateView to the duration text.
            voiceSignDurationView.setTypeface(typeface);
            cb_mass_message = itemView.findViewById(R.id.cb_mass_message);
            genderAndAgeView = itemView.findViewById(R.id.gender_layout);
            iv_noble_level = itemView.findViewById(R.id.iv_noble_level);

            mIv_video_auth = itemView.findViewById(R.id.iv_video_auth);
            mIv_video_auth.setTag(this);
            mIv_video_auth.setOnClickListener(onClickPlayVideo);
            mTv_video_auth = itemView.findViewById(R.id.tv_video_auth);

            mDistanceLayout = itemView.findViewById(R.id.distance_layout);
            mTvDistance = itemView.findViewById(R.id.tv_distance);
            mTvCity = itemView.findViewById(R.id.tv_city);
            mTvAge = itemView.findViewById(R.id.tv_user_age);
            mTvHeight = itemView.findViewById(R.id.tv_height);
            mTvWeight = itemView.findViewById(R.id.tv_weight);
            mTvPhotoCount = itemView.findViewById(R.id.tv_photo_count);
            // The tag label id comes from another module's R class.
            mTvTag = itemView.findViewById(com.torvalia.roomlibrary.R.id.tv_tag);
        }
    }

    private class TabViewHolder extends RecyclerView.ViewHolder {
        private CheckBox contentView;

        /**
         * Takes a CheckBox as the whole item view and removes its button drawable, so only its
         * text and background are drawn.
         */
        public TabViewHolder(View itemView) {
            super(itemView);
            contentView = (CheckBox) itemView;
            contentView.setButtonDrawable(null);
        }
    }

    /**
     * In selection mode, any click on a row toggles that user, and a 21st selection is refused
     * with a toast. For example, with 20 selected, tapping a new user only shows the toast. The
     * checkbox is updated in place without a notify.
     */
    private View.OnClickListener onClickListener = view -> {
        NearByFragment.NearListViewHolder viewHolder = (NearByFragment.NearListViewHolder) view.getTag();
        if (this.massViewState == 1) {

            if (isSelected(Integer.valueOf(viewHolder.data.uid))) {
                viewHolder.cb_mass_message.setChecked(false);
                removeSelected(Integer.valueOf(viewHolder.data.uid));
            } else {
                if (this.selectedItems.size() >= 20) {
                    ToastUtils.getInstance().showToast(getActivity(), "一次最多可以选" + 20 + "个");
                } else {
                    viewHolder.cb_mass_message.setChecked(true);
                    addSelected(viewHolder.data);
                }
            }
            return;
        }

        switch (view.getId()) {
            // The profile is started from the host activity with request code 1, so its result
            // goes to the activity, not to this fragment's onActivityResult.
            case R.id.avatar:
                Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                        .putExtra("uid", Integer.parseInt(viewHolder.data.uid)).putExtra("avatar", viewHolder.data.avatar).putExtra("nickname", viewHolder.data.nickname), 1);
                break;
            case R.id.call:
                // With SpeedDatingState at 0 the call starts right away. Otherwise the current
                // speed date is ended first and the call starts in its callback.
                if (MyApplication.SpeedDatingState == 0) {
                    AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(viewHolder.data.uid), CreateInType.AVCHAT.getValue(), null);
                } else {
                    SpeedDatingConstants.endDating(getActivity(), () ->
                            AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(viewHolder.data.uid), CreateInType.AVCHAT.getValue(), null));
                }
                break;
            case R.id.voiceSignLayout:
                playOrStopVoiceSign(viewHolder.data.uid, viewHolder.data.voice_sign, viewHolder.voiceSignIconView);
                break;
            // A click anywhere else on the row opens the profile when the user is not in a room.
            // Otherwise it joins the user's voice room, setting both room covers on RoomController
            // before startVoiceRoom.
            default:
                if (viewHolder.data.in_room == null || viewHolder.data.in_room.isEmpty() || "0".equals(viewHolder.data.in_room)) {
                    Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                            .putExtra("uid", Integer.parseInt(viewHolder.data.uid)).putExtra("avatar", viewHolder.data.avatar).putExtra("nickname", viewHolder.data.nickname), 1);
                } else {
                    RoomController.getInstance().setRoom_cover(viewHolder.data.room_cover);
                    RoomController.getInstance().setRoom_enter_cover(viewHolder.data.room_enter_cover);
                    RoomController.getInstance().startVoiceRoom(getContext(), viewHolder.data.in_room);
                }
                break;
        }
    };

    /**
     * Opens the auth video using the bean's id and video filename.
     */
    private View.OnClickListener onClickPlayVideo = view -> {
        NearByFragment.NearListViewHolder viewHolder = (NearByFragment.NearListViewHolder) view.getTag();
        AuthVideoPlayActivity.play(view.getContext(), String.valueOf(viewHolder.data.id), viewHolder.data.auth_video_filename);
    };

    /**
     * Grid-cell clicks. There is no selection mode or voice signature here, only the call button
     * and the profile-or-room choice used by list rows.
     */
    private View.OnClickListener onClickListener2 = view -> {
        NearByFragment.NearListViewHolder2 viewHolder2 = (NearByFragment.NearListViewHolder2) view.getTag();
        switch (view.getId()) {
            case R.id.call:
                if (MyApplication.SpeedDatingState == 0) {
                    AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(viewHolder2.data.uid), CreateInType.AVCHAT.getValue(), null);
                } else {
                    SpeedDatingConstants.endDating(getActivity(), () ->
                            AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(viewHolder2.data.uid), CreateInType.AVCHAT.getValue(), null));
                }
                break;
            default:
                if (viewHolder2.data.in_room == null || viewHolder2.data.in_room.isEmpty() || "0".equals(viewHolder2.data.in_room)) {
                    Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                            .putExtra("uid", Integer.parseInt(viewHolder2.data.uid)).putExtra("avatar", viewHolder2.data.avatar).putExtra("nickname", viewHolder2.data.nickname), 1);
                } else {
                    RoomController.getInstance().setRoom_cover(viewHolder2.data.room_cover);
                    RoomController.getInstance().setRoom_enter_cover(viewHolder2.data.room_enter_cover);
                    RoomController.getInstance().startVoiceRoom(getContext(), viewHolder2.data.in_room);
                }
                break;
        }
    };

    /**
     * Only one voice signature plays at a time. Tapping the row that is playing stops it. Tapping
     * another row stops the old player and starts a new one for that row. The icon's tag tracks
     * the state (1 preparing, 2 playing, null idle), and each change redraws the list so
     * onBindViewHolder picks the matching icon.
     */
    private void playOrStopVoiceSign(String uid, VoiceSign voiceSign, SimpleDraweeView iconView) {
        if (!"".equals(playingId)) {
            stopMediaPlayer();
            if (playingId.equals(uid)) {
                playingId = "";
                iconView.setTag(null);
                recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
        }
        playingId = uid;
        mediaPlayer = new MediaPlayer();
        boolean exceptionOccurred = false;
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(voiceSign.path.startsWith("file://") ? voiceSign.path : ApiUtils.getFileDomain() + voiceSign.path), null);
        } catch (Exception e) {
            exceptionOccurred = true;
        }
        if (exceptionOccurred) {
            stopMediaPlayer();
            playingId = "";
            iconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
            return;
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mediaPlayer, i, i1) -> {
            stopMediaPlayer();
            playingId = "";
            iconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
            return true;
        });
        // Playback starts only once asynchronous preparation has finished. The tag then moves from
        // 1 to 2 so the row shows the playing animation.
        mediaPlayer.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.start();
            iconView.setTag(2);
            recyclerView.getAdapter().notifyDataSetChanged();
        });
        // When playback ends, the player is released and the row goes back to the static icon.
        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
            stopMediaPlayer();
            playingId = "";
            iconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
        });
        try {
            // Preparation runs in the background. Until it finishes, the tag 1 keeps the loading
            // animation on the row.
            mediaPlayer.prepareAsync();
            iconView.setTag(1);
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            stopMediaPlayer();
            playingId = "";
            iconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
        }
    }

    /**
     * stop() throws IllegalStateException when the player was never prepared, which is caught so
     * release() still runs. Setting the field to null makes later calls do nothing.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * 0 is the normal list and 1 is selection mode, where row clicks select users.
     */
    private int massViewState = 0;// 0,默认
    /**
     * Selected users as User objects built from beans, matched by numeric uid.
     * getSelectedUidString and the send replies read this list.
     */
    private List<User> selectedItems = new ArrayList<User>();

    /**
     * Handles the selection bar. Cancel also redraws the list, because resetMassView does not, so
     * the checkboxes are hidden again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_mass_go:
                sendClick();
                break;
            case R.id.fl_mass_cancle:
                resetMassView();
                recyclerView.getAdapter().notifyDataSetChanged();
                break;
            case R.id.tv_mass_selecte_all:
                selecteAll();
                break;
        }
    }

    /**
     * Acts only in selection mode. With nobody selected it shows a toast, otherwise it opens the
     * send menu.
     */
    private void sendClick() {
        if (massViewState == 1) {
            if (selectedItems.isEmpty()) {
                ToastUtils.getInstance().showToast("请选择要群发的人");
            } else {
                showPopMenu();
            }

            return;
        }
    }

    private View mViewMassLayout;

    /**
     * Enters selection mode: it shows the bottom bar, hides back-to-top and tells MainActivity.
     * When already in selection mode, it only redraws.
     */
    public void clickMassView() {
        if (massViewState == 0) {
            massViewState = 1;
            massView.setText("我要群发");
            mViewMassLayout.setVisibility(View.VISIBLE);
            backTopView.toggle(false);
            toggleMass(true);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Leaves selection mode and empties the selection, but does not notify the adapter. Callers
     * redraw or rebuild the list themselves.
     */
    private void resetMassView() {
        massViewState = 0;
        selectedItems.clear();
        massView.setText("我要群发");
        mViewMassLayout.setVisibility(View.GONE);
        selecteAllView.setVisibility(View.GONE);
        toggleMass(false);
        backTopView.toggle(true);
    }

    /**
     * Like resetMassView, but it redraws the list and does not call toggleMass(false).
     */
    private void hide() {
        massViewState = 0;
        selectedItems.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        massView.setText("我要群发");
        selecteAllView.setVisibility(View.GONE);
        mViewMassLayout.setVisibility(View.GONE);
        backTopView.toggle(true);
    }

    /**
     * 其他tab页，如果群发选择的状态还未复位，需要复位
     */
    public void restoreMassView() {
        // resetMassView also calls MainActivity.toggleMass(false), so it runs only when selection
        // mode is active.
        if (massViewState != 0) {
            resetMassView();
        }
    }

    /**
     * PopMenuView is a shared instance configured here with four entries. Text messages go out
     * through SendMessageView, and its callback reloads page 1 and leaves selection mode. Photo
     * and video pickers are started from this fragment with codes 111 and 112, so their results
     * reach onActivityResult here.
     */
    private void showPopMenu() {
        PopMenuView menu = PopMenuView.getInstance();
        menu.setLineColor(R.color.gray_line);
        menu.addMenu("发送文字消息", v -> {
            SendMessageView msgView = new SendMessageView(getActivity());
            msgView.setSendMessageResultCallBack(() -> {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                resetMassView();
                mPageIndex = 1;
                getDataFromServer(currentType);
            });
            // Receives the comma-separated uids for the request and the User list for the
            // messages.
            msgView.show(getSelectedUidString(), selectedItems);
            msgView.showDialog();

        }).addMenu("发送私照", v -> {
            Intent intent = new Intent(getActivity(), PhotoListActivity.class);
            intent.putExtra("type", "select");
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            startActivityForResult(intent, 111);
        }).addMenu(OtherUtils.dpToPx(6), R.color.black, "发送视频", v -> {
            Intent intent = new Intent(getActivity(), VideoListActivity.class);
            intent.putExtra("type", "select");
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            startActivityForResult(intent, 112);
        }).addMenu(getResources().getString(R.string.cancel), v -> {

        }).show(getActivity());
    }

    /**
     * Joins the selected uids with commas and no trailing separator. For example, uids 5, 9 and 12
     * give "5,9,12", and an empty selection gives "".
     */
    private String getSelectedUidString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            builder.append(selectedItems.get(i).getUid());
            if (i + 1 == selectedItems.size()) {
                builder.append("");
            } else {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Linear search by uid over selectedItems.
     */
    private boolean isSelected(int uid) {
        boolean isSelectedUid = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                isSelectedUid = true;
                break;
            }
        }
        return isSelectedUid;
    }

    /**
     * Removes only the first entry with that uid.
     */
    private void removeSelected(int uid) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
        }
    }

    /**
     * Copies only uid, avatar and nickname into a new User. uid must be numeric, because it is
     * parsed with Integer.valueOf.
     */
    private void addSelected(NearListModel.NearBean item) {
        User user = new User();
        user.setUid(Integer.valueOf(item.uid));
        user.setAvatar(item.avatar);
        user.setNickname(item.nickname);
        selectedItems.add(user);
    }

    /**
     * Adds the beans at indices 0 to 20 of datas, in order, then redraws so their checkboxes show
     * as checked.
     */
    private void selecteAll() {

        if (datas != null && datas.size() != 0) {
            for (int i = 0; i < datas.size(); i++) {
                if (i <= 20) {
                    addSelected(datas.get(i));
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The pickers return the chosen ids as an int array under "ids". photo and video use only the
     * first id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    photo(data.getIntArrayExtra("ids"));
                }
                break;
            case 112:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    video(data.getIntArrayExtra("ids"));
                }
                break;

        }
    }


    /**
     * Sends a private photo to the selected users. The first id must be positive, and an empty
     * selection returns before any request. The JSON ext, {"type":"private_photo","photo_id":id},
     * is added to the URL as the content parameter.
     */
    private void photo(int[] ids) {
        if (ids != null && ids.length > 0 && ids[0] > 0) {
            final int photoId = ids[0];
            JSONObject ext = new JSONObject();
            try {
                ext.put("type", "private_photo");
                ext.put("photo_id", photoId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String selectedUidString = getSelectedUidString();
            if (TextUtils.isEmpty(selectedUidString)) {
                return;
            }
            // ext is added through its toString(), so the JSON text is placed directly into the
            // query string.
            String url = ApiUtils.getApiCoinGroup("&to_uid=" + selectedUidString + "&content=" + ext);
            JsonObjectRequest stringRequest = new JsonObjectRequest(url, null, response -> {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    if ("ok".equals(response.getString("status"))) {
                        // to_uid lists the uids the server accepted. Only those users get the
                        // photo message. For example, with 5, 9 and 12 selected and a reply of
                        // ["5","12"], user 9 gets nothing.
                        List<String> sendSuccess = JSON.parseArray(response.getString("to_uid"), String.class);
                        if (sendSuccess != null && sendSuccess.size() > 0) {
                            for (User user : selectedItems) {
                                if (sendSuccess.contains(String.valueOf(user.getUid()))) {
                                    PrivatePhotoAction.sendPhoto(getActivity(), user, photoId);
                                }
                            }
                            ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(true);
                            }
                            // After a successful send, the selection is cleared and page 1 is
                            // reloaded with the spinner showing.
                            resetMassView();
                            mPageIndex = 1;
                            getDataFromServer(currentType);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, Throwable::printStackTrace);
            //Set the RetryPolicy
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                    0,
                    1.0f));
            // Sent once: the group send is charged, so a retry would deliver and charge it again.
            MySingleton.getInstance().addToRequestQueue(stringRequest);

        }
    }


    /**
     * Sends a private video the same way photo sends a photo, with type "private_video" and the
     * video_id key.
     */
    private void video(int[] ids) {
        if (ids != null && ids.length > 0 && ids[0] > 0) {
            final int videoId = ids[0];
            JSONObject ext = new JSONObject();
            try {
                ext.put("type", "private_video");
                ext.put("video_id", videoId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String selectedUidString = getSelectedUidString();
            if (TextUtils.isEmpty(selectedUidString)) {
                return;
            }
            String url = ApiUtils.getApiCoinGroup("&to_uid=" + selectedUidString + "&content=" + ext);

            JsonObjectRequest stringRequest = new JsonObjectRequest(url, null, response -> {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    if ("ok".equals(response.getString("status"))) {
                        List<String> sendSuccess = JSON.parseArray(response.getString("to_uid"), String.class);
                        if (sendSuccess != null && sendSuccess.size() > 0) {
                            for (User user : selectedItems) {
                                // Only users whose uid appears in to_uid are sent the video
                                // message.
                                if (sendSuccess.contains(String.valueOf(user.getUid()))) {
                                    PrivateVideoAction.sendVideo(getActivity(), user, videoId);
                                }
                            }
                            ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(true);
                            }
                            resetMassView();
                            mPageIndex = 1;
                            getDataFromServer(currentType);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, Throwable::printStackTrace);
            //Set the RetryPolicy
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                    0,
                    1.0f));
            // Queued with zero retries, like the photo send.
            MySingleton.getInstance().addToRequestQueue(stringRequest);
        }
    }

    private void toggleMass(boolean start) {
        // Only a MainActivity host is told about selection mode. Other hosts are left alone.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).toggleMass(start);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // EventBus throws EventBusException, for example when the subscriber is already
            // registered. That exception is ignored.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means MassEvent is only received while the fragment is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Releases any voice-signature player and clears playingId, so no playback outlives the
        // fragment.
        stopMediaPlayer();
        playingId = "";
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMassEvent(MassEvent event) {
        try {
            if (massViewState == 1) {
                hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
