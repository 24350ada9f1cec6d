package com.pelvonor.chat.modules.protect;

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
import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProtectForMeFragment extends BaseLoadingStatusFragment {

    private ProtectForMeAdapter adapter; // 适配器
    private TextView textView_count;
    /**
     * page is 1-based; pageSize is only used to decide when to show the no-more-data footer.
     */
    private int page = 1, pageSize = 10;
    /**
     * Set by onLoadMore and cleared once the response or error has been handled.
     */
    private boolean isPullUpRefresh;

    /**
     * Used when no arguments are set; the empty-state text in initView also keys off this value.
     */
    private String type = "to_ward_list";

    /**
     * Cleared by both the success and the error callback, so it stays true while the first request
     * is still in flight.
     */
    private boolean isFirstLoad = true;

    /**
     * The type goes into the arguments Bundle so it is restored when the system re-creates the
     * fragment.
     */
    public static ProtectForMeFragment newInstance(String type) {
       ProtectForMeFragment fragment = new ProtectForMeFragment();
        Bundle args = new Bundle();
         args.putString("type", type);
         fragment.setArguments(args);
         return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_loading_list;
    }

    @Override
    protected void initView() {
        super.initView();

        // mIvEmpty comes from the base class and may not exist in every layout, hence the null
        // check.
        if (mIvEmpty != null) {
            mIvEmpty.setImageResource(R.drawable.icon_guard_gray);
            mIvEmpty.setPadding(0, 0, 0, 0);
        }

        textView_count = (TextView) rootView.findViewById(R.id.textView_count);

        mLRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turning off change animations keeps rows from cross-fading when the change notifications
        // after a load are sent.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null)
            mItemAnimator.setSupportsChangeAnimations(false);
        adapter = new ProtectForMeAdapter(getActivity());
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);

        mLRecyclerView.setOnLoaMoreListener(() -> onLoadMore());

        // Any type other than "to_ward_list" gets the second message.
        setEmpty(type.equalsIgnoreCase("to_ward_list") ? "我还没有守护过谁" : "还没人守护我", null, null, null);
    }

    @Override
    protected void innerLazyLoad() {
        if (!isFirstLoad) {
            return;
        }
        initData();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        page = 1;
        // isPullUpRefresh is not set here, so the reply takes the page-1 path: clear, add, full
        // refresh.
        initData();
    }

    /**
     * 加载更多
     */
    private void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    private void initData() {
        if (adapter == null) {
            return;
        }
        // The loading view is shown only when nothing is listed, so a reload over existing rows
        // keeps them on screen.
        if (adapter.getItemCount() == 0)
            showLoadingView();
        // Example: type "ward_list" at page 2 gives "ward_count|ward_list&page=2"; any other type
        // leaves just "&page=2".
        String action = "&page=" + page;
        switch (type) {
            case "ward_list":
                action = "ward_count|ward_list" + action;
                break;
            case "to_ward_list":
                action = "to_ward_count|to_ward_list" + action;
                break;
        }
        String url = ApiUtils.getApiUserInfo(action);

        // With a null body this Volley request is sent as a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    isFirstLoad = false;
                    mRefreshLayout.setRefreshing(false);
                    // The whole reply is parsed as a User; only the list and count fields matching
                    // type are read from it.
                    User user = JSON.parseObject(response.toString(), User.class);
                    List<User> mList = new ArrayList<>();
                    String title = "";
                    String count = "";
                    switch (type) {
                        case "ward_list":
                            title = "守护我的人数：";
                            mList = user.getWard_list();
                            count = user.getWard_count();
                            break;
                        case "to_ward_list":
                            title = "我守护的人数：";
                            mList = user.getTo_ward_list();
                            count = user.getTo_ward_count();
                            break;
                    }
                    // A missing list counts as empty so the size checks below don't need a null
                    // case.
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }
                    textView_count.setText(title+count);
                    // The count line is hidden when the count is null or "0".
                    textView_count.setVisibility(count != null && !count.equalsIgnoreCase("0")? View.VISIBLE : View.GONE);
                    // Page 1 replaces the rows rather than adding to them.
                    if (page == 1) {
                        adapter.clear();
                    }
                    if (mList.size() != 0) {
                        adapter.addAll(mList);
                    }
                    showHasNetWorkView(adapter.getItemCount() > 0);

                    //判断是否是上拉加载操作
                    if (isPullUpRefresh) { // 如果为true,代表是上拉刷新操作,adapter就会插入数据进入,否则,adapter就的数据会刷新
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - mList.size(), mList.size());
                        // An empty load-more page steps page back, e.g. 3 becomes 2, so the next
                        // pull asks for page 3 again.
                        if (mList.size() == 0)
                            page--;
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    mLRecyclerView.loadingComplete();
                    isPullUpRefresh = false;

                    //本页无数据或总数不足一页时显示没有更多数据
                    LoadMoreRecyclerView.Status status = mList.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : (adapter.getItemCount()<pageSize? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    mLRecyclerView.setStatus(status);
                } catch (Exception e) {
                    // A failure while handling the reply rolls back a load-more's increment, keeps
                    // the rows already shown and leaves the footer normal so the user can pull
                    // again.
                    if (isPullUpRefresh && page != 1)
                        page--;
                    isPullUpRefresh = false;
                    mLRecyclerView.loadingComplete();
                    showHasNetWorkView(adapter.getItemCount() > 0);
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    mRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFirstLoad = false;
                isPullUpRefresh = false;
                mRefreshLayout.setRefreshing(false);
                mLRecyclerView.loadingComplete();
                // Captured before the rollback so the retry can tell a load-more failure from a
                // first-page one; onLoadMore then moves page forward to the failed page again.
                final boolean loadMore = page != 1;
                if (loadMore)
                    page--;
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                // Retry reissues the request for the page that failed.
                showNoNetWorkView(adapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadMore)
                            onLoadMore();
                        else
                            initData();
                    }
                });
            }
        });

        // Volley's timeout grows by the multiplier on each retry, so with 1.0 the waits are 5, 10,
        // 20 and 40 seconds across the first try and three retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
