// Stand-in for Baidu face liveness (com.baidu.idl.face.platform): holds the liveness settings; the SDK licence can't be verified here.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /** There is no licence server to check the licence with, so it is refused. */
    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        callback.initFailure(-1, "face SDK licence can't be verified");
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }
}
