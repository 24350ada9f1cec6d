/*
 * Holds the speed-dating state codes stored in MyApplication.SpeedDatingState, plus endDating.
 * endDating tears down a dating session: it stops preview and publishing, clears the room
 * callbacks, stops the TRTC preview and CDN stream, exits and logs out of the room, resets the
 * state to idle, notifies the caller and stops the floating window service.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;
import android.content.Intent;

import com.torvalia.roomlibrary.RoomApiManager;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.room.floating.DatingFloatingService;
import com.pelvonor.common.log.Log;

public class SpeedDatingConstants {

    public final static String TAG = SpeedDatingConstants.class.getSimpleName();

    public final static int STATE_IDLE = 0;//闲置状态
    public final static int STATE_START_CREATE_ROOM = 1;//开始创建房间
    public final static int STATE_CREATED_ROOM = 2;//房间创建完成
    public final static int STATE_START_DATING = 3;//高速匹配

    public static void endDating(Context context, SpeedDatingCallBack speedDatingCallBack) {
        RoomApiManager.stopPreview();
        RoomApiManager.stopPublishing();
        RoomApiManager.setClientRole(2);
        RoomApiManager.setPreviewView(null);
        RoomApiManager.enableLoopback(false);
        RoomApiManager.setZegoLivePublisherCallback(null);
        RoomApiManager.setZegoLivePlayerCallback(null);
        RoomApiManager.setZegoRoomCallback(null);
        // wtEnabled selects which TRTC local-preview stop call is used, matching how capture was
        // started.
        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcStopLocalPreviewCustomVideoCapture();
        } else {
            RoomApiManager.trtcStopLocalPreview();
        }
        RoomApiManager.trtcStopPublishCDNStream();
        RoomApiManager.trtcExitRoom();
        RoomApiManager.logoutRoom();
        Log.w(TAG, "logoutRoom");
        // The state is reset before the callback, so the callback already sees STATE_IDLE and
        // RobToChatDialogHelper.addData ignores any later offers.
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
        if (speedDatingCallBack != null) speedDatingCallBack.endDatingSuccess();
        // Any failure while stopping the service is swallowed. The callback has already fired by
        // this point.
        try {
            context.stopService(new Intent(context, DatingFloatingService.class));
        } catch (Exception e) {
        }
    }
}
