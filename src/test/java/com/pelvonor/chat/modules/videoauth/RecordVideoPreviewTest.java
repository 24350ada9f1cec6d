/*
 * Covers the intro video flow of the auth-video screens, with media faked through Robolectric's
 * shadows. The first test turns on the static MyApplication.wtEnabled, grants camera, audio and
 * storage permissions, and goes from the auth video list to the recorder. There it picks the first
 * track in the music list, hands its result back, records for over six seconds and opens the
 * preview. The preview must get a file whose name starts with "mux" and a duration above 6000 ms,
 * and the raw take must be deleted; the flag is reset in a finally block. The second test uploads
 * a 64-byte file with one fake frame and expects the user's auth videos to grow by one with length
 * "8000".
 */
package com.pelvonor.chat.modules.videoauth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An intro video is recorded with music chosen from the list, previewed, then its cover and the video are uploaded and posted (auth-video/create). */
public class RecordVideoPreviewTest extends AppTestCase {

    @Test
    public void aTakeWithMusicFromTheListIsMixedAndPreviewed() throws Exception {
        loginAs(10004, "token10004", 1);
        MyApplication.wtEnabled = true; // a build with the beauty camera, whose recorder offers music
        try {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AuthVideoListActivity list = start(AuthVideoListActivity.class);
            click(list.getWindow().getDecorView(), R.id.no_auth_video_container);
            RecordVideoActivity record = next(list, RecordVideoActivity.class);

            click(record.getWindow().getDecorView(), R.id.ll_music);
            MusicListActivity music = next(record, MusicListActivity.class);
            RecyclerView tracks = music.findViewById(R.id.rv_music);
            // The wait is on the second row, though the first row is the one tapped.
            waitFor("the music list", () -> tracks.findViewHolderForAdapterPosition(1) != null);
            tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The tapped track downloads for its preview; 使用 is tapped once the loading dialog has closed.
            waitFor("the track's preview", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            click(music.getWindow().getDecorView(), R.id.tv_use);
            waitFor("the track to be handed back", music::isFinishing);
            // The music screen's result holds the downloaded track's path under music_path, which
            // must be a non-empty file; it is handed to the recorder by hand, as Robolectric does
            // not deliver results.
            Intent chosen = Shadows.shadowOf(music).getResultIntent();
            assertTrue(new File(chosen.getStringExtra("music_path")).length() > 0);
            Shadows.shadowOf(record).receiveResult(music.getIntent(), Activity.RESULT_OK, chosen);

            // What the camera and the downloaded track hold, as the device's media extractor reads them.
            String take = record.getIntent().getStringExtra("EXTRA_DATA_FILE_NAME");
            // Each file is declared to hold one track: the take a 4x4 H.264 video and the music a
            // mono 44100 Hz MPEG audio, each with 16 bytes of samples, so the mixing can read
            // both.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(take), MediaFormat.createVideoFormat("video/avc", 4, 4), new byte[16]);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(chosen.getStringExtra("music_path")), MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), new byte[16]);
            click(record.getWindow().getDecorView(), R.id.record_btn);
            Thread.sleep(6100); // a take shorter than that is refused
            // Idling the main looper by one second lets the recorder's timed work run before the
            // second click stops recording.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            click(record.getWindow().getDecorView(), R.id.record_btn);
            click(record.getWindow().getDecorView(), R.id.ll_preview);

            RecordVideoPreviewActivity preview = next(record, RecordVideoPreviewActivity.class);
            // The preview's path names the mixed file, whose name starts with "mux", rather than
            // the raw take, which has been removed.
            assertTrue(preview.getIntent().getStringExtra("path"), new File(preview.getIntent().getStringExtra("path")).getName().startsWith("mux"));
            assertTrue(preview.getIntent().getLongExtra("duration", 0) > 6000);
            assertFalse(new File(take).exists());
        } finally {
            MyApplication.wtEnabled = false;
        }
    }

    @Test
    public void theRecordedVideoIsUploadedAsMyAuthVideo() throws Exception {
        loginAs(10005, "token10005", 2);
        // The count before the upload tells where the new entry sits: at index before, the end of
        // the list.
        int before = api(ApiUtils.getApiUserInfo("auth_video_list&uid=10005")).getJSONArray("auth_video_list").size();
        File video = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "record.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // What the recorder left: a video whose first frame the device can read.
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A frame at time 1 and a rotation of "0" are registered for the file, so the preview can
        // take its cover from it.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, frame);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        RecordVideoPreviewActivity preview = start(RecordVideoPreviewActivity.class,
                new Intent().putExtra("duration", 8000L).putExtra("path", video.getPath()));

        click(preview.getWindow().getDecorView(), R.id.ll_upload);

        // The screen finishing means success and a toast means failure; no toast may have been
        // shown.
        waitFor("the upload", () -> preview.isFinishing() || latestToast() != null);
        assertNull(latestToast());
        com.alibaba.fastjson.JSONArray list = api(ApiUtils.getApiUserInfo("auth_video_list&uid=10005")).getJSONArray("auth_video_list");
        assertEquals(before + 1, list.size());
        // The posted length is the duration extra, 8000, read back as a string.
        assertEquals("8000", list.getJSONObject(before).getString("length"));
    }
}
