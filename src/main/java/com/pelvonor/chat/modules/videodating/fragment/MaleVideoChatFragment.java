/*
 * Runs a male user's paid video speed-matching screen. initData fetches the user's dating stream
 * id and price text. doMatching calls the start-match API, and on success the fragment publishes
 * its camera stream under that id, loops a progress animation and sends a 3-second room heartbeat.
 * A match push from VideoDatingMsgHelper that carries match_uid starts a video call through
 * AVChatController, and the call's answer either ends matching or restarts it. mIsMatching is the
 * shared flag that gates pushes, clicks, back navigation and pause/resume handling, and a 5-second
 * online heartbeat refreshes the stream id and price while the page is resumed.
 */
package com.pelvonor.chat.modules.videodating.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.videodating.VideoDatingActivity;
import com.pelvonor.chat.modules.videodating.helper.MaleVideoChatPushHelper;
import com.pelvonor.chat.modules.videodating.helper.VideoDatingMsgHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 男生视频速配fragment
 */
public class MaleVideoChatFragment extends BaseFragment implements View.OnClickListener, Observer {


    // region ====== 字段定义 ======
    private Activity mActivity;
    /**
     * Set in onAttach(Context) and used as the context for error toasts in the Volley callbacks.
     */
    private Context mContext;
    /**
     * Inflated once and then reused by every later onCreateView call.
     */
    private View mRootView;
    /**
     * 直播推流
     */
    private MaleVideoChatPushHelper mPushHelper;
    /**
     * Stream name used for publishing while matching. It is filled by initData and by each online
     * heartbeat, and an empty value makes startMatching fetch it before matching.
     */
    private String mDatingStreamId;
    /**
     * 加载动画
     */
    private ObjectAnimator mLoadingAnimator;
    /**
     * 启动匹配按钮
     */
    private ImageView mIvStartMatching;
    /**
     * 停止匹配按钮
     */
    private ImageView mIvStopMatching;
    /**
     * 遮罩层
     */
    private ImageView mIvMaskBg;
    /**
     * 启动匹配按钮控制View
     */
    private View mViewStartMatchContainer;
    /**
     * 停止匹配按钮控制View
     */
    private View mViewStopMatchContainer;
    /**
     * 匹配价格View
     */
    private TextView mTvPrice;
    /**
     * 进度条
     */
    private ProgressBar mProgressBar;

    /**
     * 在线心跳间隔（秒）
     */
    private static final int ONLINE_HEART_BEAT_INTERAVAL = 5;
    /**
     * Seconds between match-time room heartbeats, multiplied by 1000 for postDelayed, so 3 gives a
     * 3000 ms period.
     */
    private int HearBeatInterval = 3;
    /**
     * Created in onAttach, so the heartbeat methods that dereference it assume the fragment has
     * been attached. Both heartbeat runnables are posted on it.
     */
    private VideoChatMatching mHandler;
    /**
     * 是否美颜
     */
    private boolean wtEnabled = MyApplication.wtEnabled;
    /**
     * 页面消失/显示
     */
    private boolean isStop = false;
    /**
     * 视频速配中
     */
    private boolean mIsMatching = false;
    /**
     * 是否需要重新匹配
     */
    private boolean mNeedReStartMatch = false;
    // endregion ====== 字段定义 ======

    public boolean isMatching() {
        return mIsMatching;
    }

    // region ====== Fragment生命周期方法 ======
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the views and the push helper and registers the observer, so
        // the fragment is added to VideoDatingMsgHelper once.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_male_video_chat, container, false);
            mPushHelper = new MaleVideoChatPushHelper(getActivity());
            initBeauty();
            initView();
            initData(false);
            VideoDatingMsgHelper.getInstance().addObserver(this);
        }
        // A reused root may still hang in the container of an earlier view creation. It is
        // detached so it can be returned and added again without a parent conflict.
        ViewGroup mVGroupTop = (ViewGroup) mRootView.getParent();
        if (mVGroupTop != null) {
            mVGroupTop.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        // The push helper gets the preview surface here, before onResume calls its initData or any
        // publishing starts.
        ViewLive mSurfaceView = mRootView.findViewById(R.id.vl_male_video_chat);
        mPushHelper.initView(mSurfaceView);
        mIvStartMatching = mRootView.findViewById(R.id.iv_start_matching);
        mIvStartMatching.setOnClickListener(this);
        mIvStopMatching = mRootView.findViewById(R.id.iv_stop_matching);
        mIvStopMatching.setOnClickListener(this);
        mViewStartMatchContainer = mRootView.findViewById(R.id.cl_start_matching);
        mViewStopMatchContainer = mRootView.findViewById(R.id.cl_stop);
        mProgressBar = mRootView.findViewById(R.id.pb_matching);
        mProgressBar.setProgress(0);
        mIvMaskBg = mRootView.findViewById(R.id.iv_mask);
        // The stored mask preference sets the overlay's first visibility, and toggleMask changes
        // it later.
        boolean bHide = PreferenceManager2.getInstance().getAvchatMask();
        mIvMaskBg.setVisibility(bHide ? View.VISIBLE : View.GONE);
        mTvPrice = mRootView.findViewById(R.id.tv_chat_price);
        showStartMatchAnimation();
    }

    private void initBeauty() {
        if (wtEnabled) {
            initWTBeauty();
        }
    }

    /**
     * Requests the stream id and price text in one user-info call, with the two field names joined
     * by '|'. With autoMatching true it shows a loading popup and goes straight into doMatching on
     * success, which is how startMatching recovers when no stream id is cached. With false it only
     * fills the fields.
     */
    private void initData(boolean autoMatching) {
        String url;
        if (autoMatching) {
            PopLoading.getInstance().show(getActivity());
        }
        url = ApiUtils.getApiUserInfo("dating_stream_id" + "|video_match_price_desc");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // showErrorCode is true for a server error response. The popup is hidden
                    // before returning so it does not stay up on that path.
                    if (MySingleton.showErrorCode(mContext, response)) {
                        PopLoading.getInstance().hide(getActivity());
                        return;
                    }
                    mDatingStreamId = response.optString("dating_stream_id");
                    showPriceView(response.optString("video_match_price_desc"));
                    if (autoMatching) {
                        PopLoading.getInstance().hide(getActivity());
                        doMatching();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
                PopLoading.getInstance().hide(getActivity());
            }
        });
        // 5000 ms timeout, zero retries and backoff multiplier 1, so a failed request is reported
        // once and not resent. Every request in this class uses the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // endregion ====== Fragment生命周期方法 ======

    // region ===== 通用方法 =====

    /**
     * 开始匹配
     */
    private void startMatching() {
        // Ignored while already matching, so a repeated tap does not send a second start request.
        if (!mIsMatching) {
            if (TextUtils.isEmpty(mDatingStreamId)) {
                initData(true);
            } else {
                doMatching();
            }
        }
    }

    /**
     * Calls the start-match API with created_in_action=open_video under a '匹配中...' popup. Only a
     * response without an error code moves the UI into the matching state, and the popup is hidden
     * on success, server error and network error alike.
     */
    private void doMatching() {
        String url;
        PopLoading.getInstance().setText("匹配中...").show(getActivity());
        url = ApiUtils.getApiStartVideoMatch("&created_in_action=open_video");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (!MySingleton.showErrorCode(mContext, response)) {
                        matchingSucceed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PopLoading.getInstance().hide(getActivity());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
                PopLoading.getInstance().hide(getActivity());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 匹配成功，开始匹配动画
     */
    private void matchingSucceed() {
        // Swaps the start panel for the stop panel and restarts the bar from 0. The earlier
        // animator is cancelled first so two animators do not drive the bar at once.
        mViewStartMatchContainer.setVisibility(View.GONE);
        mViewStopMatchContainer.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        startLoadingAnimation();
        // Removing before posting leaves a single pending mHeartBeatRun, and initHeartBeat also
        // suspends the application-wide heartbeat.
        mHandler.removeCallbacks(mHeartBeatRun);
        initHeartBeat();
        // The online heartbeat stops here and is posted again only by onResume.
        removeOnlineHeartBeat();
        // Publishing needs the stream id obtained earlier. mIsMatching turns true only after this,
        // and update and pickuped check that flag before reacting to pushes.
        startPush(mDatingStreamId, true);
        mIsMatching = true;
    }

    /**
     * 匹配成功，停止匹配动画
     */
    private void pickupedSucceed() {
        // Resets the UI and stops the heartbeat and stream as stopMatching does. It also leaves
        // the push room and resets the global SpeedDatingState to 0, but sends no end-match
        // request.
        mIsMatching = false;
        mViewStartMatchContainer.setVisibility(View.VISIBLE);
        mViewStopMatchContainer.setVisibility(View.GONE);
        mProgressBar.setProgress(0);
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        endDating();
        mPushHelper.logoutRoom();
        MyApplication.SpeedDatingState = 0;
    }

    /**
     * 取消匹配
     */
    private void stopMatching() {
        // Local teardown runs first, then doStopMatching informs the server. The request is sent
        // even when the UI was already idle.
        mViewStartMatchContainer.setVisibility(View.VISIBLE);
        mViewStopMatchContainer.setVisibility(View.GONE);
        mProgressBar.setProgress(0);
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        endDating();
        mIsMatching = false;

        doStopMatching();
    }

    /**
     * 执行取消匹配
     */
    private void doStopMatching() {
        // Responses only raise error toasts, and no state changes on success or failure.
        String url = ApiUtils.getApiEndVideoMatch();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (MySingleton.showErrorCode(mContext, response)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 展示付费价格
     */
    private void showPriceView(String text) {
        // Empty or missing text leaves the view untouched. Otherwise the HTML is rendered and
        // faded in over 300 ms.
        if (!TextUtils.isEmpty(text)) {
            mTvPrice.setText(Html.fromHtml(text));
            mTvPrice.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mTvPrice.startAnimation(alphaAnimation);
        }
    }

    /**
     * 匹配到女方，主动发起视频通话
     */
    private void pickuped(String matchUid) {
        // A push that arrives after matching has stopped is dropped.
        if (!mIsMatching) {
            return;
        }
        startVideoCall(matchUid);
    }

    /**
     * 开始视频通话
     */
    private void startVideoCall(String matchUid) {
        // Both the created-in type and action pass the VIDEO_MATCH value. A response that has a
        // status other than 'ok' and also carries err_code counts as a failure, and any other
        // response ends the match.
        AVChatController.getInstance().startVideoChat(mActivity, matchUid, CreateInType.VIDEO_MATCH.getValue(), null, CreateInType.VIDEO_MATCH.getValue(), new AVChatController.ApiCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        ToastUtils.getInstance().showToast(response.optString("err_msg"));
                        // startMatching does nothing while mIsMatching is true, so the flag is
                        // cleared for that call. It is then set again at once, before the
                        // asynchronous start request has answered.
                        mIsMatching = false;
                        startMatching();
                        mIsMatching = true;
                    } else {
                        // pickupedSucceed leaves the room, then stopMatching repeats the UI
                        // teardown and sends the end-match request.
                        pickupedSucceed();
                        stopMatching();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, so the matching state stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start_matching:
                startMatching();
                break;
            case R.id.iv_stop_matching:
                stopMatching();
                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only messages from VideoDatingMsgHelper that arrive while matching are parsed. arg is
        // converted to a string and read as JSON, a non-empty match_uid starts the call, and
        // malformed JSON is caught and logged.
        if (o instanceof VideoDatingMsgHelper) {
            if (mIsMatching && arg != null) {
                try {
                    String json = arg.toString();
                    JSONObject jsonObject = new JSONObject(json);
                    String matchUid = jsonObject.optString("match_uid");
                    if (!TextUtils.isEmpty(matchUid)) {
                        pickuped(matchUid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts and removes the heartbeat runnables. handleMessage has no cases, and the fragment is
     * held only through a WeakReference.
     */
    private static class VideoChatMatching extends Handler {
        WeakReference<MaleVideoChatFragment> weak;

        public VideoChatMatching(MaleVideoChatFragment gameView) {
            weak = new WeakReference<>(gameView);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
    // endregion ===== 通用方法 =====

    // region ====== Activity生命周期 ======
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mHandler = new VideoChatMatching(this);
    }

    @Override
    public void onAttach(Activity activity) {
        // This Activity overload stores the host, which close later casts to VideoDatingActivity.
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * While matching, a confirmation popup appears. Its yes button keeps matching and does
     * nothing, while its no button stops matching but stays on the page. When idle, the page
     * closes at once.
     */
    public void backPressed() {
        if (mIsMatching) {
            PopConfirmView.getInstance().setTitle("你当前正在" + "速配" + "状态").setText("离开将会结束" + "速配").setNoText("结束并返回").setYesText("继续" + "速配").setYesClickListener(v -> {
            }).setOnNoClickListener(v -> {
                stopMatching();
            }).show(mActivity);
        } else {
            close();
        }
    }

    /**
     * Unregisters from match pushes, leaves the push room and resets SpeedDatingState before the
     * activity closes itself.
     */
    private void close() {
        VideoDatingMsgHelper.getInstance().deleteObserver(this);
        mPushHelper.logoutRoom();
        MyApplication.SpeedDatingState = 0;
        ((VideoDatingActivity) mActivity).closeActivity();
    }


    /**
     * 结束速配，停止心跳和推流
     */
    public void endDating() {
        removeHeartBeat();
        stopPush();
    }

    /**
     * Subscribes, then starts both of the helper's publishing paths with the same stream name.
     * stopPush undoes these three calls in the same order.
     */
    private void startPush(String streamName, boolean isPublish) {
        mPushHelper.subscribe();
        mPushHelper.startPublishing(streamName, isPublish);
        mPushHelper.trtcStartPublish(streamName);
    }

    private void stopPush() {
        mPushHelper.unSubscribe();
        mPushHelper.stopPublishing();
        mPushHelper.trtcStopPublish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isStop records that the next onResume follows a pause.
        isStop = true;
        // Matching stops on pause only while VideoDatingActivity is still the top activity, and
        // mNeedReStartMatch makes onResume start it again. When idle, pickupedSucceed tears down
        // the stream and the room instead.
        if (mIsMatching) {
            if (MyApplication.getInstance().getTopActivityStance() instanceof VideoDatingActivity) {
                mNeedReStartMatch = true;
                stopMatching();
            }
        } else {
            pickupedSucceed();
        }
        removeOnlineHeartBeat();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When idle the helper is initialized again. When matching continues after a pause, the
        // existing stream is resumed.
        if (!mIsMatching) {
            mPushHelper.initData();
        } else {
            if (isStop) {
                mPushHelper.onResume();
            }
        }
        isStop = false;
        // The restart flag is used once and cleared whatever startMatching does.
        if (mNeedReStartMatch) {
            startMatching();
        }
        mNeedReStartMatch = false;
        // Posted on every resume, so its first tick comes 5 seconds after the page reappears.
        initOnlineHeartBeat();
    }

    private void requestMatchOut() {
        // Sent from onDestroyView, and both listeners are empty, so the outcome is never observed.
        String url = ApiUtils.getApiVideoMatchOut();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void toggleMask(boolean isShow) {
        mIvMaskBg.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    private void startLoadingAnimation() {
        // A single target value makes the animator read the current progress, just reset to 0, as
        // its start. Each 1400 ms cycle runs from 0 toward 102 and restarts from 0 until it is
        // cancelled.
        mLoadingAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", 102);
        mLoadingAnimator.setDuration(1400);
        mLoadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mLoadingAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mLoadingAnimator.setInterpolator(new DecelerateInterpolator());
        mLoadingAnimator.start();
    }


    private void showStartMatchAnimation() {
        // Guards calls made before initView assigns the button.
        if (mIvStartMatching == null) {
            return;
        }
        mIvStartMatching.clearAnimation();
        mIvStartMatching.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mIvStartMatching != null) {
            mIvStartMatching.clearAnimation();
        }
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        // Requested whenever the view is destroyed, whether or not matching was active.
        requestMatchOut();
        removeOnlineHeartBeat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer here as well, since close is not the only way the fragment ends.
        VideoDatingMsgHelper.getInstance().deleteObserver(this);
        removeOnlineHeartBeat();
    }

    // endregion ====== Activity生命周期 ======

    // region ===== 心跳 =====
    Runnable mHeartBeatRun = new Runnable() {
        @Override
        public void run() {
            // When the stored gender value is 2 and SpeedDatingState is 0, the runnable cancels
            // itself and hands heartbeating back to the application. Otherwise it sends a room
            // heartbeat with the helper's room id, suspends the application heartbeat if it is
            // running, and posts itself again every HearBeatInterval seconds.
            if (PreferenceManager.getInstance().getUserGender() == 2 && MyApplication.SpeedDatingState == 0) {
                removeHeartBeat();
            } else {
                heartBeat(mPushHelper.getRoomId());
                if (MyApplication.hasHeartBeat) {
                    MyApplication.getInstance().removeHeartBeat();
                }
                mHandler.postDelayed(this, HearBeatInterval * 1000);
            }
        }
    };
    Runnable mOnlineHeartBeat = new Runnable() {
        @Override
        public void run() {
            // Uses the same gate as mHeartBeatRun but simply stops rescheduling. Otherwise it
            // refreshes the data every 5 s, computed as 5000 ms in a long.
            if (PreferenceManager.getInstance().getUserGender() == 2 && MyApplication.SpeedDatingState == 0) {
                return;
            } else {
                onLineHeartBeat();
                mHandler.postDelayed(this, ONLINE_HEART_BEAT_INTERAVAL * 1000L);
            }
        }
    };

    private void removeHeartBeat() {
        // Restarts the application heartbeat when it is not running, then cancels this fragment's
        // match heartbeat.
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }
        mHandler.removeCallbacks(mHeartBeatRun);
    }

    private void heartBeat(String roomId) {
        // Once detached, the fragment cancels its heartbeat instead of sending another request.
        if (this.isDetached()) {
            removeHeartBeat();
            return;
        }

        // The room id from the push helper is passed as created_in_id so the heartbeat is tied to
        // the current room.
        String url = ApiUtils.getApiUserInfo("heart_beat&created_in=room&created_in_action=open_video&created_in_id=" + roomId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Any server error on the heartbeat ends matching both locally and on the
                    // server.
                    if (MySingleton.showErrorCode(mContext, response)) {
                        stopMatching();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(mContext, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void initHeartBeat() {
        // Suspends the application heartbeat while this one runs, and the first tick comes after
        // HearBeatInterval seconds.
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        mHandler.postDelayed(mHeartBeatRun, HearBeatInterval * 1000);
    }

    private void initOnlineHeartBeat() {
        // Null checks allow calls before onAttach has created the handler.
        if (mHandler != null && mOnlineHeartBeat != null) {
            mHandler.postDelayed(mOnlineHeartBeat, ONLINE_HEART_BEAT_INTERAVAL * 1000L);
        }
    }

    private void onLineHeartBeat() {
        if (this.isDetached()) {
            removeOnlineHeartBeat();
            return;
        }
        // Requests the same fields as initData, but quietly. Only a case-insensitive 'ok' status
        // updates the stream id and price text, with no fade-in and no error toast.
        String url = ApiUtils.getApiUserInfo("dating_stream_id" + "|video_match_price_desc");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if ("ok".equalsIgnoreCase(response.optString("status"))) {
                        mDatingStreamId = response.optString("dating_stream_id");
                        String text = response.optString("video_match_price_desc");
                        if (!TextUtils.isEmpty(text)) {
                            mTvPrice.setText(Html.fromHtml(text));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void removeOnlineHeartBeat() {
        // The same null guard lets onPause and onDestroy call this safely even before attach.
        if (mHandler != null && mOnlineHeartBeat != null) {
            mHandler.removeCallbacks(mOnlineHeartBeat);
        }
    }
    // endregion ===== 心跳 =====

    // region ===== 美颜 =====

    private void initWTBeauty() {

    }


    // endregion ===== 美颜 =====

}
