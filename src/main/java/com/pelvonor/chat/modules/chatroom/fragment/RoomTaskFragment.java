/*
 * Shows a room's task list for one task tag and lets the user claim task rewards from it. The list
 * loads on first setup in initView, again from lazyLoad once the view is prepared and visible, and
 * again after each successful claim. Each load sends the current room id and the tag's type id.
 * The parsed response fills the adapter, keeps the user record that the apprentice button reads,
 * and, for type id "1" only, fills a banner header. The adapter holds this fragment and can call
 * back into prizeTask and showDialog.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.apprentice.InviteFriendActivity;
import com.pelvonor.chat.modules.chatroom.adapter.RoomTaskAdapter;
import com.pelvonor.chat.modules.me.model.TaskResponse;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONObject;

/**
 * The user field stays null until the first successful task response is parsed, so the apprentice
 * button does nothing before then.
 */
public class RoomTaskFragment extends BaseLazyFragment {

    private boolean isPrepared;

    private RoomTaskAdapter mRoomTaskAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private boolean mIsInitInFirst;
    private TaskTag mTaskTag;
    private TextView mTvGetApprentice;
    private String mTaskDetailUrl;
    private TextView mTvTaskTip;
    private TextView mTvYesterdayValue;
    private View mViewBanner;
    private User user;

    /**
     * The two argument keys written here must match the keys read back in onCreate.
     */
    public static RoomTaskFragment newInstance(boolean isInitInFirst, TaskTag taskTag) {
        Bundle args = new Bundle();
        args.putBoolean("init_in_first", isInitInFirst);
        args.putSerializable("tag", taskTag);
        RoomTaskFragment fragment = new RoomTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mIsInitInFirst stays false and mTaskTag stays null.
        if (getArguments() != null) {
            mIsInitInFirst = getArguments().getBoolean("init_in_first", false);
            mTaskTag = (TaskTag) getArguments().getSerializable("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_room_user_task, inflater, container, savedInstanceState);
    }

    /**
     * isPrepared only becomes true near the end of initView, so any call that comes before the
     * views exist returns here without sending a request.
     */
    @Override
    protected void lazyLoad() {
        if (!isVisible || !isPrepared) {
            return;
        }
        initTask();
    }

    @Override
    protected void initView() {
        super.initView();

        // Pull-to-refresh is turned off, so reloads happen only through lazyLoad, the retry views
        // and a successful claim.
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRoomTaskAdapter = new RoomTaskAdapter(this, getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mRoomTaskAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mTvGetApprentice = rootView.findViewById(R.id.tv_get_apprentice);
        // 仅男性用户显示拜师入口
        boolean isMale = PreferenceManager.getInstance().getUserGender() == 1;
        rootView.findViewById(R.id.cl_apprentice).setVisibility(isMale ? View.VISIBLE : View.GONE);
        // The listener is built with 1000, so repeated taps that come close together are meant to
        // open only one screen.
        mTvGetApprentice.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                getApprentice();
            }
        });

        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);

        // isPrepared is set before the banner is built and the first load is sent, so lazyLoad
        // calls made from now on also send requests.
        isPrepared = true;
        // The banner views must exist before any response reaches setupBanner, which writes to
        // them.
        initBannerView();
        initTask();
    }

    private void getApprentice() {
        if (user == null) {
            return;
        }
        Intent intent = null;
        // A top inviter with a non-empty nickname opens the invite screen. A missing inviter or an
        // empty nickname shows a toast and opens the apprentice screen.
        if (user.getTop_inviter() != null && !TextUtils.isEmpty(user.getTop_inviter().getNickname())) {
            intent = new Intent(getContext(), InviteFriendActivity.class);
        } else {
            ToastUtils.getInstance().showToast("请先拜师");
            intent = new Intent(getContext(), ApprenticeActivity.class);
        }
        startActivity(intent);
    }

    private void initBannerView() {
        // The banner is inflated with attachToRoot set to false, so it has no parent yet and can
        // be added later as a list header.
        mViewBanner = LayoutInflater.from(getContext()).inflate(R.layout.task_list_banner, (ViewGroup) rootView, false);
        mTvYesterdayValue = mViewBanner.findViewById(R.id.tv_yesterday_value);
        mTvTaskTip = mViewBanner.findViewById(R.id.tv_task_tip);
        mViewBanner.findViewById(R.id.tv_realtime_tip).setVisibility(View.GONE );
        mViewBanner.findViewById(R.id.tv_realtime_value).setVisibility(View.GONE );
        mViewBanner.findViewById(R.id.tv_detail).setOnClickListener(v->{
            // 优质主播任务列表详情页
            if (!TextUtils.isEmpty(mTaskDetailUrl)) {
                AppChromeActivity.showWebView(getContext(), "优质主播任务", mTaskDetailUrl);
            }
        });
    }

    /**
     * This runs only for type id "1". It records the detail URL, shows the tip only when the
     * white-list text is non-empty, and writes yesterday's value.
     */
    private void setupBanner(TaskResponse taskResponse) {
        if (taskResponse == null) {
            return;
        }
        mTaskDetailUrl = taskResponse.getExcellent_url();

        mTvTaskTip.setVisibility(TextUtils.isEmpty(taskResponse.getTask_white_list()) ? View.GONE : View.VISIBLE);
        mTvTaskTip.setText(taskResponse.getTask_white_list());

        mTvYesterdayValue.setText(taskResponse.getYesterday_live_property_text());
        // The existing header is removed before the banner is added again, so repeated reloads do
        // not place the banner in the list twice.
        RecyclerViewUtils.removeHeaderView(mLRecyclerView);
        mLRecyclerViewAdapter.addHeaderView(mViewBanner);
        mLRecyclerViewAdapter.notifyItemChanged(0);
    }

    /**
     * 进入房间获取任务列表
     */
    private void initTask() {

        // Without a room manager or a room id there is no room to send, so no request is made and
        // the list stays as it is.
        if (RoomController.getInstance().getRoomManager() == null || RoomController.getInstance().getRoomManager().getRoomId() == null) {
            return;
        }
        // The query asks for the inviter, the task list, the banner fields and the detail URL in
        // one call, and adds the room as the source and the tag's type id.
        String url = ApiUtils.getApiUserInfo("top_inviter|task_list|yesterday_live_property_text|yesterday_live_property_diff|task_white_list|excellent_url" + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&type_id=" + mTaskTag.getType_id());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }

                    // The same JSON body is parsed twice: once into the user, for the apprentice
                    // button, and once into the task response, for the list and the banner.
                    user = JSON.parseObject(response.toString(), User.class);

                    TaskResponse taskResponse = JSON.parseObject(response.toString(), TaskResponse.class);
                    if (taskResponse != null && taskResponse.getTask_list() != null && taskResponse.getTask_list().size() != 0) {
                        // addAll is given only the newly returned list; no clear is called here
                        // before the new tasks are added.
                        mRoomTaskAdapter.addAll(taskResponse.getTask_list());

                        if ("1".equalsIgnoreCase(mTaskTag.getType_id())) {
                            setupBanner(taskResponse);
                        }
                    } else {
                        // An empty or missing task list shows the fallback view. Its first
                        // argument says whether the adapter already has rows, and its retry button
                        // runs initTask again.
                        showNewNoNetWorkView(mRoomTaskAdapter.getItemCount() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initTask();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
                // On a network error the fallback view always gets false, whatever the adapter
                // currently holds.
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initTask();
                    }
                });
            }
        });
        // Each attempt has a 5000 ms timeout, with up to 3 retries and a backoff multiplier of
        // 1.0, so every attempt waits 5000 ms and at most 4 attempts are sent.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * 领取奖励
     *
     * @param taskId 任务id
     */
    public void prizeTask(String taskId) {
        if (taskId == null) {
            return;
        }
        // The claim carries the same room source fields as initTask, so it needs the same room id.
        if (RoomController.getInstance().getRoomManager() == null || RoomController.getInstance().getRoomManager().getRoomId() == null) {
            return;
        }
        String url = ApiUtils.getApiTaskLogCreate("&task_id=" + taskId + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }
                    User_Vip_Gift user_vip_gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                    // The list is reloaded only when the status is "ok". The reward dialog is
                    // added only when the prize list is non-empty, so an "ok" reply with no prizes
                    // still refreshes the list.
                    if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                        List<PrizeBean> prizeBeans = user_vip_gift.getPrize();
                        if (prizeBeans != null && !prizeBeans.isEmpty()) {
                            ReceiveRewardDialog receiveRewardDialog = new ReceiveRewardDialog(getActivity(), prizeBeans);
                            receiveRewardDialog.show();
                        }
                        // 刷新列表数据
                        initTask();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // With 0 retries each call sends the claim request once; a timeout goes to the error
        // listener and is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 规则弹窗
     *
     * @param text 规则内容
     */
    public void showDialog(String text) {
        // The rule text is shown in a single-button popup, with an empty "no" label and a "知道了"
        // confirm label.
        PopConfirmView.getInstance().setTitle("规则").setLayoutId(R.layout.action_rule_popconfirmview).setText(text, true, true).setNoText("").setYesText("知道了").show(getActivity());
    }
}
