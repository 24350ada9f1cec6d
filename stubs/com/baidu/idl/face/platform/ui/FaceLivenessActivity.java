// Stand-in for Baidu face liveness (com.baidu.idl.face.platform): the capture screen; with the SDK licence refused (FaceSDKManager) it detects no face, so each run ends in the detection timeout.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    protected boolean mIsCompletion = false;
    protected View mViewBg;
    private final Runnable timeout = () -> {
        mIsCompletion = true;
        onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "timeout", null, null, 0);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a black screen with a hidden view is built here, whereas Baidu's activity opens a
        // camera preview for face detection.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mViewBg = new View(this);
        mViewBg.setBackgroundColor(Color.DKGRAY);
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsCompletion) {
            mViewBg.postDelayed(timeout, FaceSDKManager.getInstance().getFaceConfig().getTimeDetectModule());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mViewBg.removeCallbacks(timeout);
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
    }
}
