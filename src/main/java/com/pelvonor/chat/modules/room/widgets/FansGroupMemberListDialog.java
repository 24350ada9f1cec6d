/*
 * Shows two swipeable pages, fans group members and wards, with a tab per page, and loads both
 * lists from the server each time it is shown. Each page keeps its own page index, list and
 * adapter; pull-to-refresh resets the index to 1 and load-more increments it before sending a
 * request. The request listeners get the page view or the dialog and reach their state through the
 * public getters. show(uid, ...) must come before any loading, because it sets the uid that every
 * request sends and the origin that the join reads back.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroup;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An anchor's fans group members and wards, as two pages. The fans page lets the user join the
 * group; the ward page shows the user's ward state and opens the ward purchase.
 */
public class FansGroupMemberListDialog extends AppCompatDialog {

    public interface OnJoinedFansGroupListener {
        void onJoined();
    }

    /**
     * Set only by show(...); getActivity() returns null until then.
     */
    private Activity activity;
    /**
     * Never null: show(...) turns a null origin into an empty string.
     */
    private String created_in = "";
    private OnJoinedFansGroupListener onJoinedFansGroupListener;
    private final TextView fansTabView;
    private final TextView wardTabView;
    private final ViewPager viewPager;
    private final FansGroupMemberListView fansGroupMemberListView;
    private final WardListView wardListView;

    public FansGroupMemberListDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout tabs = new LinearLayout(context);
        fansTabView = newTab(context, "粉丝团");
        wardTabView = newTab(context, "守护");
        tabs.addView(fansTabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(wardTabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);

        fansGroupMemberListView = new FansGroupMemberListView(context);
        wardListView = new WardListView(context);
        // The two pages are created once and live for the dialog's whole life, so their lists and
        // scroll state survive swiping between tabs.
        final View[] pages = {fansGroupMemberListView, wardListView};
        viewPager = new ViewPager(context);
        // The page views themselves serve as the adapter's keys, which is why isViewFromObject
        // compares identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The same instance is re-added after destroyItem removed it, so a page is never
                // rebuilt, only reattached.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // A fixed 420dp height, since each page puts its list in a weighted slot that needs a
        // bounded parent.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(420)));
        // Tab 0 is the fans page and tab 1 the ward page, matching the order in pages.
        fansTabView.setOnClickListener(v -> viewPager.setCurrentItem(0));
        wardTabView.setOnClickListener(v -> viewPager.setCurrentItem(1));
        setContentView(root);
    }

    /**
     * Tabs are given zero width and weight 1 by the caller, so both split the row evenly.
     */
    private static TextView newTab(Context context, String text) {
        TextView tab = new TextView(context);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        int pad = OtherUtils.dpToPx(12);
        tab.setPadding(pad, pad, pad, pad);
        return tab;
    }

    /**
     * Returns this so the call can be chained before show(...).
     */
    public FansGroupMemberListDialog setOnJoinedFansGroupListener(OnJoinedFansGroupListener listener) {
        this.onJoinedFansGroupListener = listener;
        return this;
    }

    /**
     * Shows the members of uid's fans group; joining sends created_in as the origin.
     */
    public void show(String uid, FansGroup fansGroup, Activity activity, String created_in) {
        this.activity = activity;
        this.created_in = created_in == null ? "" : created_in;
        // Also decides whether the join button is shown, from the group's join state.
        fansGroupMemberListView.setFansGroup(uid, fansGroup);
        // Set straight on the inner view's field, as the ward page has no setter for it.
        wardListView.uid = uid;
        // Every show opens on the fans tab, whatever tab was open last time.
        viewPager.setCurrentItem(0);
        show();
        // Both pages load after show(), each starting again from page 1.
        fansGroupMemberListView.initData();
        wardListView.initData();
    }

    public Activity getActivity() {
        return activity;
    }

    public String getCreated_in() {
        return created_in;
    }

    public TextView getWardTabView() {
        return wardTabView;
    }

    /**
     * The user joined: the fans list reloads and the listener hears of it.
     */
    public void onJoined() {
        // The list goes back to page 1 so the user's new membership appears in a fresh first page
        // instead of after the pages already loaded.
        fansGroupMemberListView.joinButton.setVisibility(View.GONE);
        fansGroupMemberListView.setPageIndex(1);
        fansGroupMemberListView.getDataFromServer();
        if (onJoinedFansGroupListener != null) {
            onJoinedFansGroupListener.onJoined();
        }
    }

    /**
     * Fans list response: one page of members and the user's own row.
     */
    public static class FansList {
        /**
         * The requesting user's own rank entry, read apart from the page items.
         */
        private FansListBean user_rank;
        /**
         * Starts empty, so a response with no data still gives a usable list.
         */
        private List<FansListBean> data = new ArrayList<>();

        public FansListBean getUser_rank() {
            return user_rank;
        }

        public void setUser_rank(FansListBean user_rank) {
            this.user_rank = user_rank;
        }

        public List<FansListBean> getData() {
            return data;
        }

        public void setData(List<FansListBean> data) {
            this.data = data;
        }

        public static class FansListBean {
            private String uid;
            private String nickname;
            private String rank;
            private String text;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getRank() {
                return rank;
            }

            public void setRank(String rank) {
                this.rank = rank;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }

    /**
     * Ward list response: ward_count is the total, ward_list the current page.
     */
    public static class WardList {
        /**
         * The total ward count, kept apart from the page items in ward_list.
         */
        private int ward_count;
        private List<WardListBean> ward_list = new ArrayList<>();

        public int getWard_count() {
            return ward_count;
        }

        public void setWard_count(int ward_count) {
            this.ward_count = ward_count;
        }

        public List<WardListBean> getWard_list() {
            return ward_list;
        }

        public void setWard_list(List<WardListBean> ward_list) {
            this.ward_list = ward_list;
        }

        public static class WardListBean {
            private String id;
            private String nickname;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }
        }
    }

    /**
     * A simple list adapter: each row shows its text and carries its bean as tag.
     */
    private static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds the page view's own list, not a copy, so items added to that list show up once the
         * adapter is notified.
         */
        private final List<?> items;
        private final View.OnClickListener onClickListener;

        RowAdapter(List<?> items, View.OnClickListener onClickListener) {
            this.items = items;
            this.onClickListener = onClickListener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            int pad = OtherUtils.dpToPx(12);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // One listener serves every row; it tells rows apart by the bean stored as the row's
            // tag in onBindViewHolder.
            row.setOnClickListener(onClickListener);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            String text;
            // Rows are numbered from 1: the item at position 0 with nickname "A" and text "10"
            // reads "1. A  10", and a null text leaves just "1. A  ".
            if (item instanceof FansList.FansListBean) {
                FansList.FansListBean bean = (FansList.FansListBean) item;
                text = (position + 1) + ". " + bean.getNickname() + "  " + (bean.getText() == null ? "" : bean.getText());
            } else {
                // Any item that is not a fans entry is taken as a ward entry, so each adapter must
                // hold only one of the two bean types.
                text = (position + 1) + ". " + ((WardList.WardListBean) item).getNickname();
            }
            ((TextView) holder.itemView).setText(text);
            // Rebound on every bind, so a recycled row always carries the bean now shown in it.
            holder.itemView.setTag(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class FansGroupMemberListView extends LinearLayout {
        private final SwipeRefreshLayout refreshLayout;
        private final LoadMoreRecyclerView fansListView;
        /**
         * The same list is handed to the adapter below, so the response listener fills it through
         * getFansList() and then notifies the adapter.
         */
        private final ArrayList<FansList.FansListBean> fansList = new ArrayList<>();
        private final RowAdapter fansListAdapter;
        private final TextView userRankView;
        private final TextView joinButton;
        /**
         * 1-based page number sent with each request; refresh sets it to 1 and load-more raises it
         * by one before the request goes out.
         */
        private int pageIndex = 1;
        private String uid = "";
        private FansGroup fansGroup;

        FansGroupMemberListView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            refreshLayout = new SwipeRefreshLayout(context);
            fansListView = new LoadMoreRecyclerView(context);
            fansListView.setLayoutManager(new LinearLayoutManager(context));
            fansListAdapter = new RowAdapter(fansList, new FansItemClickListener(context));
            fansListView.setAdapter(fansListAdapter);
            refreshLayout.addView(fansListView);
            // Height 0 with weight 1 lets the list fill whatever space the rank line and join
            // button leave.
            addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            userRankView = new TextView(context);
            int pad = OtherUtils.dpToPx(12);
            userRankView.setPadding(pad, pad, pad, pad);
            addView(userRankView);
            joinButton = new TextView(context);
            joinButton.setGravity(Gravity.CENTER);
            joinButton.setPadding(pad, pad, pad, pad);
            addView(joinButton);

            // A pull reloads from the first page, not from the page reached by scrolling.
            refreshLayout.setOnRefreshListener(() -> {
                pageIndex = 1;
                getDataFromServer();
            });
            // The index is raised before the request, so the first load-more after the initial
            // load asks for page 2.
            fansListView.setOnLoaMoreListener(() -> {
                pageIndex++;
                getDataFromServer();
            });
            joinButton.setOnClickListener(v -> confirmJoin());
        }

        void setFansGroup(String uid, FansGroup fansGroup) {
            this.uid = uid;
            this.fansGroup = fansGroup;
            // Joined only when the club exists and is_join() is 1; a null group or club counts as
            // not joined, so the button shows.
            boolean joined = fansGroup != null && fansGroup.getClub() != null && fansGroup.getClub().is_join() == 1;
            joinButton.setVisibility(joined ? GONE : VISIBLE);
            if (!joined) {
                SpannableStringBuilder text = new SpannableStringBuilder("加入粉丝团");
                if (fansGroup != null && fansGroup.getClub() != null && fansGroup.getClub().getJoin_price() != null) {
                    // start is the label's length, so the gray span covers the newline and the
                    // price on the second line and leaves the label untouched.
                    int start = text.length();
                    text.append("\n").append(fansGroup.getClub().getJoin_price());
                    text.setSpan(new JoinButtonTextSpan(this, Color.GRAY), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                joinButton.setText(text);
            }
        }

        private void confirmJoin() {
            // A missing group or club, or a null price, gives an empty message in the confirm
            // dialog.
            String price = fansGroup != null && fansGroup.getClub() != null ? fansGroup.getClub().getJoin_price() : "";
            SelectDialog.Builder(getContext())
                    .setTitle("加入粉丝团")
                    .setMessage(price == null ? "" : price)
                    .setPositiveButtonText("加入")
                    .setNegativeButtonText("取消")
                    .setOnSelectedListener(new JoinFansGroupListener(this, FansGroupMemberListDialog.this))
                    .build()
                    .show();
        }

        /**
         * Resets to page 1, shows the spinner and sets the load-more footer to its idle state
         * before the first request.
         */
        void initData() {
            pageIndex = 1;
            refreshLayout.setRefreshing(true);
            fansListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        }

        void getDataFromServer() {
            // With uid "42" on page 3 the query part is "&uid=42&page=3"; an empty uid is sent as
            // "&uid=".
            String url = ApiUtils.getApiFansClubRank("&uid=" + uid + "&page=" + pageIndex);
            JsonObjectRequest request = new JsonObjectRequest(url, null, new FansListResponseListener(this), new FansListErrorListener(this));
            // 5 s first timeout and at most 3 retries; with multiplier 1.0 Volley doubles the
            // timeout on each retry, giving 5, 10, 20 and 40 s.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        }

        /**
         * A null entry hides the rank line; a null rank shows "-" and a null text shows nothing
         * after the rank.
         */
        public void setUserRankData(FansList.FansListBean userRank) {
            if (userRank == null) {
                userRankView.setVisibility(GONE);
            } else {
                userRankView.setVisibility(VISIBLE);
                userRankView.setText("我的排名 " + (userRank.getRank() == null ? "-" : userRank.getRank()) + "  " + (userRank.getText() == null ? "" : userRank.getText()));
            }
        }

        /**
         * These getters let listener objects built around this view read and change its state, for
         * example re-enabling the join button after a join reply.
         */
        public TextView getJoinButton() {
            return joinButton;
        }

        public String getUid() {
            return uid;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public ArrayList<FansList.FansListBean> getFansList() {
            return fansList;
        }

        public LoadMoreRecyclerView getFansListView() {
            return fansListView;
        }

        public RecyclerView.Adapter<?> getFansListAdapter() {
            return fansListAdapter;
        }

        public SwipeRefreshLayout getRefreshLayout() {
            return refreshLayout;
        }
    }

    public class WardListView extends LinearLayout {
        private final SwipeRefreshLayout refreshLayout;
        private final LoadMoreRecyclerView wardListView;
        /**
         * Shared with the adapter below in the same way as the fans list.
         */
        private final ArrayList<WardList.WardListBean> wardList = new ArrayList<>();
        private final RowAdapter wardListAdapter;
        private final LinearLayout bottomBar;
        private final TextView endAtView;
        private final TextView buyWardButton;
        private int pageIndex = 1;
        private String uid = "";

        WardListView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            refreshLayout = new SwipeRefreshLayout(context);
            wardListView = new LoadMoreRecyclerView(context);
            wardListView.setLayoutManager(new LinearLayoutManager(context));
            wardListAdapter = new RowAdapter(wardList, new WardItemClickListener(context));
            wardListView.setAdapter(wardListAdapter);
            refreshLayout.addView(wardListView);
            addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

            int pad = OtherUtils.dpToPx(12);
            bottomBar = new LinearLayout(context);
            // Hidden until something outside the constructor makes it visible; nothing in this
            // class shows it.
            bottomBar.setVisibility(GONE);
            bottomBar.setPadding(pad, pad, pad, pad);
            endAtView = new TextView(context);
            bottomBar.addView(endAtView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            buyWardButton = new TextView(context);
            // The buy button's listener gets the outer dialog, so it can read the activity and
            // origin set by show(...).
            buyWardButton.setOnClickListener(new WardButtonClickListener(FansGroupMemberListDialog.this, context));
            bottomBar.addView(buyWardButton);
            addView(bottomBar);

            refreshLayout.setOnRefreshListener(() -> {
                pageIndex = 1;
                getDataFromServer();
            });
            wardListView.setOnLoaMoreListener(() -> {
                pageIndex++;
                getDataFromServer();
            });
        }

        /**
         * Sends two independent requests: one page of wards, and the user's ward state towards
         * this anchor, passed as to_uid.
         */
        void initData() {
            pageIndex = 1;
            refreshLayout.setRefreshing(true);
            wardListView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
            JsonObjectRequest info = new JsonObjectRequest(ApiUtils.getApiWardStatus("&to_uid=" + uid), null,
                    new WardInfoResponseListener(this, FansGroupMemberListDialog.this), new WardInfoErrorListener(FansGroupMemberListDialog.this));
            // Same timeout and retry settings as the list requests.
            info.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().addToRequestQueue(info);
        }

        void getDataFromServer() {
            // Asks the user info endpoint for the two fields WardList holds, for this uid and
            // page.
            String url = ApiUtils.getApiUserInfo("ward_count|ward_list&uid=" + uid + "&page=" + pageIndex);
            JsonObjectRequest request = new JsonObjectRequest(url, null,
                    new WardListResponseListener(this, FansGroupMemberListDialog.this), new WardListErrorListener(this, FansGroupMemberListDialog.this));
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        }

        /**
         * Page index and list are read and changed through these getters by the listener objects
         * that handle the replies.
         */
        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public ArrayList<WardList.WardListBean> getWardList() {
            return wardList;
        }

        public LoadMoreRecyclerView getWardListView() {
            return wardListView;
        }

        public RecyclerView.Adapter<?> getWardListAdapter() {
            return wardListAdapter;
        }

        public SwipeRefreshLayout getRefreshLayout() {
            return refreshLayout;
        }

        public View getBottomBar() {
            return bottomBar;
        }

        public TextView getEndAtView() {
            return endAtView;
        }

        public TextView getBuyWardButton() {
            return buyWardButton;
        }
    }
}
