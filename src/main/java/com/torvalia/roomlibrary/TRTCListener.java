package com.torvalia.roomlibrary;

import android.os.Bundle;

import com.torvalia.trtclibrary.trtc.TRTCCloudDef;
import com.torvalia.trtclibrary.trtc.TRTCUserInfo;

import java.util.ArrayList;

/**
 * Room events forwarded from the TRTC engine and the CDN players. Every method does nothing by
 * default, so callers override only the events they need.
 */
public class TRTCListener {

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long elapsed) {
    }

    public void onExitRoom(int reason) {
    }

    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
    }

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
    }

    public void onUserFlvPlayFail() {
    }

    public void onUserAdd(TRTCUserInfo trtcUserInfo) {
    }

    public void onUserDel(TRTCUserInfo trtcUserInfo) {
    }
}
