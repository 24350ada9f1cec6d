/*
 * Lists users from the view_list API for one type, "viewed" by default, loading them by page, or
 * shows an upgrade panel when the server reports no permission. The type, and whether initView
 * should load at once, come from newInstance arguments; otherwise innerLazyLoad sends the first
 * request. onRefresh and onResume reset to page 1, while onLoadMore advances the page and marks
 * the request as a pull-up so an empty reply can roll it back. mIsInit records that a first reply
 * or error has arrived; it limits the full-screen loading view to the first attempt and enables
 * the reload in onResume.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.ViewList;
import com.pelvonor.chat.modules.me.adapter.SeenMeAdapter;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SeenMeFragment extends BaseLoadingStatusFragment {
    /**
     * Filled with the visitor count from the server, so a count of 5 gives "有5人来看过你".
     */
    private final static String VISITED_NUM_FORMAT = "有%s人来看过你";
    private SeenMeAdapter adapter;
    private int page = 1;
    /**
     * Cleared after the first reply or error; innerLazyLoad only loads while it is still true.
     */
    private boolean isFirstLoad = true;
    /**
     * Set only by onLoadMore, so only a pull-up with an empty reply decrements the page.
     */
    private boolean isPullUpRefresh;
    /**
     * Sent as the type query parameter; "viewed" also selects the empty-list text and the reload
     * on resume.
     */
    private String type = "viewed";
    /**
     * When true, initView sends the first request itself instead of waiting for innerLazyLoad.
     */
    private boolean mNeedLoadWhileInit = false;
    private boolean mIsInit = false;

    private View mViewNoNobleContainer;
    private SimpleDraweeView mSdvNoNobleAvatar;
    private TextView mTvNoNobleHelloName;
    private TextView mTvNoNobleNumberSeen;

    public static SeenMeFragment newInstance(String type, boolean loadWhileInit) {
        SeenMeFragment seenMeFragment = new SeenMeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("load_while_init", loadWhileInit);
        seenMeFragment.setArguments(bundle);
        return seenMeFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            mNeedLoadWhileInit = bundle.getBoolean("load_while_init");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loading_list;
    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        adapter = new SeenMeAdapter(getActivity());

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        // Pulling up on the list calls onLoadMore.
        mLRecyclerView.setOnLoaMoreListener(() -> onLoadMore());

        // Only "viewed", in any letter case, gets the no-visitors text; every other type gets the
        // other message.
        setEmpty(type.equalsIgnoreCase("viewed") ? "没有访客" : "没看过任何人", null, null, null);
        if (mNeedLoadWhileInit)
            initData();

        mViewNoNobleContainer = rootView.findViewById(R.id.cl_no_noble);
        mSdvNoNobleAvatar = rootView.findViewById(R.id.sdv_no_noble_avatar);
        mTvNoNobleHelloName = rootView.findViewById(R.id.tv_no_noble_name);
        mTvNoNobleNumberSeen = rootView.findViewById(R.id.tv_no_noble_number_sean);

        // The open button on the no-permission panel starts NobleActivity.
        rootView.findViewById(R.id.tv_no_noble_open).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), NobleActivity.class));
        });
    }

    @Override
    protected void onRefresh() {
        page = 1;
        initData();
    }

    private void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }


    /**
     * Sets the page that the next initData call requests; it does not reload by itself.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Fills the panel with the avatar from the reply, the current user's nickname from
     * PreferenceManager and the visitor count.
     */
    private void showNoPermission(ViewList viewList) {
        mViewNoNobleContainer.setVisibility(View.VISIBLE);
        mSdvNoNobleAvatar.setImageURI(OtherUtils.getFileUrl(viewList.getAvatar()));
        mTvNoNobleHelloName.setText("Hi，" + PreferenceManager.getInstance().getUserNickName());
        mTvNoNobleNumberSeen.setText(String.format(VISITED_NUM_FORMAT, viewList.getCount()));
    }

    private void initData() {
        // Does nothing until initView has created the adapter.
        if (adapter == null) {
            return;
        }

        // The full-screen loading view is limited to the time before the first reply, and only
        // while the list is empty.
        if (!mIsInit && adapter.getItemCount() == 0) {
            showLoadingView();
        }

        // For example, type viewed on page 2 requests "view_list&type=viewed&page=2".
        String url = ApiUtils.getApiUserInfo("view_list&type=" + type + "&page=" + page);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mIsInit = true;
                try {
                    hideLoadingView();
                    mRefreshLayout.setRefreshing(false);
                    ViewList viewList = JSON.parseObject(response.optString("view_list"), ViewList.class);

                    // A show value of 0 hides the list, sets its status to STATUS_NONE and shows
                    // the panel, returning before the adapter or page is touched.
                    if (viewList.getShow() == 0) {
                        mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                        mRefreshLayout.setVisibility(View.GONE);
                        showNoPermission(viewList);
                        return;
                    }
                    mViewNoNobleContainer.setVisibility(View.GONE);

                    mRefreshLayout.setVisibility(View.VISIBLE);

                    // Page 1 replaces the list; later pages append.
                    if (page == 1) {
                        adapter.clear();
                    }

                    ArrayList<User> userArrayList = viewList.getList();
                    adapter.addAll(userArrayList);
                    showHasNetWorkView(adapter.getItemCount() > 0);

                    // Rolls back only a pull-up that returned nothing, so the next pull-up retries
                    // the same page.
                    if (isPullUpRefresh && userArrayList.size() == 0) {
                        page--;
                    }
                    mLRecyclerView.loadingComplete();
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                    // STATUS_NO_MORE_DATA when this reply is empty or fewer than 10 users are
                    // listed in total: a first page of 7 stops there, while a first page of 10
                    // stays STATUS_NORMAL.
                    LoadMoreRecyclerView.Status status = userArrayList.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : adapter.getItemCount() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    mLRecyclerView.setStatus(status);
                } catch (Exception e) {
                    mRefreshLayout.setRefreshing(false);
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFirstLoad = false;
                isPullUpRefresh = false;
                mLRecyclerView.loadingComplete();
                mRefreshLayout.setRefreshing(false);
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                mIsInit = true;
                // Page 1 is never rolled back; a later page is, so the retry button or the next
                // pull-up asks for it again.
                if (page != 1)
                    page--;
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        // After the first reply, the visitor list reloads from page 1 each time the fragment
        // resumes; other types do not reload.
        if (mIsInit && "viewed".equalsIgnoreCase(type)) {
            page = 1;
            initData();
        }
    }

    @Override
    protected void innerLazyLoad() {
        //if already triggered
        if (!isFirstLoad) return;
        initData();
    }
}
