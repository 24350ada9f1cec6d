/*
 * Shows a paged income ranking for the current room in an LRecyclerView, loading each page over
 * Volley. The "type" argument chooses the province ranking or the this-hour ranking, and initData
 * builds the query from that type, the room id and mPage. The response callback fills the adapter,
 * shows the viewer's own rank, and sets the title and rule on a parent RoomRankListDialog.
 * Pull-to-refresh resets mPage to 1 so the next response replaces the list, while load-more
 * advances mPage so the next response is appended.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankListData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.adapter.RoomRankAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class RoomRankFragment extends BaseLazyFragment implements
        OnRefreshListener {

    private LRecyclerViewAdapter mLRecyclerViewAdapter;//recycleview包装的adapter
    private RoomRankAdapter mAdapter;
    public static final String AREA_TYPE = "area_type";//地区
    public static final String DURATION_TYPE = "duration_type";//时长
    /**
     * One-based page number sent as "&page=". onRefresh resets it and load-more increments it, and
     * a value of 1 tells the response handler to clear old rows.
     */
    private int mPage = 1;
    /**
     * Last parsed response, which supplies the viewer's own entry and the intro text for the
     * parent dialog.
     */
    private RankListData mRankListData;
    private TextView mRank;
    /**
     * Loading row inside the custom footer, made visible only while a page after the first is
     * being fetched.
     */
    private LinearLayout ll_loading_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_room_rank, inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Wraps the rank adapter in LRecyclerViewAdapter before attaching it, swaps in a custom
     * footer, and then requests the first page.
     */
    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RoomRankAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // Drops the library's default footer so that only the footer added below is shown.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);

        mLRecyclerView.setOnRefreshListener(this);
        // Sets no-more before fetching, and the response sets it back to false only when the page
        // has rows, so an empty page ends paging.
        mLRecyclerView.setOnLoadMoreListener(() -> {
            mLRecyclerView.setNoMore(true);
            mPage++;
            initData();
        });
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) footer.findViewById(R.id.ll_loading_view);
        // The footer is inflated without a parent and so has no layout params, which is why full
        // width and wrap height are given here.
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        mLRecyclerViewAdapter.addFooterView(footer);
        mRank = (TextView) rootView.findViewById(R.id.room_rank_now_rank);
        initData();
    }


    /**
     * Returns without a request if there is no "type" argument, no room manager, no room state, a
     * room id of 0, or a type that is neither constant.
     */
    public void initData() {
        if (getArguments() == null || TextUtils.isEmpty(getArguments().getString("type"))) return;
        RoomManager manager = RoomController.getInstance().getRoomManager();
        if (manager == null) return;
        RoomStateInfo roomStateInfo = manager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0) return;

        // The full loading view is shown only when the list is empty, so a refresh over existing
        // rows does not blank them.
        if (mAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (mPage != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        // For AREA_TYPE in room 42 on page 1, the query becomes
        // "&type=income&name=province&room_id=42&page=1" before ApiUtils.getApiRankList adds it to
        // the URL.
        String rank_type = null;
        if (TextUtils.equals(getArguments().getString("type"), AREA_TYPE)) {
            rank_type = "&type=income&name=province&room_id=" + roomStateInfo.getId();
        } else if (TextUtils.equals(getArguments().getString("type"), DURATION_TYPE)) {
            rank_type = "&type=income&name=this-hour&room_id=" + roomStateInfo.getId();
        }
        if (rank_type == null) return;
        String url = ApiUtils.getApiRankList(rank_type + "&page=" + mPage);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Called first so the pull-to-refresh header stops however parsing turns out.
                mLRecyclerView.refreshComplete();
                try {
                    hideLoadingView();
                    mRankListData = JSON.parseObject(response.toString(), RankListData.class);
                    // Page 1 replaces the current rows and later pages append to them.
                    if (mPage == 1) {
                        mAdapter.clear();
                    }
                    RankListData.ListBean myself = null;
                    // The own-rank entry is read only when the list has rows, so an empty page
                    // leaves mRank showing its previous text.
                    if (mRankListData != null && mRankListData.getList() != null && mRankListData.getList().size() > 0) {
                        myself = mRankListData.getMyself();
                        mAdapter.addAll(mRankListData.getList());
                        mLRecyclerView.setNoMore(false);
                    } else {
                        mLRecyclerView.setNoMore(true);
                    }
                    // Passes whether any rows exist, and the retry callback reruns initData with
                    // the current mPage.
                    showNewNoNetWorkView(mAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });

                    if (myself != null) {
                        mRank.setText(myself.getRank());
                    }
                    // Both types take the rule from the response's intro. The area title comes
                    // from intro_name and the duration title from a string resource, and both
                    // apply only when the parent is RoomRankListDialog.
                    if (getArguments() != null && TextUtils.equals(getArguments().getString("type"), AREA_TYPE)) {
                        if (getParentFragment() instanceof RoomRankListDialog) {
                            ((RoomRankListDialog) getParentFragment()).setTitle(mRankListData.getIntro_name());
                            ((RoomRankListDialog) getParentFragment()).setRule(mRankListData.getIntro());
                        }
                    } else if (getArguments() != null && TextUtils.equals(getArguments().getString("type"), DURATION_TYPE)) {
                        if (getParentFragment() instanceof RoomRankListDialog) {
                            ((RoomRankListDialog) getParentFragment()).setTitle(getResources().getString(R.string.duration_rank_title));
                            ((RoomRankListDialog) getParentFragment()).setRule(mRankListData.getIntro());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parsing or view error ends paging.
                    mLRecyclerView.setNoMore(true);
                }
                // Reached on both the success path and the caught-exception path, so the footer
                // spinner is always hidden.
                ll_loading_view.setVisibility(View.GONE);
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                mLRecyclerViewAdapter.notifyDataSetChanged();
                // A failed request reports no rows and offers a retry of the same page.
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                mLRecyclerView.setNoMore(true);
                ll_loading_view.setVisibility(View.GONE);
            }
        });
        // Volley waits 5000 ms at first, retries up to 3 times and grows the timeout by the
        // default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        initData();
    }

    /**
     * Empty because initView already starts the first load.
     */
    @Override
    protected void lazyLoad() {

    }
}
