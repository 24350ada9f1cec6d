/*
 * Shows one paged contact list, either followed users, fans or friends, chosen by the "type"
 * argument, and fetches it from the user-info API with Volley into a ContactAdapter. initView
 * builds the list and empty-page texts and preloads only the "fav" type; other types wait for the
 * first lazy load. The fields page, isPullUpRefresh and isFirstLoad are shared between the request
 * starters (refresh, load-more, lazy load) and the response callbacks. Those callbacks clear rows
 * on page 1, append otherwise, roll page back when a load-more brings nothing or fails, and set
 * the footer's no-more or normal state.
 */
package com.pelvonor.chat.modules.contact;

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
import com.pelvonor.chat.modules.contact.adapter.ContactAdapter;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactPagerFragment extends BaseLoadingStatusFragment {
    /**
     * A 1-based page number sent as "&page=". It is raised before a load-more and lowered again
     * when that load returns nothing or fails.
     */
    private int page = 1;
    private ContactAdapter adapter;
    /**
     * Stays "fav" when there are no arguments. Any value other than "fav" or "fans" is handled as
     * the friend list.
     */
    private String type = "fav";
    private boolean isPrepared;
    /**
     * True only while a load-more is in flight. It chooses the range notification over a full
     * refresh and stops an empty page from replacing rows already shown.
     */
    private boolean isPullUpRefresh;
    private TextView textView_count;
    /**
     * Cleared by the first successful parse or by a network error, after which innerLazyLoad no
     * longer fetches.
     */
    private boolean isFirstLoad = true;

    /**
     * The type travels in the arguments Bundle, so it is read back in onCreate even when the
     * FragmentManager recreates the fragment.
     */
    public static ContactPagerFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        ContactPagerFragment translucentFragment = new ContactPagerFragment();
        translucentFragment.setArguments(args);
        return translucentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        textView_count = (TextView) rootView.findViewById(R.id.textView_count);
        mLRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ContactAdapter(getActivity());
        //解决刷新item闪烁问题
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (mItemAnimator != null) {
            mItemAnimator.setSupportsChangeAnimations(false);
        }
        mLRecyclerView.setAdapter(adapter);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnLoaMoreListener(() -> {
                onLoadMore();
        });

        isPrepared = true;
        // Installs the type's empty texts before any data arrives, so an empty first response has
        // something to show.
        setEmptyPage();

        //预加载
        if ("fav".equalsIgnoreCase(type)) {
            initData();
        }
    }

    /**
     * Each refresh button calls initData with the current page. A failed load-more has already
     * rolled page back by then.
     */
    private void setEmptyPage() {
        switch (type) {
            case "fav":
                setEmpty("没有关注的人", "遇到感兴趣的人关注后就能在这里找到Ta", "刷新一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                break;
            case "fans":
                setEmpty("没有粉丝", "去和别人沟通，才会让别人关注你哦", "刷新一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                break;
            default:
                setEmpty("没有密友", "和人视频速配，增加密友数量吧", "刷新一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_loading_list;
    }

    @Override
    protected void innerLazyLoad() {
        // Only the first lazy load fetches; later selections keep whatever rows are already
        // loaded.
        if (!isFirstLoad) {
            return;
        }
        page = 1;
        initData();
    }

    protected void initData() {
        // The adapter only exists after initView, so a call made earlier does nothing.
        if (adapter == null) {
            return;
        }
        // The full loading view appears only when there are no rows, so a refresh or load-more
        // keeps existing rows visible.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }

        // The query names a count and a list field, then the page. For example, "fans" on page 3
        // becomes "follow_count|follow_list&page=3".
        String apiType = "&page=" + page;
        switch (type) {
            case "fav":
                apiType = "fav_count|fav_list" + apiType;
                break;
            case "fans":
                apiType = "follow_count|follow_list" + apiType;
                break;
            default:
                apiType = "friend_count|friend_list" + apiType;
                break;
        }
        String url = ApiUtils.getApiUserInfo(apiType);
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                mRefreshLayout.setRefreshing(false);
                try {
                    // A parse failure or any error further down jumps to the catch block below.
                    User user = JSON.parseObject(response.toString(), User.class);
                    // Page 1 means a first load or a refresh, so old rows are dropped before the
                    // new ones are added.
                    if (page == 1){
                        adapter.clear();
                    }
                    // This stays empty unless the typed list has rows. Its size later drives the
                    // range notification, the page rollback and the footer status.
                    ArrayList<User> datas = new ArrayList<>();
                    switch (type){
                        case "fav":
                            if (user != null && user.getFav_list() != null && user.getFav_list().size() != 0) {
                                adapter.addAll(user.getFav_list());
                                datas = user.getFav_list();
                                textView_count.setText("关注人数：" + user.getFav_count());
                            } else if (user != null && user.getFav_list() != null && user.getFav_list().size() == 0 && !isPullUpRefresh) {
                                setEmptyViewReset();
                            }
                            break;
                        case "fans":
                            if (user != null && user.getFollow_list() != null && user.getFollow_list().size() != 0) {
                                adapter.addAll(user.getFollow_list());
                                datas = user.getFollow_list();
                                textView_count.setText("粉丝人数：" + user.getFollow_count());
                            } else if (user != null && user.getFollow_list() != null && user.getFollow_list().size() == 0 && !isPullUpRefresh) {
                                setEmptyViewReset();
                            }
                            break;
                        default:
                            if (user != null && user.getFriend_list() != null && user.getFriend_list().size() != 0) {
                                adapter.addAll(user.getFriend_list());
                                datas = user.getFriend_list();
                                textView_count.setText("密友人数：" + user.getFriend_count());
                            } else if (user != null && user.getFriend_list() != null && user.getFriend_list().size() == 0 && !isPullUpRefresh) {
                                setEmptyViewReset();
                            }
                            break;
                    }
                    // Inside ProtectChooseFriendActivity, the count label is overwritten with a
                    // choosing prompt.
                    if (getActivity() instanceof ProtectChooseFriendActivity) {
                        textView_count.setText("选择想要守护的Ta");
                    }

                    showHasNetWorkView(adapter.getItemCount() > 0);

                    if (isPullUpRefresh) {
                        // With 20 rows after appending 10, this notifies 10 rows from index 10.
                        adapter.notifyItemRangeChanged(adapter.getItemCount() - datas.size(), datas.size());
                        // An empty load-more puts page back, so the next load-more asks for the
                        // same page again.
                        if (datas.size() == 0) {
                            page--;
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    mLRecyclerView.loadingComplete();
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                    LoadMoreRecyclerView.Status status = null;
                    // The footer shows no more data when this response added nothing or the total
                    // is under 10 rows. For example, a first page of 7 rows shows no more, while
                    // 10 rows with new data keeps it normal.
                    if (datas.size() == 0) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else if (adapter.getItemCount() < 10) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                    mLRecyclerView.setStatus(status);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isPullUpRefresh) {
                        page--;
                    }
                    isPullUpRefresh = false;
                    mLRecyclerView.loadingComplete();
                    mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike a parse failure, a network error clears isFirstLoad, so only the retry
                // button or a refresh fetches again.
                isFirstLoad = false;
                isPullUpRefresh = false;
                mRefreshLayout.setRefreshing(false);
                mLRecyclerView.loadingComplete();
                mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);

                // On a failed load-more the page steps back, for example from 3 to 2. A failed
                // first page stays at 1.
                if (page != 1) {
                    page--;
                }
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Allows up to 3 retries. Volley adds the timeout times the multiplier after each attempt,
        // so the timeouts run 5, 10, 20 and 40 seconds.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

    private void setEmptyViewReset() {
        // Acts only while the count label has text. It clears the label and reinstalls the
        // empty-page texts, so repeated empty responses do this once.
        if (!textView_count.getText().toString().isEmpty()) {
            textView_count.setText("");
            setEmptyPage();
        }
    }

    private void onLoadMore() {
        //上拉刷新
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    protected void onRefresh() {
        // Resetting to page 1 makes the response clear the adapter and reload from the start.
        page = 1;
        initData();
    }


}
