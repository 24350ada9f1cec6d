/*
 * Checks the private-video flow of VideoListActivity. The add button must start
 * CaptureVideoActivity, whose result is faked with a file plus Robolectric media metadata so the
 * cover screen can read a duration and a first frame. The cover screen's right button then sends
 * video/create. The server list is counted before and after, and the new entry sits at index
 * before, the old list's size. A second test creates a public video through the API and checks
 * that the video-show mode lists it.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONArray;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/** My private videos; a recorded video gets a cover, is uploaded and added (video/create) as a priced private video. */
public class VideoListTest extends AppTestCase {

    @Test
    public void aRecordedVideoIsAddedAsAPrivateVideo() throws Exception {
        loginAs(10005, "token10005", 2);
        int before = api(ApiUtils.getApiUserInfo("video_list&uid=10005")).getJSONArray("video_list").size();
        VideoListActivity list = start(VideoListActivity.class, new Intent().putExtra("uid", 10005));

        click(list.getWindow().getDecorView(), R.id.addButton);
        // The started intent is only taken, not run; its result is delivered below with
        // receiveResult.
        Intent capture = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(CaptureVideoActivity.class.getName(), capture.getComponent().getClassName());
        // What the camera left: a 6 s video whose first frame the device can read.
        File video = new File(list.getFilesDir(), "capture.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The file holds 64 zero bytes; the shadow retriever answers from the metadata
            // registered for its path, not from the file's contents.
            out.write(new byte[64]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The 6000 ms duration is given both in the extras and in the metadata; 6000 ms appears in
        // the list as 00:06.
        Shadows.shadowOf(list).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()).putExtra("duration", 6000L));
        VideoSetCoverActivity cover = next(list, VideoSetCoverActivity.class);

        click(cover.getWindow().getDecorView(), R.id.tv_right_button);

        waitFor("the video added", cover::isFinishing);
        JSONArray videos = api(ApiUtils.getApiUserInfo("video_list&uid=10005")).getJSONArray("video_list");
        assertEquals(before + 1, videos.size());
        // The test sets neither visibility nor price, so is_public "0" and price 30 are what the
        // cover screen sends on its own.
        assertEquals("0", videos.getJSONObject(before).getString("is_public"));
        assertEquals(30, videos.getJSONObject(before).getIntValue("price"));
        assertEquals("6000", videos.getJSONObject(before).getString("length"));
        VideoListActivity again = start(VideoListActivity.class, new Intent().putExtra("uid", 10005));
        waitFor("the video listed with its length", () -> shownText(again.getWindow().getDecorView()).contains("00:06"));
    }

    @Test
    public void aVideoForTheVideoShowIsListedThere() {
        loginAs(10005, "token10005", 2);
        apiAs(10005, "video/create", "filename=show.mp4&video_cover=show.png&length=6000&is_public=1"); // what the cover screen sends for the video show
        VideoListActivity show = start(VideoListActivity.class, new Intent().putExtra("uid", 10005).putExtra("is_video_show", true));
        RecyclerView videos = show.findViewById(R.id.recyclerView);
        // In this mode the adapter must hold exactly one item, the video created above.
        waitFor("the video in the video show", () -> videos.getAdapter().getItemCount() == 1);
    }
}
