/*
 * Polls the server for a room pop-up video chat setting and, when it is enabled, opens
 * PopVideoChatActivity once the app is in a state that allows it. start() fetches the setting into
 * the shared roomPopVideoChat field. When the state is "1", setData either launches the activity
 * or, if isInvalid() finds a blocking condition, schedules start() again after the server's
 * interval. The loop ends when the state is not "1", a request fails, or the activity opens. The
 * single instance is created lazily through a holder class.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pizidea.imagepicker.ui.activity.ImageCropActivity;
import com.pizidea.imagepicker.ui.activity.ImagePreviewActivity;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.pizidea.imagepicker.ui.activity.VideoGridActivity;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.GenderSelectActivity;
import com.pelvonor.chat.modules.LockPushActivity;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.PhoneLoginActivity;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.activity.AVChatEvaluateActivity;
import com.pelvonor.chat.modules.avchat.activity.FakeChatActivity;
import com.pelvonor.chat.modules.avchat.activity.PopVideoChatActivity;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.fake.FakeSpeedDatingActivity;
import com.pelvonor.chat.modules.homepage.HomepageConverActivity;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.modules.me.CaptureVideoActivity;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.me.PrivatePhotoViewerActivity;
import com.pelvonor.chat.modules.me.PrivateVideoPlayerActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoAuthActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.modules.me.WTBeautyActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ImageViewActivity;

import org.json.JSONObject;

public class PopVideoChatHelper {
    private final static String TAG = PopVideoChatHelper.class.getSimpleName();
    /**
     * Holds the latest parsed setting. Null until a response is accepted, and overwritten on each
     * later accepted response.
     */
    private RoomPopVideoChat roomPopVideoChat;

    private PopVideoChatHelper() {

    }

    /**
     * The holder class is loaded on first access, so the instance is created then, and the JVM
     * makes that creation thread-safe.
     */
    public static PopVideoChatHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void start(final Context context) {
        String url = ApiUtils.getApiRoomPopVideoChat();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The body is parsed when any of these holds: there is no status, the status
                    // is "ok", or there is no err_code.
                    if (!jsonObject.has("status") || jsonObject.getString("status").equals("ok")
                            || !jsonObject.has("err_code")) {
                        roomPopVideoChat = JSONUtil.fromJSON(jsonObject, RoomPopVideoChat.class);
                        // Only the state "1" goes on. Any other state ends this poll without
                        // rescheduling.
                        if (TextUtils.equals("1", roomPopVideoChat.getPop_param().getState())) {
                            setData(context);
                        }
                    }
                } catch (Exception e) {
                    // A parse error, a null pop_param, or a bad interval thrown from setData ends
                    // up here, and the polling loop stops.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored and nothing is rescheduled, so a network error stops the
            // polling.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // A 5000 ms first timeout with 3 retries. With a multiplier of 1, each retry doubles the
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));

        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setData(Context mContext) {

        if (isInvalid()) {
            // The interval is read as whole seconds. For example, "30" gives 30000 ms before
            // start() runs again. A non-numeric value throws and stops the loop.
            int delayMillis = Integer.valueOf(roomPopVideoChat.getPop_param().getInterval()) * 1000;
            // The Handler uses the looper of the thread running this callback. The same context is
            // passed on, so it is held until the delayed call runs.
            new Handler().postDelayed(() -> start(mContext), delayMillis);
        } else {
            mContext.startActivity(new Intent(mContext, PopVideoChatActivity.class));
        }
    }

    /**
     * Returns true when the pop-up must wait. That is when there is no top activity, the top
     * activity is one of the listed screens, a room is marked as existing, the app is in the
     * background, or RoomController reports being in a room.
     */
    private boolean isInvalid() {
        //页面没有初始化
        Activity activity = MyApplication.getInstance().getTopActivityStance();
        Log.d(TAG, "---isInvalid----activity:" + activity);
        return activity == null
                || activity instanceof RechargeActivity || activity instanceof AVChatActivity
                || activity instanceof FakeChatActivity || activity instanceof PopVideoChatActivity
                || activity instanceof SpeedDatingActivity || activity instanceof WTBeautyActivity
                || activity instanceof DynamicAddActivity || activity instanceof ImagesGridActivity
                || activity instanceof VideoGridActivity || activity instanceof ImageCropActivity
                || activity instanceof ImagePreviewActivity || activity instanceof VideoSetCoverActivity
                || activity instanceof PhotoViewerActivity || activity instanceof HomepageConverActivity
                || activity instanceof CaptureVideoActivity || activity instanceof BeautyCaptureVideoActivity
                || activity instanceof LockPushActivity || activity instanceof LoginActivity
                || activity instanceof PhoneLoginActivity || activity instanceof ImageViewActivity
                || activity instanceof GenderSelectActivity || activity instanceof FakeSpeedDatingActivity
                || activity instanceof VideoPlayerActivity || activity instanceof AVChatEvaluateActivity
                || activity instanceof VideoAuthActivity || activity instanceof PrivatePhotoViewerActivity
                || activity instanceof PrivateVideoPlayerActivity
                //如果在房间里面
                || MyApplication.getInstance().getExistRoom()
                //APP没有在前台显示
                || !OtherUtils.isAppOnForeground()
                // 用户已在房间里
                || RoomController.getInstance().isInRoom();
    }

    /**
     * Returns the last accepted setting, or null if none has been parsed yet.
     */
    public RoomPopVideoChat getRoomPopVideoChat() {
        return roomPopVideoChat;
    }

    private static class SingletonHolder {
        private static final PopVideoChatHelper INSTANCE = new PopVideoChatHelper();
    }
}
