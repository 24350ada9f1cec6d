/*
 * Shows a tabbed feed of nearby users that is fetched page by page from the server, and keeps a
 * separate cache of rows and a page number for each tab. The tabs come from the fragment
 * arguments. Picking a tab stores its name, mass flag and style, and the "distance" tab may first
 * obtain a location, asking for permission if needed. refreshData then either replays that tab's
 * cached rows or calls getDataFromServer. Responses merge into the tab's cache and are copied into
 * the shared datas list, which is read by whichever adapter setStyle installed: a linear list or a
 * two-column grid. In the list, a selection mode collects up to 20 users, who can then be sent
 * text, a private photo or a private video, and voice signatures play through a single MediaPlayer
 * tracked by playingId.
 */
package com.pelvonor.chat.modules.index;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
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
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.VoiceSign;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.widget.SendMessageView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.TagUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class IndexNearByFragment2 extends BaseFragment {

    /**
     * Request code passed to requestPermissions in distanceType and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATE_DISTANCE = 101;
    /**
     * Filled from the "tabs" argument in innerLazyLoad. TabLayoutAdapter indexes into it using the
     * position it stores in each checkbox tag.
     */
    private List<MenuConfigModel.Children> tabs = new ArrayList<>();
    /**
     * Rows bound by both list adapters. It is never filled from the network directly: it is
     * cleared and refilled from cacheDatas for currentType.
     */
    private List<NearListModel.NearBean> datas = new ArrayList<>();
    /**
     * Kept from onCreateView so the adapters can inflate row layouts later.
     */
    private LayoutInflater inflater;
    private TabLayoutAdapter tabLayoutAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private BackTopView backTopView;
    private TextView massView;
    private View contentView;

    /**
     * Name of the selected tab. It is the key into cacheDatas and cachePages, and it is sent as
     * the type query parameter.
     */
    private String currentType;
    /**
     * Mass flag of the selected tab; refreshData shows massView only when it is "1".
     */
    private String currentMass;
    /**
     * Style of the selected tab: "1" gives the linear list and "2" gives the two-column grid in
     * setStyle.
     */
    private String currentStyle;
    /**
     * Rows loaded so far for each tab name, across all pages fetched. Responses for a tab that is
     * no longer selected still land here.
     */
    private Map<String, List<NearListModel.NearBean>> cacheDatas = new HashMap<>();
    /**
     * Last page number requested for each tab. A missing entry is read as page 1 by the load-more
     * listener and by getDataFromServer.
     */
    private Map<String, Integer> cachePages = new HashMap<>();
    private MediaPlayer mediaPlayer;
    /**
     * uid whose voice signature is preparing or playing, and empty when none is. NearListAdapter
     * compares it with each row's uid to choose the icon.
     */
    private String playingId = "";
    /**
     * Loaded in onCreateView. Both holder constructors apply it to the age text, and the list
     * holder also applies it to the voice duration text, so it must be set before any row is
     * created.
     */
    private Typeface typeface;

    /**
     * Success and failure both continue to refreshData, so the distance tab loads whether or not a
     * location was obtained.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_near_by2, container, false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        // Horizontal strip of tab checkboxes. The decoration below gives each tab 5dp on both
        // sides and widens the outer edge of the first and last tab to 12dp.
        RecyclerView tabLayout = contentView.findViewById(R.id.tabLayout);
        tabLayout.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = ScreenUtil.dip2px(5);
            int firstLastPadding = ScreenUtil.dip2px(12);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(padding, 0, padding, 0);
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    outRect.left = firstLastPadding;
                }
                if (pos == Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1) {
                    outRect.right = firstLastPadding;
                }
            }
        });
        tabLayout.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tabLayoutAdapter = new TabLayoutAdapter();
        tabLayout.setAdapter(tabLayoutAdapter);

        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, Color.CYAN, Color.BLUE);
        // Pull-to-refresh resets the tab to page 1, so the response clears that tab's cache before
        // appending. It also leaves selection mode.
        refreshLayout.setOnRefreshListener(() -> {
            cachePages.put(currentType, 1);
            resetMassView();
            getDataFromServer(currentType);
        });

        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Load-more moves to the next page only when the tab already has cached rows. With an
        // empty cache it asks for page 1 again. Example: a tab with 10 cached rows at page 1
        // becomes page 2, and the request carries "near&page=2".
        recyclerView.setOnLoaMoreListener(() -> {
            Integer cachePage = cachePages.get(currentType);
            if (cachePage == null) {
                cachePage = 1;
            }
            List<NearListModel.NearBean> cacheList = cacheDatas.get(currentType);
            if (cacheList != null && !cacheList.isEmpty()) {
                cachePages.put(currentType, cachePage + 1);
            }
            getDataFromServer(currentType);
        });

        massView = contentView.findViewById(R.id.mass);
        massView.setOnClickListener(v -> clickMassView());

        backTopView = contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        // Back-to-top reloads like pull-to-refresh, but it has to switch the refresh spinner on
        // itself because no swipe started it.
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            cachePages.put(currentType, 1);
            resetMassView();
            getDataFromServer(currentType);
        });
    }

    @Override
    protected void innerLazyLoad() {
        tabs.clear();
        cacheDatas.clear();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast of the Serializable argument; the list is expected to hold
            // MenuConfigModel.Children.
            List<MenuConfigModel.Children> list = (List<MenuConfigModel.Children>) bundle.getSerializable("tabs");
            if (list != null) {
                tabs.addAll(list);
                int pickPosition = 0;
                for (int i = 0; i < tabs.size(); i++) {
                    MenuConfigModel.Children tab = tabs.get(i);
                    if (TextUtils.equals(tab.getPick(), "1")) {
                        pickPosition = i;
                    }
                    cacheDatas.put(tab.getName(), new ArrayList<>());
                    cachePages.put(tab.getName(), 1);
                }
                tabLayoutAdapter.notifyDataSetChanged();
                MenuConfigModel.Children tab = tabs.get(pickPosition);
                onTabChanged(tab.getName(), tab.getMass(), tab.getStyle());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE_LOCATE_DISTANCE) {
            boolean measured = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    measured = false;
                    break;
                }
            }
            if (measured) {
                MyApplication.locHelper.start(locCallBack);
            } else {
                refreshData();
            }
        }
    }

    /**
     * The three fields are stored before dispatching, because distanceType, refreshData and
     * setStyle all read them.
     */
    private void onTabChanged(String name, String mass, String style) {
        currentType = name;
        currentMass = mass;
        currentStyle = style;
        if (TextUtils.equals("distance", currentType)) {
            distanceType();
        } else {
            refreshData();
        }
    }

    /**
     * A location is sought only when ApiUtils.x or ApiUtils.y is the string "0". Otherwise the tab
     * loads straight away.
     */
    private void distanceType() {
        if ((TextUtils.equals("0", ApiUtils.x) || TextUtils.equals("0", ApiUtils.y))) {
            // Runtime permission checks apply only from API 23 onward. Older versions start
            // location directly, and newer ones need both coarse and fine location granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int locPermission = PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                int locPermissionFine = PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION);
                if (locPermission == PackageManager.PERMISSION_GRANTED && locPermissionFine == PackageManager.PERMISSION_GRANTED) {
                    MyApplication.locHelper.start(locCallBack);
                } else {
                    // requestPermissions is sent only while the fragment has an activity. If it
                    // has none, nothing is requested and this path loads no data.
                    if (getActivity() != null) {
                        requestPermissions(new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, PERMISSION_REQUEST_CODE_LOCATE_DISTANCE);
                    }
                }
            } else {
                MyApplication.locHelper.start(locCallBack);
            }
        } else {
            refreshData();
        }
    }

    /**
     * Switches the visible list to currentType. It resets back-to-top and selection mode and
     * installs the tab's layout and adapter. It then clears the rows and notifies, and posts the
     * rest to the looper so it runs on a later turn, after the empty list has been pushed to the
     * adapter.
     */
    private void refreshData() {
        backTopView.reset();
        // The mass button is shown only for tabs whose mass flag is "1".
        massView.setVisibility(TextUtils.equals("1", currentMass) ? View.VISIBLE : View.GONE);
        resetMassView();
        List<NearListModel.NearBean> cacheList = cacheDatas.get(currentType);
        setStyle(currentStyle);
        // No cached rows: restart at page 1, show the spinner and fetch from the server.
        if (cacheList == null || cacheList.size() == 0) {
            cachePages.put(currentType, 1);
            datas.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            new Handler().post(() -> {
                setStyle(currentStyle);
                recyclerView.getAdapter().notifyDataSetChanged();
                refreshLayout.setRefreshing(true);
                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                getDataFromServer(currentType);
            });
        } else {
            datas.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            new Handler().post(() -> {
                setStyle(currentStyle);
                datas.addAll(cacheList);
                // Fewer than 10 cached rows ends paging, and 10 or more allows load-more. For
                // example, 7 cached rows gives STATUS_NO_MORE_DATA, while 10 gives STATUS_NORMAL.
                if (datas.size() == 0) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else if (datas.size() >= 10) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                } else {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
            });
        }
    }

    /**
     * Each call installs a fresh adapter instance for the style. Any style other than "1" or "2"
     * leaves the current layout manager and adapter in place.
     */
    private void setStyle(String style) {
        // 列表
        if (TextUtils.equals("1", style)) {
            // Passing null drops the current pool, so the RecyclerView creates a new one and
            // holders built for the other adapter are not reused.
            recyclerView.setRecycledViewPool(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.removeItemDecoration(decor);
            recyclerView.setAdapter(new NearListAdapter());
        }
        // 宫格
        else if (TextUtils.equals("2", style)) {
            recyclerView.setRecycledViewPool(null);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // Removing the decoration before adding it keeps repeated calls from stacking the grid
            // spacing more than once.
            recyclerView.removeItemDecoration(decor);
            recyclerView.addItemDecoration(decor);
            recyclerView.setAdapter(new NearListAdapter2());
        }

    }

    /**
     * Grid spacing for the two-column style. Even positions are the left column (12dp left, 2dp
     * right) and odd positions are the right column (2dp left, 12dp right), and every cell gets
     * 12dp on top. For example, position 3 gets 2dp left and 12dp right.
     */
    private RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {

        int padding_2 = ScreenUtil.dip2px(2);
        int padding_12 = ScreenUtil.dip2px(12);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            if (pos % 2 == 0) {
                outRect.set(padding_12, padding_12, padding_2, 0);
            } else {
                outRect.set(padding_2, padding_12, padding_12, 0);
            }
        }
    };

    /**
     * Fetches one page for the given tab. The page is copied into a final local so both callbacks
     * know which page this request was for. On success the rows merge into the tab's cache, and
     * the shared list is rebuilt only if the tab is still the current one. On an error code or a
     * network failure, a page above 1 is rolled back so the next load-more asks for the same page
     * again. Both callbacks stop the spinner and the load-more indicator.
     */
    private void getDataFromServer(String type) {
        Integer cachePage = cachePages.get(type);
        if (cachePage == null) {
            cachePage = 1;
        }
        String api = ApiUtils.getApiUserInfo("near&page=" + cachePage + "&type=" + type);
        final Integer page = cachePage;
        JsonObjectRequest req = new JsonObjectRequest(api, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                List<NearListModel.NearBean> cacheList = cacheDatas.get(type);
                if (cacheList == null) {
                    cacheList = new ArrayList<>();
                    cacheDatas.put(type, cacheList);
                }

                NearListModel model = JSONUtil.fromJSON(response, NearListModel.class);
                if (model.near != null) {
                    // Page 1 replaces the tab's cache. Later pages append to it.
                    if (page == 1) {
                        cacheList.clear();
                    }
                    boolean hasNew = false;
                    // contains uses NearBean.equals, so a user already in the cache is skipped.
                    // For example, if page 2 returns 10 users and 3 are already cached, 7 are
                    // added and hasNew is true.
                    for (NearListModel.NearBean bean : model.near) {
                        if (!cacheList.contains(bean)) {
                            cacheList.add(bean);
                            hasNew = true;
                        }
                    }
                    // When a page adds no new users, the list is scrolled back up by 52dp.
                    if (!hasNew) {
                        recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                    }
                }

                // For the current tab: a missing near list, or a non-empty one, sets the status
                // from the cache size (under 10 means no more). An empty near list ends paging
                // directly.
                if (type.equals(currentType) && (model.near == null || model.near.size() != 0)) {
                    if (cacheList.size() < 10) {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    } else {
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    }
                } else if (type.equals(currentType)) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                }
                if (type.equals(currentType)) {
                    datas.clear();
                    datas.addAll(cacheList);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else {
                if (page > 1) {
                    cachePages.put(type, page - 1);
                }
                recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, error -> {
            if (page > 1) {
                cachePages.put(type, page - 1);
            }
            recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // Volley policy: 5000 ms initial timeout, up to 3 retries, backoff multiplier 1.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(req);
    }

    /**
     * Shared by every clickable view in a list row; each view's tag is its NearListViewHolder. In
     * selection mode any tap on the row toggles that user's selection. Otherwise the view id
     * chooses the action: avatar, call, voice signature, or the row itself. The uid is parsed as
     * an int, so it must be a numeric string.
     */
    private View.OnClickListener onClickListener = v -> {
        NearListViewHolder holder = (NearListViewHolder) v.getTag();
        if (this.massViewState == 1) {
            if (isSelected(Integer.valueOf(holder.data.uid))) {
                holder.cb_mass_message.setChecked(false);
                removeSelected(Integer.valueOf(holder.data.uid));
            } else {
                // The limit is checked before adding. At 20 selected users a further pick only
                // shows a toast, while unselecting still works.
                if (this.selectedItems.size() >= 20) {
                    ToastUtils.getInstance().showToast(getActivity(), "一次最多可以选20个");
                } else {
                    holder.cb_mass_message.setChecked(true);
                    addSelected(holder.data);
                }
            }
        } else {
            switch (v.getId()) {
                case R.id.avatar: {
                    // Opens the user's homepage from the host activity with request code 1. The
                    // photo and video pickers instead use the fragment's own
                    // startActivityForResult.
                    Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                            .putExtra("uid", Integer.parseInt(holder.data.uid))
                            .putExtra("avatar", holder.data.avatar)
                            .putExtra("nickname", holder.data.nickname), 1);
                    break;
                }
                case R.id.call: {
                    // SpeedDatingState 0 starts the video call at once. Any other value first ends
                    // speed dating, and the call is started from the callback.
                    if (MyApplication.SpeedDatingState == 0) {
                        AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(holder.data.uid), CreateInType.AVCHAT.getValue(), null);
                    } else {
                        SpeedDatingConstants.endDating(getActivity(), () -> AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(holder.data.uid), CreateInType.AVCHAT.getValue(), null));
                    }
                    break;
                }
                case R.id.voiceSignLayout: {
                    playOrStopVoiceSign(holder.data.uid, holder.data.voice_sign, holder.voiceSignIconView);
                    break;
                }
                default: {
                    // A user counts as in a room only when in_room is non-null, non-empty and not
                    // "0". The adapters use the same test to choose between the status text and
                    // the call button.
                    if (holder.data.in_room != null && !holder.data.in_room.isEmpty() && !"0".equals(holder.data.in_room)) {
                        RoomController.getInstance().setRoom_cover(holder.data.room_cover);
                        RoomController.getInstance().setRoom_enter_cover(holder.data.room_enter_cover);
                        RoomController.getInstance().startVoiceRoom(getContext(), holder.data.in_room);
                    } else {
                        Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                                .putExtra("uid", Integer.parseInt(holder.data.uid))
                                .putExtra("avatar", holder.data.avatar)
                                .putExtra("nickname", holder.data.nickname), 1);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Click handler for grid cells. There is no selection mode and no voice signature here: only
     * the call button is handled separately. Every other tagged view, the avatar included, follows
     * the row rule of entering the room or opening the homepage.
     */
    private View.OnClickListener onClickListener2 = v -> {
        NearListViewHolder2 holder = (NearListViewHolder2) v.getTag();
        switch (v.getId()) {
            case R.id.call: {
                if (MyApplication.SpeedDatingState == 0) {
                    AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(holder.data.uid), CreateInType.AVCHAT.getValue(), null);
                } else {
                    SpeedDatingConstants.endDating(getActivity(), () -> AVChatController.getInstance().startVideoChat(getActivity(), String.valueOf(holder.data.uid), CreateInType.AVCHAT.getValue(), null));
                }
                break;
            }
            default: {
                if (holder.data.in_room != null && !holder.data.in_room.isEmpty() && !"0".equals(holder.data.in_room)) {
                    RoomController.getInstance().setRoom_cover(holder.data.room_cover);
                    RoomController.getInstance().setRoom_enter_cover(holder.data.room_enter_cover);
                    RoomController.getInstance().startVoiceRoom(getContext(), holder.data.in_room);
                } else {
                    Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                            .putExtra("uid", Integer.parseInt(holder.data.uid))
                            .putExtra("avatar", holder.data.avatar)
                            .putExtra("nickname", holder.data.nickname), 1);
                }
                break;
            }
        }
    };

    /**
     * Response shape parsed by JSONUtil. near may be null when the response has no list, and
     * getDataFromServer handles that case.
     */
    public static class NearListModel {

        public List<NearBean> near;

        public static class NearBean {

            public String uid;
            public int gender;
            public int age;
            public int live_level;
            public int wealth_level;
            public String avatar;
            public String nickname;
            public String city;
            public String last_online_at_text;
            public String distance_text;
            public String sign;
            public VoiceSign voice_sign;
            public String in_room;
            public String in_room_text;
            public String room_cover;
            public String room_enter_cover;

            /**
             * Two beans are equal when their uids match, which is what lets the merge in
             * getDataFromServer drop repeats. The receiving bean's uid must not be null.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof NearBean) {
                    return uid.equals(((NearBean) obj).uid);
                }
                return false;
            }
        }
    }

    /**
     * Row holder for the list style. It sets itself as the tag of each view it registers with
     * onClickListener so the listener can recover the holder and its data. data is assigned in
     * onBindViewHolder. The checkbox gets no listener here: its state comes from row clicks and
     * from binding.
     */
    private class NearListViewHolder extends RecyclerView.ViewHolder {

        private NearListModel.NearBean data;
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private TextView statusView;
        private TextView callView;
        private SimpleDraweeView sdv_gender;
        private TextView tv_age;
        private View gender_layout;
        private ImageView levelView;
        private TextView signView;
        private TextView distanceAndTimeView;
        private View voiceSignLayout;
        private SimpleDraweeView voiceSignIconView;
        private TextView voiceSignDurationView;
        private CheckBox cb_mass_message;

        NearListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
            itemView.setTag(this);
            avatarView = itemView.findViewById(R.id.avatar);
            avatarView.setOnClickListener(onClickListener);
            avatarView.setTag(this);
            nicknameView = itemView.findViewById(R.id.nickname);
            statusView = itemView.findViewById(R.id.status);
            callView = itemView.findViewById(R.id.call);
            callView.setOnClickListener(onClickListener);
            callView.setTag(this);
            gender_layout = itemView.findViewById(R.id.gender_layout);
            sdv_gender = itemView.findViewById(R.id.sdv_gender);
            tv_age = itemView.findViewById(R.id.tv_age);
            tv_age.setTypeface(typeface);
            levelView = itemView.findViewById(R.id.level);
            signView = itemView.findViewById(R.id.sign);
            distanceAndTimeView = itemView.findViewById(R.id.distanceAndTime);
            voiceSignLayout = itemView.findViewById(R.id.voiceSignLayout);
            voiceSignLayout.setTag(this);
            voiceSignLayout.setOnClickListener(onClickListener);
            voiceSignIconView = itemView.findViewById(R.id.voiceSignPlayAnimation);
            voiceSignDurationView = itemView.findViewById(R.id.voiceSignDuration);
            voiceSignDurationView.setTypeface(typeface);
            cb_mass_message = itemView.findViewById(R.id.cb_mass_message);
        }

    }

    /**
     * Cell holder for the grid style. The avatar is made square at half of the screen width minus
     * 28dp. For example, on a 1080 px screen at density 3: (1080 − 84) / 2 = 498 px per side.
     */
    private class NearListViewHolder2 extends RecyclerView.ViewHolder {

        private NearListModel.NearBean data;
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private TextView statusView;
        private SimpleDraweeView sdv_gender;
        private TextView tv_age;
        private View gender_layout;
        private ImageView levelView;
        private TextView signView;
        private TextView distanceAndTimeView;

        NearListViewHolder2(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener2);
            itemView.setTag(this);
            avatarView = itemView.findViewById(R.id.avatar);

            int widthPixels = ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(14 + 14);
            widthPixels /= 2;
            // The cast requires the avatar's parent in index_near_by_list_item2 to be a
            // ConstraintLayout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            params.width = widthPixels;
            params.height = widthPixels;
            avatarView.setLayoutParams(params);

            avatarView.setOnClickListener(onClickListener2);
            avatarView.setTag(this);
            statusView = itemView.findViewById(R.id.status);
            gender_layout = itemView.findViewById(R.id.gender_layout);
            tv_age = itemView.findViewById(R.id.tv_age);
            tv_age.setTypeface(typeface);
            sdv_gender = itemView.findViewById(R.id.sdv_gender);
            levelView = itemView.findViewById(R.id.level);
            distanceAndTimeView = itemView.findViewById(R.id.distanceAndTime);
            nicknameView = itemView.findViewById(R.id.nickname);
            signView = itemView.findViewById(R.id.sign);
            TextView callView = itemView.findViewById(R.id.call);
            callView.setOnClickListener(onClickListener2);
            callView.setTag(this);
        }

    }

    /**
     * Renders each tab as a CheckBox with no check mark. The checked look and bold text come from
     * currentType on every bind, not from the box's own toggle, and notifyDataSetChanged after
     * each click redraws the whole strip from currentType.
     */
    private class TabLayoutAdapter extends RecyclerView.Adapter<TabViewHolder> {

        private int leftRightPadding = ScreenUtil.dip2px(10);
        private int topBottomPadding = ScreenUtil.dip2px(4);

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CheckBox checkBox = new CheckBox(getContext());
            // The bottom padding is five quarters of the top padding. For example, with a top
            // padding of 12 px the bottom is 15 px.
            checkBox.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, (int) (topBottomPadding / 4.0f * 5));
            checkBox.setMinHeight(0);
            checkBox.setMinWidth(0);
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            checkBox.setFocusable(true);
            checkBox.setClickable(true);
            // The listener is attached once when the view is created, while the tag is updated on
            // every bind, so it reads the tab at the view's current position.
            checkBox.setOnClickListener(v -> {
                int position = (int) v.getTag();
                MenuConfigModel.Children tab = tabs.get(position);
                String name = tab.getName();
                // Tapping a different tab switches to it. Tapping the current tab reloads page 1,
                // leaves selection mode and scrolls to the top.
                if (!name.equals(currentType)) {
                    onTabChanged(name, tab.getMass(), tab.getStyle());
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(true);
                    }
                    cachePages.put(currentType, 1);
                    resetMassView();
                    getDataFromServer(currentType);
                    recyclerView.smoothScrollToPosition(0);
                }
                notifyDataSetChanged();
            });
            return new TabViewHolder(checkBox);
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            MenuConfigModel.Children tab = tabs.get(position);
            holder.contentView.setText(tab.getLabel());
            holder.contentView.setBackground(TagUtils.getTagBackgroundDrawable(tab.getLabel()));
            holder.contentView.setTextColor(TagUtils.getTagColors(tab.getLabel()));
            // Integer position read back by the click listener in onCreateViewHolder.
            holder.contentView.setTag(position);
            if (tab.getName().equals(currentType)) {
                holder.contentView.setChecked(true);
                holder.contentView.getPaint().setFakeBoldText(true);
            } else {
                holder.contentView.setChecked(false);
                holder.contentView.getPaint().setFakeBoldText(false);
            }
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }

    private class TabViewHolder extends RecyclerView.ViewHolder {

        private CheckBox contentView;

        TabViewHolder(View itemView) {
            super(itemView);
            // setButtonDrawable(null) removes the check mark so only the label, background and
            // text color show.
            contentView = (CheckBox) itemView;
            contentView.setButtonDrawable(null);
        }

    }

    /**
     * List-style adapter. The two URIs use the res scheme with drawable ids so Fresco can play
     * them as animations: the loading one while a voice signature prepares, and the playing one
     * once it starts.
     */
    private class NearListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Uri loadingAnimationUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.loading_white_8s)).build();
        private Uri playAnimationUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.playing_voice_sign_anim)).build();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NearListViewHolder(inflater.inflate(R.layout.index_near_by_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NearListViewHolder) {
                NearListViewHolder viewHolder = (NearListViewHolder) holder;

                NearListModel.NearBean bean = datas.get(position);
                viewHolder.data = bean;
                viewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(bean.avatar));
                viewHolder.nicknameView.setText(bean.nickname);
                viewHolder.gender_layout.setBackgroundResource(bean.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
                viewHolder.tv_age.setText(String.valueOf(bean.age));
                viewHolder.sdv_gender.setImageResource(bean.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);
                viewHolder.signView.setText(bean.sign);
                // A user in a room shows the status text in place of the call button. The
                // selection-mode block further down can hide both.
                if (bean.in_room == null || bean.in_room.isEmpty() || "0".equals(bean.in_room)) {
                    viewHolder.statusView.setVisibility(View.GONE);
                    viewHolder.callView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.statusView.setText(bean.in_room_text);
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    viewHolder.callView.setVisibility(View.GONE);
                }
                String distanceText = TextUtils.isEmpty(bean.distance_text) ? bean.city : bean.distance_text;
                viewHolder.distanceAndTimeView.setText(getString(R.string.distance_and_time, distanceText, bean.last_online_at_text));

                // The voice signature is shown only when it exists and its status is 2. The
                // duration is in milliseconds and is shown as whole seconds, so 15300 becomes
                // "15s".
                if (bean.voice_sign != null && bean.voice_sign.status == 2) {
                    viewHolder.voiceSignDurationView.setText(String.format("%1$ss", String.valueOf(bean.voice_sign.duration / 1000)));
                    if (playingId.equals(bean.uid)) {
                        // The icon tag holds the playback phase set in playOrStopVoiceSign. With a
                        // null tag the cast throws, the exception is swallowed and stateTag stays
                        // 0, so only a tag of 2 selects the playing animation and anything else
                        // shows loading.
                        int stateTag = 0;
                        try {
                            stateTag = (int) viewHolder.voiceSignIconView.getTag();
                        } catch (Exception ignore) {
                        }
                        // setOldController lets Fresco reuse the view's existing controller when
                        // it builds the new one.
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(stateTag == 2 ? playAnimationUri : loadingAnimationUri).setAutoPlayAnimations(true).setOldController(viewHolder.voiceSignIconView.getController()).build();
                        viewHolder.voiceSignIconView.setController(controller);
                    } else {
                        viewHolder.voiceSignIconView.setController(null);
                        viewHolder.voiceSignIconView.setImageResource(R.drawable.icon_yyqm_play);
                    }
                    viewHolder.voiceSignLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.voiceSignIconView.setController(null);
                    viewHolder.voiceSignIconView.setImageBitmap(null);
                    viewHolder.voiceSignLayout.setVisibility(View.GONE);
                }

                // The checked state is taken from selectedItems by uid on every bind, so recycled
                // rows show the right selection.
                viewHolder.cb_mass_message.setChecked(isSelected(Integer.valueOf(bean.uid)));

                // This block runs after the in_room branch, so in selection mode it overrides that
                // branch and hides both the status text and the call button.
                if (massViewState == 0) {
                    viewHolder.cb_mass_message.setVisibility(View.GONE);
                } else {
                    viewHolder.statusView.setVisibility(View.GONE);
                    viewHolder.callView.setVisibility(View.GONE);
                    viewHolder.cb_mass_message.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

    }

    /**
     * Grid-style adapter. The image is the user's room_cover rather than the avatar. A user not in
     * a room gets a fixed status label, and the distance line uses the distance_and_time2 string.
     */
    private class NearListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NearListViewHolder2(inflater.inflate(R.layout.index_near_by_list_item2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NearListViewHolder2) {
                NearListViewHolder2 viewHolder = (NearListViewHolder2) holder;

                NearListModel.NearBean bean = datas.get(position);
                viewHolder.data = bean;
                viewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(bean.room_cover));
                if (bean.in_room == null || bean.in_room.isEmpty() || "0".equals(bean.in_room)) {
                    viewHolder.statusView.setText("等待接通");
                } else {
                    viewHolder.statusView.setText(bean.in_room_text);
                }
                viewHolder.gender_layout.setBackgroundResource(bean.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
                viewHolder.tv_age.setText(String.valueOf(bean.age));
                viewHolder.sdv_gender.setImageResource(bean.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);
                viewHolder.nicknameView.setText(bean.nickname);
                viewHolder.signView.setText(bean.sign);
                String distanceText = TextUtils.isEmpty(bean.distance_text) ? bean.city : bean.distance_text;
                viewHolder.distanceAndTimeView.setText(getString(R.string.distance_and_time2, distanceText, bean.last_online_at_text));
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Toggles voice playback for one row. The phase is kept on the icon's tag (1 while preparing,
     * 2 while playing, null when idle), and every change calls notifyDataSetChanged so
     * NearListAdapter redraws the icon. Tapping the row that is playing stops it and returns.
     * Tapping another row stops the current one and starts the new one. For example, with
     * playingId "5", tapping uid "5" stops playback, while tapping uid "7" stops 5 and then
     * prepares 7.
     */
    private void playOrStopVoiceSign(String uid, VoiceSign voiceSign, SimpleDraweeView voiceSignIconView) {
        if (!"".equals(playingId)) {
            stopMediaPlayer();
            if (playingId.equals(uid)) {
                playingId = "";
                voiceSignIconView.setTag(null);
                recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
        }
        playingId = uid;
        mediaPlayer = new MediaPlayer();
        boolean failed = false;
        try {
            Uri uri = Uri.parse(voiceSign.path.startsWith("file://") ? voiceSign.path : ApiUtils.getFileDomain() + voiceSign.path);
            mediaPlayer.setDataSource(getContext(), uri, null);
        } catch (Exception e) {
            failed = true;
        }
        if (failed) {
            stopMediaPlayer();
            playingId = "";
            voiceSignIconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
            return;
        }
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stopMediaPlayer();
            playingId = "";
            voiceSignIconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        // Playback starts only once the asynchronous prepare finishes. The tag then moves from 1
        // to 2 so the row switches from the loading animation to the playing animation.
        mediaPlayer.setOnPreparedListener(mp -> {
            mediaPlayer.start();
            voiceSignIconView.setTag(2);
            recyclerView.getAdapter().notifyDataSetChanged();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            stopMediaPlayer();
            playingId = "";
            voiceSignIconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
        });

        try {
            // prepareAsync returns at once. The tag is set to 1 here, so the row shows the loading
            // animation until onPrepared runs.
            mediaPlayer.prepareAsync();
            voiceSignIconView.setTag(1);
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            stopMediaPlayer();
            playingId = "";
            voiceSignIconView.setTag(null);
            recyclerView.getAdapter().notifyDataSetChanged();
            ToastUtils.getInstance().showToast(getContext(), "网络错误，播放失败");
        }
    }

    /**
     * stop throws IllegalStateException if the player never reached a stoppable state. Ignoring it
     * lets release still run, and setting the field to null makes later calls do nothing.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignore) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Releases any player still preparing or playing when the fragment is destroyed.
        stopMediaPlayer();
        playingId = "";
        super.onDestroy();
    }

    /**********手动群发***************/
    //0 :列表模式 ， 1 ：群发模式
    private int massViewState = 0;
    /**
     * Users picked in selection mode, built from row beans by addSelected and capped at 20 by
     * onClickListener. Their uids are sent as the to_uid list.
     */
    private List<User> selectedItems = new ArrayList<>();

    /**
     * From list mode, a tap enters selection mode with a count of 0. In selection mode, a tap
     * leaves the mode if nothing is selected, or opens the send menu otherwise. The adapter is
     * refreshed afterwards so the checkboxes show or hide.
     */
    private void clickMassView() {
        if (massViewState == 0) {
            massViewState = 1;
            massView.setText("群发(0)");
        } else if (massViewState == 1) {
            if (selectedItems.isEmpty()) {
                massViewState = 0;
                massView.setTextColor(getResources().getColor(R.color.black70));
                massView.setText("群发");
            } else {
                showPopMenu();
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    //恢复群发没有选中任何人 的状态
    private void resetMassView() {
        // Called on every reload, tab switch and successful send. It clears both the mode and the
        // selection, so a selection never survives a list reload.
        massViewState = 0;
        selectedItems.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        massView.setTextColor(getResources().getColor(R.color.black70));
        massView.setText("群发");
    }

    //弹出发消息框
    private void showPopMenu() {
        // Builds the send menu: text goes through SendMessageView, photo and video open pickers
        // with request codes 111 and 112, and the last entry does nothing. The pickers are
        // launched from this fragment so their results come back to onActivityResult here.
        PopMenuView popMenuView = PopMenuView.getInstance();
        popMenuView.setLineColor(R.color.gray_line);
        popMenuView.addMenu("发送文字消息", v -> {
            SendMessageView sendMessageView = new SendMessageView(getActivity());
            // After a text send, the tab reloads from page 1 and leaves selection mode, the same
            // as a pull-to-refresh.
            sendMessageView.setSendMessageResultCallBack(() -> {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                cachePages.put(currentType, 1);
                resetMassView();
                getDataFromServer(currentType);
            });
            sendMessageView.show(getSelectedUidString(), selectedItems);
            sendMessageView.showDialog();
        })
                .addMenu("发送私照", v -> {
                    Intent intent = new Intent(getActivity(), PhotoListActivity.class);
                    intent.putExtra("type", "select");
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    startActivityForResult(intent, 111);
                })
                .addMenu(OtherUtils.dpToPx(6), R.color.black, "发送视频", v -> {
                    Intent intent = new Intent(getActivity(), VideoListActivity.class);
                    intent.putExtra("type", "select");
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    startActivityForResult(intent, 112);
                })
                .addMenu(getResources().getString(R.string.cancel), v -> {
                }).show(getActivity());
    }

    /**
     * Joins the selected uids with commas and no trailing comma. For example, uids 12, 34 and 56
     * give "12,34,56", and an empty selection gives an empty string.
     */
    private String getSelectedUidString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            sb.append(selectedItems.get(i).getUid());
            sb.append(i + 1 == selectedItems.size() ? "" : ",");
        }
        return sb.toString();
    }

    /**
     * Linear scan of selectedItems comparing int uids. The list holds at most 20 entries.
     */
    private boolean isSelected(int uid) {
        boolean isSelected = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Removes only the first matching entry, then updates the count on the mass button.
     */
    private void removeSelected(int uid) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
        }
        setChatNum();
    }

    /**
     * Adds without checking for duplicates. onClickListener calls it only after isSelected
     * returned false. The uid string must parse as an integer.
     */
    private void addSelected(NearListModel.NearBean data) {
        User user = new User();
        user.setUid(Integer.valueOf(data.uid));
        user.setAvatar(data.avatar);
        user.setNickname(data.nickname);
        selectedItems.add(user);

        setChatNum();
    }

    /**
     * Both branches show the count in the label. Only the color differs: pink_1 when at least one
     * user is selected, black70 at zero. For example, 3 selected users give "群发(3)" in pink.
     */
    private void setChatNum() {
        int selectedSize = selectedItems.size();
        if (massView != null) {
            String text;
            if (selectedSize > 0) {
                text = "群发" + "(" + selectedSize + ")";
                massView.setTextColor(getResources().getColor(R.color.pink_1));
            } else {
                text = "群发" + "(" + selectedSize + ")";
                massView.setTextColor(getResources().getColor(R.color.black70));
            }
            massView.setText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int[] photoId = data.getIntArrayExtra("ids");
                    photo(photoId);
                }
                break;
            case 112:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int[] videoId = data.getIntArrayExtra("ids");
                    video(videoId);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Only the first picked id is used, and it must be positive. The content is a JSON object with
     * type "private_photo" and the photo id, placed in the URL next to the comma-joined target
     * uids. If the selection is empty by then, nothing is sent.
     */
    private void photo(int[] ids) {
        if (ids != null && ids.length > 0 && ids[0] > 0) {
            final int photoId = ids[0];

            JSONObject photoData = new JSONObject();
            try {
                photoData.put("type", "private_photo");
                photoData.put("photo_id", photoId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String toUid = getSelectedUidString();
            if (TextUtils.isEmpty(toUid)) return;

            String api = ApiUtils.getApiCoinGroup("&to_uid=" + toUid + "&content=" + photoData);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, response -> {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        if ("ok".equals(response.getString("status"))) {
                            // The server's "to_uid" array lists the recipients to act on. Only
                            // selected users whose uid appears in it get the photo message sent
                            // locally. For example, with 12 and 34 selected and a response of
                            // ["34"], only 34 gets it.
                            List<String> uids = JSON.parseArray(response.getString("to_uid"), String.class);
                            if (uids != null && uids.size() > 0) {
                                for (User selectedItem : selectedItems) {
                                    if (uids.contains(String.valueOf(selectedItem.getUid()))) {
                                        PrivatePhotoAction.sendPhoto(getActivity(), selectedItem, photoId);//发送照片
                                    }
                                }
                                ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(true);
                                }
                                // After a send that the server accepts, the tab reloads from page
                                // 1 and selection mode is cleared.
                                cachePages.put(currentType, 1);
                                resetMassView();
                                getDataFromServer(currentType);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast(getActivity(), "发送失败");
                }
            }, error -> {
                error.printStackTrace();
                ToastUtils.getInstance().showToast(getActivity(), "发送失败");
            });
            // Zero retries, so a request that times out is not sent a second time.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Follows the same steps as photo, using type "private_video" with the video id and sending
     * each accepted recipient a video message instead.
     */
    private void video(int[] ids) {
        if (ids != null && ids.length > 0 && ids[0] > 0) {
            final int videoId = ids[0];
            JSONObject photoData = new JSONObject();
            try {
                photoData.put("type", "private_video");
                photoData.put("video_id", videoId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String toUid = getSelectedUidString();
            if (TextUtils.isEmpty(toUid)) return;

            String api = ApiUtils.getApiCoinGroup("&to_uid=" + toUid + "&content=" + photoData);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, response -> {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        if ("ok".equals(response.getString("status"))) {
                            List<String> uids = JSON.parseArray(response.getString("to_uid"), String.class);
                            // Only selected users whose uid string appears in the returned
                            // "to_uid" list get the video message.
                            if (uids != null && uids.size() > 0) {
                                for (User selectedItem : selectedItems) {
                                    if (uids.contains(String.valueOf(selectedItem.getUid()))) {
                                        PrivateVideoAction.sendVideo(getActivity(), selectedItem, videoId);//发送视频
                                    }
                                }
                                ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(true);
                                }
                                cachePages.put(currentType, 1);
                                resetMassView();
                                getDataFromServer(currentType);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast(getActivity(), "发送失败");
                }
            }, error -> {
                error.printStackTrace();
                ToastUtils.getInstance().showToast(getActivity(), "发送失败");
            });
            // Zero retries, so a request that times out is not sent a second time.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

}
