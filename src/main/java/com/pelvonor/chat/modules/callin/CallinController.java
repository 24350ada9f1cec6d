/*
 * Gatekeeps incoming voice calls: callIn drops the call while a video call is active, a room is
 * floating or open, or speed dating is in progress, and otherwise opens CallInActivity with the
 * raw data string.
 */
package com.pelvonor.chat.modules.callin;

import android.content.Context;
import android.content.Intent;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.room.manager.RoomController;

public class CallinController {

    public static CallinController getInstance(){
        return CallinController.ProviderHolder.sInstance;
    }

    public void callIn(final String data) {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            //视频通话中，语音通话拦截
            return;
        }
        if (RoomController.getInstance().isNeedFloat() ||
                RoomController.getInstance().isExistZegoRoom() ||
                MyApplication.SpeedDatingState != 0) {
            return;
        }

        startActivity(MyApplication.applicationContext,data);
    }

    private void startActivity(Context context, String data){
        Intent intent=new Intent(context,CallInActivity.class);
        intent.putExtra("data",data);
        // This flag is required because the application context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The holder class delays creating the singleton until the first getInstance call; JVM class
     * initialization makes that creation happen once.
     */
    private static class ProviderHolder {
        private static final CallinController sInstance = new CallinController();
    }

}
