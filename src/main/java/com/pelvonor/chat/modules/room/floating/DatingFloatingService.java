/*
 * Runs as an Android service that shows a draggable floating window with the camera preview during
 * a speed dating session, and sends a repeating heartbeat to the server while it lives. onCreate
 * builds the view, window manager and layout params. onStartCommand either shows the window at
 * once and starts the heartbeat, or, for the "resumen" type, builds a
 * SpeedDatingPushFloatingHelpter. That helper's publish callback asks the server to start dating;
 * on success the service starts the heartbeat, starts publishing and adds the window. The
 * heartbeat runnable reposts itself every three seconds on mHandler and pauses the application's
 * own heartbeat, which removeHeartBeat (called from onDestroy) starts again. A tap on the window
 * or on the close icon leaves the room and opens SpeedDatingActivity before the service stops
 * itself.
 */
package com.pelvonor.chat.modules.room.floating;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.benqu.wutasdk.view.WTTextureView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.modules.room.Helper.SpeedDatingPushFloatingHelpter;
import com.pelvonor.chat.modules.speeddating.Helper.RobToChatDialogHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.model.StartDating;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class DatingFloatingService extends Service {
    private static final String TAG = "DatingFloatingService";
    private View mPopView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private float mPrevX;
    private float mPrevY;
    private int mWidth;
    private int mHeight;

    /**
     * Largest y allowed while dragging: screen height minus status bar height minus window height.
     * It is also the starting y.
     */
    private int mBottom;

    /**
     * Window size including an 8 dp margin added to the texture view, used for the start position
     * and for clamping x.
     */
    private int mPopWidth;
    private int mPopHeight;
    private BigDecimal mStartClickTime;
    private WTTextureView mWTTextureView;
    private SpeedDatingPushFloatingHelpter mHelper;

    /**
     * Heartbeat period in seconds, multiplied by 1000 when posting.
     */
    private int HearBeatInterval = 3;//3秒一次心跳
    /**
     * Created with the thread that constructs the service, so mHeartBeatRun runs there; the
     * subclass keeps only a weak reference to the service.
     */
    private final Handler mHandler = new DatingFloatingService.MyHandler(this);
    /**
     * Set once the window is shown or the resume flow has begun, so onStartCommand and onBind do
     * not add the view again.
     */
    private boolean isShow = false;
    private boolean isMove = false;

    /**
     * Intent extras: type picks the start path, and created_in_id is the room id the heartbeat
     * sends until mHelper exists.
     */
    private String type, created_in_id;
    private View mCloseView;


    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: initView sets mPopWidth and mPopHeight, and initWindowManager sets
        // mWindowManager, and initLayoutParams needs both to place the window.
        initView(this);
        initWindowManager(this);
        initLayoutParams(this);
        initDrag();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an already shown window leaves everything unchanged.
        if (!isShow && intent != null) {
            type = intent.getStringExtra("type");
            created_in_id = intent.getStringExtra("created_in_id");
            // The resume path does not add the window here; startDatingSuccess adds it once the
            // server accepts. isShow is still set, which blocks onBind from adding it first.
            if ("resumen".equals(type)) {
                resumen();
            } else {
                //初始化心跳和悬浮窗
                initHeartBeat();
                mWindowManager.addView(mPopView, mLayoutParams);
                //设置预览展示视图
                RoomApiManager.setPreviewView(mWTTextureView);
            }
            isShow = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void resumen() {
        // The helper renders into the same texture view and calls autoStartDating when publishing
        // should begin.
        mHelper = new SpeedDatingPushFloatingHelpter(this);
        mHelper.setPublishCallBack(() -> autoStartDating());
        mHelper.initView(mWTTextureView);
        mHelper.initData();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding shows the window the same way as a normal start; returning null gives clients no
        // binder to call into.
        if (!isShow) {
            mWindowManager.addView(mPopView, mLayoutParams);
            //设置预览展示视图
            RoomApiManager.setPreviewView(mWTTextureView);
            isShow = true;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeViewImmediate throws if the view was never added, for example when the resume flow
        // never reached startDatingSuccess; the error is logged and cleanup continues.
        if (mWindowManager != null) {
            try {
                mWindowManager.removeViewImmediate(mPopView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isShow = false;
        // Stops this service's heartbeat and starts the application's heartbeat again if it is not
        // running.
        removeHeartBeat();
    }

    //再次开始约会
    private void autoStartDating() {
        startDating();
    }

    /**
     * 启动约会
     */
    private void startDating() {
        // Asks the server to start dating. A server error code, a parse failure or a network error
        // each stop the service. The retry policy is a 5000 ms timeout with zero retries.
        String url = ApiUtils.getApiRoomStartDating();

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(DatingFloatingService.this, response)) {
                        StartDating dating = JSON.parseObject(response.toString(), StartDating.class);
                        // Stored on the application object, where other code can read the current
                        // session.
                        MyApplication.getInstance().mStartDating = dating;
                        startDatingSuccess(dating);
                    } else {
                        stopSelf();
                    }
                } catch (Exception e) {
                    stopSelf();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopSelf();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 约会接口请求成功
     */
    private void startDatingSuccess(StartDating dating) {
        // Needs mHelper; this path is reached only through the callback set in resumen(), so the
        // helper exists here.
        mHelper.setDating_server_topic(dating.getDating_server_topic());
        //初始化心跳
        initHeartBeat();
        //设置打电话还是视频的标识
        boolean isMic = "1".equals(dating.getMic());
        //开启发布
        startPush(dating.getStream_id(), isMic);

        // In the resume flow, this is the only place the window is added.
        MyApplication.SpeedDatingState = 3;
        mWindowManager.addView(mPopView, mLayoutParams);
    }

    /**
     * Stops the application heartbeat while this service sends its own, then schedules the first
     * beat after 3 s.
     */
    private void initHeartBeat() {
        //清除延时检测
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }

        //初始化心跳
        mHandler.postDelayed(mHeartBeatRun, HearBeatInterval * 1000);
    }

    /**
     * 发布流
     */
    private void startPush(String streamId, boolean isMic) {
        // Subscribes before starting both publishing calls, which take the same stream id.
        mHelper.subscribe();
        mHelper.startPublishing(streamId, isMic);
        mHelper.trtcStartPublish(streamId);//trtc推流的
    }

    private void initView(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.dating_floating_layout, null);
        mWTTextureView = (WTTextureView) mPopView.findViewById(com.torvalia.roomlibrary.R.id.textureView);
        mCloseView = mPopView.findViewById(R.id.iv_close);

        mCloseView.setOnClickListener(v -> {
            if (RobToChatDialogHelper.getInstance().isVideoMatchShowing()) {
                return;
            }
            MyApplication.getInstance().mStartDating = null;
            new AVChatManager().logoutRoom();
            Intent intent = new Intent(DatingFloatingService.this, SpeedDatingActivity.class);
            intent.putExtra("from", "floating");
            intent.putExtra("action", "end_dating");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            stopSelf();
        });
        // Example: 1080 px wide at density 3 gives a 216x384 texture (216*16/9 = 384), a 24 px
        // margin and a 240x408 window.
        int width = context.getResources().getDisplayMetrics().widthPixels / 5;
        int height = width * 16 / 9;
        int margin = dpToPx(8);
        mPopHeight = margin + height;
        mPopWidth = margin + width;
        // The cast requires the texture view's parent to be a FrameLayout, or it throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mWTTextureView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mWTTextureView.setLayoutParams(layoutParams);
    }

    private void initWindowManager(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void initLayoutParams(Context context) {

        //初始化悬浮球
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;

        // Overwrites the constructor's type: API 26 and up must use TYPE_APPLICATION_OVERLAY, and
        // older versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        DisplayMetrics p = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(p);
        int width = p.widthPixels;
        int height = p.heightPixels;
        mWidth = width;
        mHeight = height;
        // Example: 1080x1920 screen, 240x408 window, density 3, 72 px status bar gives x =
        // 1080-240-48 = 792 and mBottom = (1920-72)-408 = 1440.
        mLayoutParams.x = width - mPopWidth - dpToPx(16);
        //顶部状态栏
        int topBottomMargin = 0;
        try {
            // If the status bar height cannot be read, the margin falls back to 0 and the window
            // can sit lower.
            topBottomMargin = OtherUtils.getStatusBarHeight(DatingFloatingService.this);
        } catch (Exception e) {
            topBottomMargin = 0;
        }
        mBottom = (height - topBottomMargin) - mPopHeight;
        mLayoutParams.y = mBottom;
    }

    private void initDrag() {
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        // 记录点击的初始位置
                        mPrevX = event.getRawX();
                        mPrevY = event.getRawY();
                        mStartClickTime = BigDecimal.valueOf(System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 更新悬浮窗的位置
                        float dX = event.getRawX() - mPrevX;
                        float dY = event.getRawY() - mPrevY;
                        mLayoutParams.x += dX;
                        mLayoutParams.y += dY;

                        mPrevX = event.getRawX();
                        mPrevY = event.getRawY();

                        if (mLayoutParams.x < 0) {
                            mLayoutParams.x = 0;
                        }
                        // Clamps with the computed mPopWidth and mBottom instead of the measured
                        // view size, so the bounds hold even before the first layout.
                        if (mLayoutParams.x > mWidth - mPopWidth) {
                            mLayoutParams.x = mWidth - mPopWidth;
                        }
                        if (mLayoutParams.y < 0) {
                            mLayoutParams.y = 0;
                        }
                        if (mLayoutParams.y > mBottom) {
                            mLayoutParams.y = mBottom;
                        }


                        try {
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A step over 10 px on either axis marks the gesture as a drag, which
                        // suppresses the tap action on release.
                        if (Math.abs(dX) > 10 || Math.abs(dY) > 10)
                            isMove = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        BigDecimal endTime = BigDecimal.valueOf(System.currentTimeMillis());
                        // 检测是否是点击事件
                        if (!isMove && Math.abs(endTime.subtract(mStartClickTime).floatValue()) < 200) {
                            // While the video match dialog is showing, a tap does nothing; break
                            // only leaves the switch.
                            if (RobToChatDialogHelper.getInstance().isVideoMatchShowing()) {
                                break;
                            }
                            AVChatManager avChatManager = new AVChatManager();
                            avChatManager.logoutRoom();
                            // Clears the preview target that onStartCommand or onBind set, before
                            // leaving the room screen.
                            RoomApiManager.setPreviewView(null);
                            //跳转到原来页面
                            toDatingActivity();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. stopSelf then
     * leads to onDestroy, which removes the window and the heartbeat.
     */
    private void toDatingActivity() {
        Intent intent = new Intent(DatingFloatingService.this, SpeedDatingActivity.class);
        intent.putExtra("from", "floating");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }

    /**
     * 关闭
     */
    private void close() {
        // The state is reset before the request. Only a successful response opens the activity; a
        // network error is just logged.
        MyApplication.SpeedDatingState = 0;
        String url = ApiUtils.getApiRoomEndDating();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                toDatingActivity();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 停止推流
     */
    private void stopPush() {
        // Unsubscribes first, then stops both publishing paths and mutes local video.
        MqttReceiver.getInstance().unSubscribe();

        RoomApiManager.stopPublishing();
        RoomApiManager.setClientRole(2);

        RoomApiManager.trtcStopPublishCDNStream();
        RoomApiManager.trtcMuteLocalVideo(true);
    }

    /**
     * 启动应用进程
     */
    private void launchAct() {
        // Starts the top activity of the first listed task that belongs to this package, using
        // ACTION_MAIN. From Android 5.0, getRunningTasks returns only the caller's own tasks,
        // limited here to 100.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(100);

        for (ActivityManager.RunningTaskInfo taskInfo : task) {
            if (taskInfo.topActivity.getPackageName().equals(getPackageName())) {

                Intent it = new Intent(Intent.ACTION_MAIN);
                it.setComponent(new ComponentName(getPackageName(), taskInfo.topActivity.getClassName()));

                startActivity(it);
                break;
            }
        }
    }

    /**
     * 转换dp值
     */
    private int dpToPx(int dp) {
        // Uses the system density, not the service's resources. Example: 8 dp at density 3 gives
        // 24 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Starts the application heartbeat only if it is not already running, then cancels this
     * service's pending beat.
     */
    private void removeHeartBeat() {
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }
        mHandler.removeCallbacks(mHeartBeatRun);
    }

    /**
     * Each run stops when the stored user gender is 2 and SpeedDatingState is 0. Otherwise it
     * sends a beat with the helper's room id, or created_in_id before a helper exists. It then
     * stops the application heartbeat again in case something restarted it, and reposts itself
     * after 3 s.
     */
    Runnable mHeartBeatRun = new Runnable() {
        @Override
        public void run() {
            if (PreferenceManager.getInstance().getUserGender() == 2 && MyApplication.SpeedDatingState == 0) {
                removeHeartBeat();
                return;
            }

            String roomId = mHelper == null ? created_in_id : mHelper.getRoomId();
            heartBeat(roomId);
            if (MyApplication.hasHeartBeat) {
                MyApplication.getInstance().removeHeartBeat();
            }
            mHandler.postDelayed(this, HearBeatInterval * 1000);
        }
    };

    private void heartBeat(String id) {
        // The query adds the room id and the camera controller's current face count as they are,
        // after the heart_beat action.
        String url = ApiUtils.getApiUserInfo("heart_beat&created_in=room&created_in_action=dating&created_in_id=" + id + "&face=" + WTCameraController.getInstance().getFaceCount());

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(DatingFloatingService.this, response)) {
                        Log.i(TAG, "heartBeat: " + response.toString());
                        if (response.has("action") && "room/join-dating".equals(response.getString("action"))) {
                            PreferenceManager.getInstance().getUserGender();
                        }
                    } else {
                        // Ends the session only for a chat_stop code when the stored gender is 2:
                        // it clears the shared state, leaves the room while ignoring errors, and
                        // stops the service. If err_code is missing, getString throws and the
                        // outer catch logs it.
                        if (response.getString("err_code").equalsIgnoreCase("chat_stop")) {
                            if (PreferenceManager.getInstance().getUserGender() == 2) {
                                try {
                                    MyApplication.SpeedDatingState = 0;
                                    MyApplication.getInstance().mStartDating = null;
                                    MyApplication.getInstance().mIsNeedToShowDatingFloatWindow = false;
                                    AVChatManager avChatManager = new AVChatManager();
                                    avChatManager.logoutRoom();
                                } catch (Exception ignored) {
                                }
                                stopSelf();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is only shown; the next beat is still posted, since the runnable
                // reposts itself on its own.
                MySingleton.showVolleyError(DatingFloatingService.this, error);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * handler
     */
    private static class MyHandler extends Handler {
        /**
         * Weak reference so queued messages do not keep the service alive. handleMessage only
         * checks that the service still exists; mHeartBeatRun is posted as a Runnable, so it never
         * reaches handleMessage.
         */
        private final WeakReference<DatingFloatingService> mSpeedDatingPushFragment;

        MyHandler(DatingFloatingService fragment) {
            mSpeedDatingPushFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DatingFloatingService fragment = mSpeedDatingPushFragment.get();
            if (fragment == null) return;
        }
    }
}
