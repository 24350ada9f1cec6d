/*
 * Shows the award-type task list in a lazily loaded fragment and lets the user claim a VIP gift.
 * initView binds the views, creates the adapter and marks the fragment prepared, then calls
 * lazyLoad. lazyLoad fetches the task list, two text strings and the VIP-claim flag in one request
 * and refills the adapter. The adapter's update callback reruns initData, so the list reloads
 * after a task changes. Tapping the claim button requests the prize: a "to_vip" error offers the
 * recharge screen, and success shows the rewards and disables the button.
 */
package com.pelvonor.chat.modules.room.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.Task;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.adapter.TaskAdapter;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONException;

public class AwardTaskFragment extends BaseLazyFragment implements View.OnClickListener {
    private TaskAdapter adapter;
    /**
     * Set at the end of initView. Until then initData returns early, because the views and the
     * adapter are not bound yet.
     */
    private boolean isPreared = false;

    private TextView tv_receive;
    private TextView tv_task_string1;
    private TextView tv_task_string2;
    private Activity activity;
    /**
     * The loading popup shows only on the first fetch; reloads triggered by the adapter refresh
     * without it.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter constructor in initView.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_task, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        rootView.findViewById(R.id.vip_layout).setVisibility(View.GONE);
        tv_receive = rootView.findViewById(R.id.tv_receive);
        tv_receive.setOnClickListener(this);
        // The claim button stays hidden until the first response decides its state.
        tv_receive.setVisibility(View.GONE);
        tv_task_string1 = rootView.findViewById(R.id.tv_task_string1);
        tv_task_string2 = rootView.findViewById(R.id.tv_task_string2);

        // 列表数据
        RecyclerView rv_task_list = rootView.findViewById(R.id.rv_task_list);
        rv_task_list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskAdapter(activity);
        adapter.setOnUpdateListener(new TaskAdapter.OnUpdateListener() {
            @Override
            public void onUpdate() {
                // Reloads from the server whenever an item reports a change.
                initData();
            }
        });
        rv_task_list.setAdapter(adapter);

        isPreared = true;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    // 服务器拉取数据
    public void initData() {
        if (!isPreared) {
            return;
        }

        if (isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(getActivity());
            isFirstLoad = false;
        }

        // One user-info request asks for four pipe-separated fields, limited to award tasks by
        // task_type.
        String url = ApiUtils.getApiUserInfo("task_list|task_string1|task_string2|task_vip_can_get&task_type=award");
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // The popup is hidden before the error check, so it closes whatever the
                        // outcome.
                        PopLoading.getInstance().hide(getActivity());
                        if (MySingleton.showErrorCode(getActivity(), response)) {
                            return;
                        }
                        if (tv_receive != null) {
                            // "1" means the VIP gift can be claimed, so the button is enabled at
                            // full alpha. Any other value, including a missing one, shows it as
                            // already claimed at half alpha.
                            if (TextUtils.equals("1", response.optString("task_vip_can_get"))) {
                                tv_receive.setText("领取");
                                tv_receive.setEnabled(true);
                                tv_receive.setAlpha(1f);
                            } else {
                                tv_receive.setText("已领取");
                                tv_receive.setEnabled(false);
                                tv_receive.setAlpha(.5f);
                            }
                            tv_receive.setVisibility(View.VISIBLE);
                        }
                        tv_task_string1.setText(response.optString("task_string1"));
                        tv_task_string2.setText(response.optString("task_string2"));
                        // The list is replaced as a whole; if task_list is absent, get throws and
                        // the old list stays on screen.
                        List<Task> taskList = JSON.parseArray(response.get("task_list").toString(), Task.class);
                        adapter.clear();
                        adapter.addAll(taskList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
            PopLoading.getInstance().hide(getActivity());
        });
        // 5-second timeout, 3 retries and backoff multiplier 1, so every retry keeps the same
        // 5-second timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(req);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_receive) {
            getVipGift();
        }
    }

    private void getVipGift() {
        String url = ApiUtils.getApiUserGetVipPrize();
        JsonObjectRequest req = new JsonObjectRequest(url, null,
            response -> {
                try {
                    // This is checked before the generic error handler so that the to_vip case
                    // gets a confirm dialog linking to recharge; all four conditions must hold.
                    if (response.has("status") && !response.getString("status").equals("ok")
                            && response.has("err_code") && response.getString("err_code").equalsIgnoreCase("to_vip")) {
                        String errMsg = response.has("err_msg") ? response.getString("err_msg") : "";
                        PopConfirmView
                            .getInstance()
                            .setText(errMsg)
                            .setYesText("去开通VIP")
                            .setYesClickListener(v -> {
                                Intent intent = new Intent(getActivity(), RechargeActivity.class);
                                // RechargeActivity is opened with pagerPosition set to 1.
                                intent.putExtra("pagerPosition", 1);
                                startActivity(intent);
                            })
                            .show(getActivity());
                        return;
                    }
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    User_Vip_Gift user_vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                    // The status is checked again on the parsed object. The reward dialog opens
                    // only when there is at least one prize, but the button is disabled on any
                    // "ok" status.
                    if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                        List<PrizeBean> gifts = user_vip_gift.getPrize();
                        if (gifts != null && !gifts.isEmpty()) {
                            new ReceiveRewardDialog(getContext(), gifts).show();
                        }
                        if (tv_receive != null) {
                            tv_receive.setText("已领取");
                            tv_receive.setEnabled(false);
                            tv_receive.setAlpha(.5f);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            },
            error -> MySingleton.showVolleyError(getContext(), error));
        // Same timeout and retry policy as the task list request.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(req);
    }
}
