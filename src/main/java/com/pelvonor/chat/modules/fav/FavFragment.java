/*
 * Fetches the fav list page by page with Volley and shows it in a LoadMoreRecyclerView backed by
 * FavAdapter, with a count header plus empty, loading and no-network states. initView builds the
 * list and triggers the first initData. Pull-to-refresh (onRefresh) resets page to 1, while
 * load-more (onLoadMore) raises page and sets isPullUpRefresh; both then call the same initData.
 * The response callback clears the adapter only for page 1, appends the rows, picks the footer
 * status and clears isPullUpRefresh. An empty load-more page, or a failed later page, steps page
 * back so the next scroll asks for that page again.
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
import com.pelvonor.chat.modules.fav.adapter.FavAdapter;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavFragment extends BaseLoadingStatusFragment {
    private FavAdapter adapter;
    private TextView textView_count;
    /**
     * True only while a load-more request is in flight. onLoadMore sets it, and the success,
     * parse-failure and error paths all clear it; it chooses between a partial and a full list
     * notification.
     */
    private boolean isPullUpRefresh;
    /**
     * 1-based page number sent to the server. It is raised before a load-more request and lowered
     * again when that page fails or comes back empty.
     */
    private int page = 1;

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

        textView_count = rootView.findViewById(R.id.textView_count);
        mLRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        // Reaching the end of the list calls onLoadMore, which pages forward.
        mLRecyclerView.setOnLoaMoreListener(() -> onLoadMore());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new FavAdapter(getActivity());

        // With change animations off, the rebinds from notifyItemRangeChanged after a load-more do
        // not run the change cross-fade.
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (null != mItemAnimator) {
            mItemAnimator.setSupportsChangeAnimations(false);
        }
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);

        setEmptyPage();

        initData();
    }

    private void setEmptyPage() {
        setEmpty("没有关注的人", "遇到感兴趣的人关注后就能在这里找到Ta", "刷新一下", view -> initData());
    }

    protected void initData() {
        // There is nothing to fill before initView has created the adapter.
        if (null == adapter)
            return;
        // The full loading view appears only when the list is empty, so a refresh or load-more
        // keeps the current rows on screen.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }

        // Both fields are requested in one call with the page appended; for example, page 2 gives
        // "fav_count|fav_list&page=2".
        String url = ApiUtils.getApiUserInfo("fav_count|fav_list" + "&page=" + page);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mRefreshLayout.setRefreshing(false);
                    User user = JSON.parseObject(response.toString(), User.class);
                    // Only the first page replaces the list; later pages append to it.
                    if (page == 1)
                        adapter.clear();

                    ArrayList<User> list = new ArrayList<>();
                    // A non-empty page is appended and updates the count header. An empty list
                    // resets the empty page only on a plain load, because an empty load-more page
                    // just marks the end.
                    if (user != null && user.getFav_list() != null && user.getFav_list().size() != 0) {
                        adapter.addAll(user.getFav_list());
                        list = user.getFav_list();
                        textView_count.setText("关注人数：" + user.getFav_count());
                    } else if (user != null && user.getFav_list() != null && user.getFav_list().size() == 0) {
                        if (!isPullUpRefresh)
                            setEmptyViewReset();
                    }
                    // Inside ProtectChooseFriendActivity, the header shows a choose prompt in
                    // place of the count.
                    if (getActivity() instanceof ProtectChooseFriendActivity) {
                        textView_count.setText("选择想要守护的Ta");
                    }
                    showHasNetWorkView(adapter.getItemCount() > 0);


                    // 刷新界面
                    if (isPullUpRefresh) {
                        // addAll has already announced the insert, so this only rebinds the new
                        // tail. For example, 10 old rows plus 5 new ones gives a start of 15 - 5 =
                        // 10 and a count of 5.
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - list.size(), list.size());

                        // An empty next page is undone, so a later scroll requests the same page
                        // number again.
                        if ((list.size()) == 0) {
                            page--;
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // 数据加载完
                    mLRecyclerView.loadingComplete();
                    isPullUpRefresh = false;
                    // An empty page, or fewer than 10 rows in total, marks the end. For example, a
                    // first page of 8 users stops paging, while 15 rows keep it enabled.
                    LoadMoreRecyclerView.Status status = (list.size() == 0) ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA :
                            (adapter.getItemCount() < 10) ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA :
                                    LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    mLRecyclerView.setStatus(status);

                } catch (Exception ex) {
                    // Parse or UI failures leave paging enabled and undo only a load-more's page
                    // step.
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    mRefreshLayout.setRefreshing(false);
                    if (isPullUpRefresh && page != 1)
                        page--;
                    isPullUpRefresh = false;
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isPullUpRefresh = false;
                mRefreshLayout.setRefreshing(false);
                mLRecyclerView.loadingComplete();
                // Page 1 is the floor; any later page that failed is stepped back so it can be
                // retried.
                if (page != 1)
                    page--;
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                // The retry action re-runs initData with the restored page.
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // The timeout starts at 5000 ms with up to 3 retries; with a backoff multiplier of 1,
        // Volley doubles the timeout after each failed attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * The body runs only while the count header still has text. It blanks the header and reapplies
     * the empty page, so repeated empty responses do not redo this.
     */
    private void setEmptyViewReset() {
        if (!textView_count.getText().toString().isEmpty()) {
            textView_count.setText("");
            setEmptyPage();
        }
    }

    /**
     * isPullUpRefresh and page must be set before the request, because initData's callback reads
     * both.
     */
    private void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    protected void onRefresh() {
        page = 1;
        initData();
    }

}
