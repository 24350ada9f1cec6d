/*
 * Hands video recording to the device's camera app and returns the result to whoever started this
 * screen. start passes the target file name; onCreate launches the camera intent; onActivityResult
 * copies the recorded content into that file, reads its length and hands both to onVideoCaptured,
 * which subclasses can override. A failure at any step ends with RESULT_CANCELED.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a video with the device's camera app into the given file, then returns it to the
 * caller as "path" with its "duration" in ms. Cancelling returns RESULT_CANCELED.
 */
public class CaptureVideoActivity extends BaseActivity {
    public static final String EXTRA_DATA_FILE_NAME = "EXTRA_DATA_FILE_NAME";
    private static final int RC_CAPTURE = 1;

    /**
     * Target file path. onCreate reads it from the intent on every creation, so it is set again
     * after the activity is recreated.
     */
    protected String filename;

    public static void start(Activity activity, String filename, int requestCode, String from) {
        Intent intent = new Intent(activity, CaptureVideoActivity.class);
        // EXTRA_DATA_FROM is put in the intent but not read in this class.
        intent.putExtra("EXTRA_DATA_FROM", from);
        intent.putExtra(EXTRA_DATA_FILE_NAME, filename);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filename = getIntent().getStringExtra(EXTRA_DATA_FILE_NAME);
        // After recreation the camera request is already running, and launching it again would
        // open a second recording.
        if (savedInstanceState != null) return;
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Limits each recording to 60 seconds.
        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        try {
            startActivityForResult(capture, RC_CAPTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtils.getInstance().showToast(this, "没有可用的相机");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_CAPTURE) return;
        // A cancelled recording, a missing result uri and a failed copy all end the same way.
        // Because the checks short-circuit in this order, copy runs only once a uri is known.
        if (resultCode != RESULT_OK || data == null || data.getData() == null || !copy(data.getData())) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The duration is read from the copied file, not from the camera's uri.
        onVideoCaptured(filename, duration(filename));
    }

    /** Called with the recorded file; returns it to the caller. */
    protected void onVideoCaptured(String path, long duration) {
        Intent intent = new Intent();
        intent.putExtra("duration", duration);
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Streams the camera's content uri into filename in 64 KB chunks. It returns false when the
     * resolver gives no stream or any exception occurs, and try-with-resources closes both streams
     * either way.
     */
    private boolean copy(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(filename)) {
            if (in == null) return false;
            byte[] buf = new byte[64 * 1024];
            int n;
            // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-length
            // read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Duration in milliseconds from the file's metadata. It is 0 when the key is missing or the
     * file can't be read or parsed.
     */
    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Errors from release are swallowed so they can't replace the value already
                // returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
