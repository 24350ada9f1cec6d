/*
 * Shows one tab of tasks, chosen by the TaskTag given to newInstance, in a pull-to-refresh list
 * that can carry a banner header. Data loads right after initView when init_in_first was true, or
 * later through loadData, which stops calling once any response has arrived. Pull-to-refresh and a
 * successful prizeTask reload through initData. One user-info response fills the user field, which
 * the apprentice button reads, and the task list. For type_id "1" it also fills the banner texts
 * and the detail link. showDialog shows a rules popup with the given text.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.apprentice.InviteFriendActivity;
import com.pelvonor.chat.modules.me.adapter.TaskAdapter2;
import com.pelvonor.chat.modules.me.model.TaskResponse;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONObject;

public class TaskFragment2 extends BaseLazyFragment implements OnRefreshListener {

    private TaskAdapter2 mAdapter;
    /**
     * From the init_in_first argument. When true, initView loads data immediately instead of
     * waiting for loadData.
     */
    private boolean mIsInitInFirst;
    /**
     * Tab descriptor from the arguments. Its type_id goes into every list request, and type_id "1"
     * enables the banner, so it must be set before initData runs.
     */
    private TaskTag mTaskTag;

    /**
     * Wraps mAdapter so the banner can be added as a header row at position 0.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private TextView mTvYesterdayValue;
    private TextView mTvRealTimeValue;
    private TextView mTvTaskTip;
    /**
     * Inflated in initBannerView but attached to the list only in setupBanner.
     */
    private View mViewBanner;
    /**
     * Link taken from excellent_url. The banner's tv_detail click does nothing while it is null or
     * empty.
     */
    private String mTaskDetailUrl;
    private ProgressBar mProgressBar;
    /**
     * Set in the first success callback, whatever the body holds. From then on loadData skips its
     * call, while initData itself never checks it.
     */
    private boolean mHasLoadData = false;
    private TextView mTvGetApprentice;
    /**
     * Parsed from each successful list response. getApprentice ignores clicks until it is set.
     */
    private User user;

    /**
     * Arguments go in a Bundle so onCreate can read them back, including after the system
     * recreates the fragment.
     */
    public static TaskFragment2 newInstance(boolean isInit, TaskTag taskTag) {
        Bundle args = new Bundle();
        args.putBoolean("init_in_first", isInit);
        args.putSerializable("tag", taskTag);
        TaskFragment2 fragment = new TaskFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments leave init_in_first false and mTaskTag null.
            mIsInitInFirst = getArguments().getBoolean("init_in_first", false);
            mTaskTag = (TaskTag) getArguments().getSerializable("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_detail, inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Left empty because loading here is driven by init_in_first and loadData instead.
     */
    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void initView() {
        super.initView();
        // Banner views must exist before any response reaches setupBanner, and loadData may
        // already run later in this method.
        initBannerView();
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_detail_recyclerview);

        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TaskAdapter2(this, getActivity());

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);

        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // The cast relies on the list's item animator being a SimpleItemAnimator. Disabling change
        // animations, with zero duration, makes notified row changes redraw without a fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);

        mLRecyclerView.setHasFixedSize(true);
        // Removes the list footer, leaving the optional banner as the only extra row.
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            // Pauses Fresco image loading while the list is dragged or settling and resumes it
            // once scrolling stops.
            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                }
            }
        });
        // Runs only after the list and adapters exist, because initData's callbacks touch
        // mLRecyclerView, mAdapter and mLRecyclerViewAdapter.
        if (mIsInitInFirst) {
            loadData();
        }

        mTvGetApprentice = rootView.findViewById(R.id.tv_get_apprentice);
        // Stored gender value 1 shows the apprentice section; any other value hides it.
        boolean isBoy = PreferenceManager.getInstance().getUserGender() == 1;
        rootView.findViewById(R.id.cl_apprentice).setVisibility(isBoy ? View.VISIBLE : View.GONE);
        mTvGetApprentice.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                getApprentice();
            }
        });
    }

    private void getApprentice() {
        // Null until a list response arrives, so early clicks do nothing.
        if (user == null) return;
        Intent intent;
        // A top inviter with a non-empty nickname leads to InviteFriendActivity. Otherwise a toast
        // asks the user to 拜师 first, and ApprenticeActivity opens.
        if (user.getTop_inviter() != null && !TextUtils.isEmpty(user.getTop_inviter().getNickname())) {
            intent = new Intent(getContext(), InviteFriendActivity.class);
        } else {
            ToastUtils.getInstance().showToast("请先拜师");
            intent = new Intent(getContext(), ApprenticeActivity.class);
        }
        startActivity(intent);
    }

    public void loadData() {
        // Returns once any response has arrived. It also returns before onCreateView has set
        // rootView, when there are no views to fill.
        if (mHasLoadData) return;
        if (rootView == null) return;
        initData();
    }

    private void initBannerView() {
        // attachToRoot is false, so the banner stays detached until setupBanner adds it as a
        // header.
        mViewBanner = LayoutInflater.from(getContext()).inflate(R.layout.task_list_banner, (ViewGroup) rootView, false);
        mTvYesterdayValue = mViewBanner.findViewById(R.id.tv_yesterday_value);
        mTvRealTimeValue = mViewBanner.findViewById(R.id.tv_realtime_value);
        mTvTaskTip = mViewBanner.findViewById(R.id.tv_task_tip);

        mViewBanner.findViewById(R.id.tv_detail).setOnClickListener(v -> {
            if (TextUtils.isEmpty(mTaskDetailUrl)) return;
            AppChromeActivity.showWebView(getContext(), "优质主播任务", mTaskDetailUrl);
        });
    }

    public void initData() {
        // Shows the spinner for the whole request; both the success and error callbacks hide it.
        mProgressBar.setVisibility(View.VISIBLE);
        // The tab's type_id is appended after the key list as its own query parameter.
        String url = ApiUtils.getApiUserInfo("top_inviter|live_property_text|yesterday_live_property_text|yesterday_live_property_diff|task_white_list|excellent_url|task_list&type_id="
                + mTaskTag.getType_id());

        JsonObjectRequest request = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mProgressBar.setVisibility(View.GONE);
                mLRecyclerView.setVisibility(View.VISIBLE);
                // Set before the body is checked, so even a reply flagged by showErrorCode counts
                // as loaded for loadData.
                mHasLoadData = true;
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {

                        // The same JSON is parsed twice: once as User for top_inviter, and once as
                        // TaskResponse for the list and banner fields.
                        user = JSON.parseObject(response.toString(), User.class);

                        TaskResponse taskResponse = JSON.parseObject(response.toString(), TaskResponse.class);

                        mAdapter.addAll(taskResponse.getTask_list());
                        // Only the tab whose type_id is "1", compared ignoring case, gets the
                        // banner.
                        if ("1".equalsIgnoreCase(mTaskTag.getType_id()))
                            setupBanner(taskResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passes whether the adapter now holds any rows, together with a retry action that
                // reruns initData.
                showNewNoNetWorkView(mAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                // Ends the pull-to-refresh indicator; the error path below does the same.
                mLRecyclerView.refreshComplete();
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                mLRecyclerView.refreshComplete();
                mLRecyclerViewAdapter.notifyDataSetChanged();
                // The error path always passes false, with the same retry action.
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void prizeTask(String id) {
        // A null id returns before any popup or request.
        if (id == null) return;
        // The task id is appended as a task_id query parameter to the task-log create URL.
        String url = ApiUtils.getApiTaskLogCreate("&task_id=" + id);
        PopLoading.getInstance().setText("领取中...").show(getActivity());
        JsonObjectRequest request = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(getActivity());
                try {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        User_Vip_Gift user_vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                        if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                            List<PrizeBean> list = user_vip_gift.getPrize();
                            if (list != null && !list.isEmpty()) {
                                new ReceiveRewardDialog(getActivity(), list).show();
                            }
                            // After an ok claim, reloads the tab through initData so the list
                            // reflects the claim.
                            onRefresh();
                        }
                        ToastUtils.getInstance().showToast("领取成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // With 0 retries, a claim is sent once with a 5000 ms timeout and is not resent after a
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void getBannerFromData() {
        String url = ApiUtils.getApiUserInfo("ad_list&code=task_banner");
        JsonObjectRequest request = new JsonObjectRequest(url,
                null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                Ad_list ad_list = JSONUtil.fromJSON(response, Ad_list.class);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setupBanner(TaskResponse taskResponse) {
        // A null response returns early and leaves the banner as it was.
        if (taskResponse == null) return;

        mTaskDetailUrl = taskResponse.getExcellent_url();
        // The tip row is visible only when task_white_list is non-empty.
        mTvTaskTip.setVisibility(TextUtils.isEmpty(taskResponse.getTask_white_list()) ? View.GONE : View.VISIBLE);
        mTvTaskTip.setText(taskResponse.getTask_white_list());
        String title = taskResponse.getLive_property_text();
        // The diff is appended straight after the live text, e.g. text "A" and diff "+5" give
        // "A+5". An empty diff leaves the text unchanged.
        if (!TextUtils.isEmpty(taskResponse.getYesterday_live_property_diff())) {
            title += taskResponse.getYesterday_live_property_diff();
        }
        mTvRealTimeValue.setText(title);
        mTvYesterdayValue.setText(taskResponse.getYesterday_live_property_text());
        // Drops the header left by an earlier load before adding the banner again.
        RecyclerViewUtils.removeHeaderView(mLRecyclerView);
        mLRecyclerViewAdapter.addHeaderView(mViewBanner);
        // Position 0 is the header row in the wrapping adapter.
        mLRecyclerViewAdapter.notifyItemChanged(0);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns initData directly, bypassing the mHasLoadData check in loadData.
        initData();
    }

    /**
     * @Description 规则弹框
     */
    public void showDialog(String str) {
        // Uses the rule layout with the given text and 知道了 as the confirm label, passing an empty
        // string as the other button's text.
        PopConfirmView.getInstance().setTitle("规则").setLayoutId(R.layout.action_rule_popconfirmview).setText(str, true, true).setNoText("").setYesText("知道了").show(getActivity());
    }
}
