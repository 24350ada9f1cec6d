/*
 * Reuses the liveness screen but overrides its image hook to post the image itself and then close,
 * reporting the server's verdict as a result extra.
 */
package com.pelvonor.chat.modules.face;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.HashMap;

/**
 * The avatar check's face screen: the real-name check's liveness screen, whose best image goes to
 * user/img-auth. Returns RESULT_OK with "succeed" from that answer, or false when liveness fails.
 */
public class FaceValidateActivity extends OfflineFaceLivenessActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        // A detection timeout records a false result before the parent handles the completion.
        if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            setSucceed(false);
        }
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLivenessCount);
    }

    @Override
    protected void saveImage(String base64) {
        // Unlike the real-name screen, no file or token step comes first; the Base64 text is
        // posted as is.
        HashMap<String, String> map = new HashMap<>();
        map.put("auth_face", base64);
        MySingleton.getInstance().addToRequestQueue(new NormalPostRequest(ApiUtils.getApiFaceAuth(), response -> {
            // The result is true only when showErrorCode finds no error; the screen closes either
            // way.
            setSucceed(!MySingleton.showErrorCode(this, response));
            finish();
        }, error -> {
            setSucceed(false);
            finish();
        }, map));
    }

    /**
     * Both outcomes use RESULT_OK, so callers must read the "succeed" extra rather than the result
     * code.
     */
    private void setSucceed(boolean succeed) {
        setResult(RESULT_OK, new Intent().putExtra("succeed", succeed));
    }
}
