/*
 * Declares the callbacks the publishing side of the Zego path receives: publish state and quality,
 * mix stream updates, join requests, capture size changes, and an aux data request.
 */
package com.torvalia.roomlibrary.callback;

import com.torvalia.roomlibrary.entity.AuxData;
import com.torvalia.roomlibrary.entity.ZegoPublishStreamQuality;

import java.util.HashMap;

public interface IZegoLivePublisherCallback {
    void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo);

    /**
     * The implementer answers with an AuxData, given the requested length in dataLen.
     */
    AuxData onAuxCallback(int dataLen);

    void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> streamInfo);

    void onCaptureVideoSizeChangedTo(int width, int height);

    void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality);
}
