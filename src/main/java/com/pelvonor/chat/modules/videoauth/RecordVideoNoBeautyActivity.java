package com.pelvonor.chat.modules.videoauth;

import android.content.Intent;

import com.pelvonor.chat.modules.me.CaptureVideoActivity;

/**
 * The auth video recorder without the beauty camera: records with the device's camera app and
 * goes on to the preview, as RecordVideoActivity does.
 */
public class RecordVideoNoBeautyActivity extends CaptureVideoActivity {

    @Override
    protected void onVideoCaptured(String path, long duration) {
        Intent intent = new Intent(this, RecordVideoPreviewActivity.class);
        intent.putExtra("duration", duration);
        intent.putExtra("path", path);
        startActivity(intent);
        finish();
    }
}
