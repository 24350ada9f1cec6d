// Stand-in for the client of Baidu's online face service (token and police identity check): that server can't be reached, so every call fails through its listener.
package com.pelvonor.chat.bdface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class APIService {
    /** Error code reported when the face service can't be reached. */
    public static final int ERROR_SERVICE_UNAVAILABLE = 283504;

    private static APIService instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String groupId;

    public static synchronized APIService getInstance() {
        if (instance == null) {
            instance = new APIService();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, String ak, String sk) {
        fail(listener, "人脸识别服务不可用");
    }

    public void policeVerify(String name, String idCardNumber, String imagePath, final OnResultListener<LivenessVsIdcardResult> listener) {
        fail(listener, "公安身份核实服务不可用");
    }

    private void fail(final OnResultListener<?> listener, final String message) {
        if (listener == null) return;
        handler.post(() -> listener.onError(new FaceException(ERROR_SERVICE_UNAVAILABLE, message)));
    }
}
