/*
 * Shows a paged list of fan users loaded from the user-info API, asking for
 * follow_count|follow_list and a page number. initView wires the list, adapter and empty page,
 * then loads the first page; pull-to-refresh sets page back to 1 and load-more increments it, and
 * both go through initData. The response handler reads the shared page and isPullUpRefresh fields
 * to decide whether to replace or append rows. Failed or empty load-more requests step page back
 * so that the same page is asked for again.
 */
package com.pelvonor.chat.modules.fav;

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
import com.pelvonor.chat.modules.fav.adapter.FansAdapter;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FansFragment extends BaseLoadingStatusFragment {
    /**
     * Page asked for by the next request; 1 means the list is replaced.
     */
    private int page = 1;
    private FansAdapter adapter;
    private TextView textView_count;
    /**
     * True while a load-more request is pending; every response sets it back to false.
     */
    private boolean isPullUpRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        textView_count = rootView.findViewById(R.id.textView_count);

        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(layoutManager);
        adapter = new FansAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        // Reaching the end of the list runs onLoadMore.
        mLRecyclerView.setOnLoaMoreListener(() -> onLoadMore());
        setEmptyPage();
        // The first load runs only after the adapter exists, since initData returns early without
        // one.
        initData();
    }

    private void setEmptyPage() {
        // The empty page's button reloads the current page.
        setEmpty("没有粉丝", "去和别人沟通，才会让别人关注你哦", "刷新一下", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });
    }


    protected void initData() {
        if (adapter == null) {
            return;
        }
        // The full-screen loading view is shown only when nothing is listed yet.
        if (adapter.getItemCount() == 0)
            showLoadingView();
        // Example: page 2 asks for follow_count|follow_list with &page=2 appended.
        String api = "&page=" + page;
        final String url = ApiUtils.getApiUserInfo("follow_count|follow_list" + api);
        final JsonObjectRequest mHistoryRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mRefreshLayout.setRefreshing(false);
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    // Page 1 replaces the list, so a refresh drops the old rows before new ones
                    // are added.
                    if (page == 1){
                        adapter.clear();
                    }
                    List<User> datas = new ArrayList<>();
                    if (user != null && user.getFollow_list() != null && user.getFollow_list().size() != 0) {
                        adapter.addAll(user.getFollow_list());
                        datas = user.getFollow_list();
                        textView_count.setText("粉丝人数：" + user.getFollow_count());
                    } else {
                        // An empty follow list on a first or refreshed page clears the count text
                        // and sets up the empty page again; an empty load-more page leaves the
                        // list unchanged.
                        if (user != null && user.getFollow_list() != null && user.getFollow_list().size() == 0 && !isPullUpRefresh){
                            setEmptyViewReset();
                        }
                    }
                    // When the host is ProtectChooseFriendActivity, the header shows a choose
                    // prompt in place of the count.
                    if (getActivity() instanceof ProtectChooseFriendActivity) {
                        textView_count.setText("选择想要守护的Ta");
                    }

                    showHasNetWorkView(adapter.getItemCount() > 0);

                    if (isPullUpRefresh) {
                        // Appended rows are the last datas.size() items; an empty load-more page
                        // steps page back so that the next load-more asks for it again.
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - datas.size(), datas.size());
                        if (datas.size() == 0) {
                            page--;
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    mLRecyclerView.loadingComplete();
                    isPullUpRefresh = false;
                    // Load-more stops when the page was empty or when fewer than 10 rows are
                    // listed in total; 7 rows after page 1 stops it, while 10 or more keep it on.
                    LoadMoreRecyclerView.Status status = datas.size() == 0 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
                            : (adapter.getItemCount() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA
                            : LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    mLRecyclerView.setStatus(status);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure keeps load-more enabled and undoes the page step of a
                    // load-more.
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    if (isPullUpRefresh && page != 1)
                        page--;
                    isPullUpRefresh = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isPullUpRefresh = false;
                mRefreshLayout.setRefreshing(false);
                mLRecyclerView.loadingComplete();
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                // On a network error page goes back one step unless it is 1, so the retry view,
                // which reruns initData, asks for the same page again.
                if (page != 1)
                    page--;
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });

            }
        });
        // 5 s timeout, up to 3 retries, and a backoff multiplier of 1.0, so every retry also waits
        // 5 s.
        mHistoryRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(mHistoryRequest);
    }

    private void setEmptyViewReset() {
        // Runs only when the count text is not empty, so repeated empty responses do not set up
        // the empty page again.
        if (!textView_count.getText().toString().isEmpty()) {
            textView_count.setText("");
            setEmptyPage();
        }
    }

    private void onLoadMore() {
        // The flag tells the response handler to append rows and to undo the page step if the page
        // comes back empty.
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    protected void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_loading_list;
    }
}
