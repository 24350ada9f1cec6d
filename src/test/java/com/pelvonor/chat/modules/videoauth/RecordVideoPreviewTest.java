package com.pelvonor.chat.modules.videoauth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 51: a recorded intro video is previewed, then its cover and the video are uploaded and posted (auth-video/create). */
public class RecordVideoPreviewTest extends AppTestCase {

    @Test
    public void theRecordedVideoIsUploadedAsMyAuthVideo() throws Exception {
        loginAs(10005, "token10005", 2);
        int before = api(ApiUtils.getApiUserInfo("auth_video_list&uid=10005")).getJSONArray("auth_video_list").size();
        File video = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "record.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // What the recorder left: a video whose first frame the device can read.
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, frame);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        RecordVideoPreviewActivity preview = start(RecordVideoPreviewActivity.class,
                new Intent().putExtra("duration", 8000L).putExtra("path", video.getPath()));

        click(preview.getWindow().getDecorView(), R.id.ll_upload);

        waitFor("the upload", () -> preview.isFinishing() || latestToast() != null);
        assertNull(latestToast());
        com.alibaba.fastjson.JSONArray list = api(ApiUtils.getApiUserInfo("auth_video_list&uid=10005")).getJSONArray("auth_video_list");
        assertEquals(before + 1, list.size());
        assertEquals("8000", list.getJSONObject(before).getString("length"));
    }
}
