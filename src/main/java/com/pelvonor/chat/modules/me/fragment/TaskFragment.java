/*
 * Shows the user's task list, two header texts and a VIP gift claim button, all filled from one
 * user-info request. initView wires the views and an adapter whose update callback re-runs
 * initData. It then sets isPreared and loads at once. initData does nothing until that flag is
 * set, and each successful response replaces the adapter contents. Tapping the claim button calls
 * getVipGift. If the server answers with err_code to_vip, it offers a jump to RechargeActivity;
 * otherwise it shows the prizes and switches the button to its claimed state.
 */
package com.pelvonor.chat.modules.me.fragment;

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
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.adapter.TaskAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONException;

public class TaskFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach and passed to TaskAdapter when initView builds the adapter.
     */
    private Activity activity;
    private TaskAdapter adapter;
    private TextView tv_receive;
    /**
     * Becomes true only at the end of initView. Until then initData returns at once, because it
     * writes to views and to the adapter created there.
     */
    private boolean isPreared = false;
    /**
     * Lets only the first initData call show the loading popup. Later reloads, such as those from
     * the adapter's update callback, run without it.
     */
    private boolean isFirstLoad = true;
    private TextView tv_task_string1;
    private TextView tv_task_string2;


    //fragment与activity产生关联是 回调这个方法
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    //fragment被创建时调用
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    //创建fragment的布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_task, inflater, container, savedInstanceState);
    }

    //初始化控件和点击事件
    @Override
    protected void initView() {
        super.initView();
        //隐藏VIP布局
        rootView.findViewById(R.id.vip_layout).setVisibility(View.GONE);
        //领取VIP豪礼
        tv_receive = (TextView) rootView.findViewById(R.id.tv_receive);
        tv_receive.setOnClickListener(this);
        // Kept hidden until a task response sets its label and enabled state, so the button is
        // never shown before its state is known.
        tv_receive.setVisibility(View.GONE);
        tv_task_string1 = (TextView) rootView.findViewById(R.id.tv_task_string1);
        tv_task_string2 = (TextView) rootView.findViewById(R.id.tv_task_string2);

        RecyclerView rv_task_list = (RecyclerView) rootView.findViewById(R.id.rv_task_list);
        rv_task_list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskAdapter(activity);
        // The adapter calls this back to reload both the whole list and the claim button state
        // through initData.
        adapter.setOnUpdateListener(new TaskAdapter.OnUpdateListener() {
            @Override
            public void onUpdate() {
                initData();
            }
        });
        rv_task_list.setAdapter(adapter);
        // Set only after the adapter and all views exist, so the lazyLoad call right after it
        // performs the first real fetch.
        isPreared = true;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    //获取任务数据集合
    public void initData() {
        if (!isPreared) {
            return;
        }
        if (isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(getActivity());
            isFirstLoad = false;
        }

        // The pipe-separated names are exactly the fields read back below: task_list, the two
        // header strings and task_vip_can_get.
        String url = ApiUtils.getApiUserInfo("task_list|task_string1|task_string2|task_vip_can_get");

        // With a null body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        PopLoading.getInstance().hide(getActivity());
                        // The views and list change only when showErrorCode returns false.
                        // Otherwise the popup is just hidden and the previous list stays.
                        if (!MySingleton.showErrorCode(getActivity(), response)) {

                            //判断vip
                            if (tv_receive != null) {
                                // Only the exact string "1" enables claiming. Any other value,
                                // including a missing key (optString then gives an empty string),
                                // shows the disabled 已领取 state at half alpha.
                                if (TextUtils.equals("1", response.optString("task_vip_can_get"))) {
                                    tv_receive.setText("领取");
                                    tv_receive.setEnabled(true);
                                    tv_receive.setAlpha(1f);
                                } else {
                                    tv_receive.setText("已领取");
                                    tv_receive.setEnabled(false);
                                    tv_receive.setAlpha(0.5f);
                                }
                                tv_receive.setVisibility(View.VISIBLE);
                            }
                            tv_task_string1.setText(response.optString("task_string1"));
                            tv_task_string2.setText(response.optString("task_string2"));
                            //任务列表
                            Object task_list = response.get("task_list");
                            List<Task> task_list1 = JSON.parseArray(task_list.toString(), Task.class);
                            // Clearing before adding replaces the list instead of appending, so
                            // repeated reloads do not duplicate tasks.
                            adapter.clear();
                            adapter.addAll(task_list1);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }, error -> PopLoading.getInstance().hide(getActivity()));
        // 5000 ms first timeout, up to 3 retries, backoff multiplier 1.0. Volley adds timeout ×
        // multiplier on each retry, so the waits are 5000, 10000, 20000 and 40000 ms over at most
        // 4 attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_receive) {
            getVipGift();
        }
    }

    /**
     * 领取VIP礼包，非VIP时提示去开通
     */
    private void getVipGift() {
        String url = ApiUtils.getApiUserGetVipPrize();
        JsonObjectRequest vipGiftRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // The to_vip branch needs all four checks: status present and not exactly
                        // "ok", and err_code present and equal to to_vip ignoring case. Every
                        // other reply takes the normal path below.
                        if (response.has("status") && !response.getString("status").equals("ok") &&
                                response.has("err_code") && response.getString("err_code").equalsIgnoreCase("to_vip")) {
                            // Falls back to an empty message when err_msg is missing, so the popup
                            // still opens.
                            String message = "";
                            if (response.has("err_msg")) {
                                message = response.getString("err_msg");
                            }
                            PopConfirmView.getInstance().setText(message).setYesText("去开通VIP").setYesClickListener(
                                    view -> {
                                        Intent intent = new Intent(getActivity(), RechargeActivity.class);
                                        // Passes pagerPosition 1 to RechargeActivity; what that
                                        // index selects is decided there.
                                        intent.putExtra("pagerPosition", 1);
                                        startActivity(intent);
                                    }
                            ).show(getActivity());
                        } else {
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                User_Vip_Gift user_vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                                // Here status is compared ignoring case. The button switches to
                                // claimed only for ok, whether or not any prizes came back.
                                if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                                    List<PrizeBean> list = user_vip_gift.getPrize();
                                    // The reward dialog opens only for a non-null, non-empty prize
                                    // list.
                                    if (list != null && !list.isEmpty()) {
                                        new ReceiveRewardDialog(getContext(), list).show();
                                    }
                                    if (tv_receive != null) {
                                        tv_receive.setText("已领取");
                                        tv_receive.setEnabled(false);
                                        tv_receive.setAlpha(0.5f);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> MySingleton.showVolleyError(getContext(), error));
        vipGiftRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(vipGiftRequest);

    }
}
