/*
 * Plays a recorded local video full screen on a loop and lets the user either delete it and record
 * again, or upload it. Uploading starts a background thread that grabs a frame with
 * FFmpegMediaMetadataRetriever, rotates it by the video's rotate metadata, saves it as a JPEG and
 * posts the file path to a main-thread Handler. The handler calls toUpload, which queues two
 * uploads: the cover and the video. Each successful upload stores the returned server file name
 * and bumps a shared counter. When both have succeeded, a POST sends the two names plus the
 * duration, and any outcome of that request ends with finishAffinity.
 */
package com.pelvonor.chat.modules.videoauth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.videoauth.model.UpdateAuthVideoEvent;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class RecordVideoPreviewActivity extends BaseActivity implements View.OnClickListener {
    private String mPath;
    private long mDuration; // 时长
    private String mCoverPath; // 上传到服务器之前的本地临时封面地址
    private String mServerCoverUrl; // 上传到服务器后返回的封面文件名
    private String mServerVideoUrl; // 上传到服务器后返回的视频文件名
    /**
     * Reset to 0 by uploadFile and raised once per successful upload. The POST fires only when it
     * equals exactly 2, so a failed upload leaves it at 1 and nothing is sent.
     */
    private int isCompleted = 0; // 已上传完成的文件数（视频和封面）
    /**
     * Any other what value, including the default 0 from saveThumbBitmap's new Message(), is
     * treated as success carrying the cover path.
     */
    private final static int MSG_GET_COVER_FAIL = 1;
    /**
     * Built with the no-argument constructor in onCreate, so it delivers on the main thread. The
     * cover thread relies on it being set before the upload button can be clicked.
     */
    private MyHandler mHandler;
    private PLVideoTextureView videoView; // 视频控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video_preview_activity);
        hideStatusBar();
        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing; it is later sent as the "length" parameter.
        mDuration = intent.getLongExtra("duration", 0);
        mPath = intent.getStringExtra("path");
        LogUtil.log("录制视频路径 --> " + mPath);

        // 初始化控件
        videoView = findViewById(R.id.videoView);
        int height;
        // getRealSize reports the whole display including system bars, while heightPixels on older
        // versions may leave them out; the result sizes the player to cover the screen.
        if (Build.VERSION.SDK_INT >= 21) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            height = point.y;
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            height = dm.heightPixels;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = height;
        videoView.setLayoutParams(params);
        videoView.setAVOptions(createAVOptions());
        videoView.setDisplayAspectRatio(2); // 设置视频铺满播放器
        videoView.setLooping(true); // 设置循环播放
        videoView.setBufferingIndicator(findViewById(R.id.loadingView)); // 设置加载进度 View
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int i, int i1) {
            }
        });
        // Errors are only logged; returning true tells the player the error was handled.
        videoView.setOnErrorListener(errorCode -> {
            LogUtil.log("errorCode --> " + errorCode);
            return true;
        });
        videoView.setVideoPath("file://"+mPath); // 设置视频路径
        videoView.start(); // 开始播放视频

        findViewById(R.id.ll_rerecord).setOnClickListener(this); // 重新录制
        findViewById(R.id.ll_upload).setOnClickListener(this); // 上传视频

        mHandler = new MyHandler(this);
    }

    /**
     * 配置 AVOptions
     */
    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 0); // 0为点播
        options.setInteger("mediacodec", 2); // 设置解码方式
        options.setInteger("prefer-format", 2);
        options.setInteger("log-level", 5); // 设置日志级别

        return options;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Playback stops whenever the activity leaves the foreground, including when reRecord
            // or the upload flow closes it.
            videoView.stopPlayback(); // 停止播放视频
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_rerecord: { // 重新录制
                reRecord();
                break;
            }
            case R.id.ll_upload: { // 上传视频
                uploadVideo();
                break;
            }
        }
    }

    /**
     * 重新录制
     */
    private void reRecord() {
        // The current recording is deleted before a new one starts; the result of delete is not
        // checked.
        File localVideo = new File(mPath);
        if (localVideo.exists()) {
            LogUtil.log("重新录制，删除文件");
            localVideo.delete();
        }
        try {
            // The new target is a fresh temp file named "recording" plus a generated part and
            // ".mp4" in the video cache folder. If creating it throws, no recorder is started, but
            // finish still runs below.
            RecordVideoActivity.start(
                    this,
                    File.createTempFile(
                            "recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir())
                    ).getAbsolutePath(),
                    201,
                    "auth_video"
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * 上传视频
     */
    private void uploadVideo() {
        PopLoading.getInstance().show(this);
        // The frame grab and file write run off the main thread; the result comes back through
        // mHandler.
        new Thread(new GetVideoCoverRunnable(mPath)).start(); // 获取视频封面
    }

    /**
     * 获取视频封面成功之后
     *
     * @param coverPath 视频封面本地临时地址
     */
    private void toUpload(String coverPath) {
        // Kept in a field because uploadFile reads the cover path from there instead of taking a
        // parameter.
        this.mCoverPath = coverPath;
        uploadFile(); // 上传封面图片和视频
    }

    /**
     * 缓存视频的第一帧图片，作为封面
     *
     * @param bitmap 图片bitmap
     */
    private void saveThumbBitmap(Bitmap bitmap) {
        // Named by the current millisecond time, e.g. 1700000000000.jpg in the image cache folder.
        String filePath = AppHelper.getLBImgCachePathDir() + File.separator + System.currentTimeMillis() + ".jpg";
        File f = new File(filePath);
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut); //压缩bitmap
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // what is left at 0, so MyHandler takes the success branch and calls toUpload with this
        // path on the main thread.
        Message message = new Message();
        message.obj = filePath;
        mHandler.sendMessage(message);
    }

    private void showGetCoverFailed(final String msg) {
        PopLoading.getInstance().hide(this);
        ToastUtils.getInstance().showToast(this, msg, Toast.LENGTH_LONG).show();
    }

    private void uploadFile() {
        // Reset so a retry after a failed attempt counts both uploads again from zero.
        this.isCompleted = 0;
        PopLoading.getInstance().setText("正在保存").show(this);
        UploadFileTask2 task = new UploadFileTask2(mCoverPath);
        // Both tasks are queued one after the other without waiting, so they may finish in either
        // order; the counter does not depend on which finishes first.
        UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> result) {
                // A null or empty list, a null first entry, or a null or empty file name all count
                // as failure. The loading popup is hidden and the counter is not raised, so the
                // final POST never fires.
                if (result == null || result.isEmpty() || result.get(0) == null || result.get(0).getFile_name() == null || result.get(0).getFile_name().isEmpty()){
                    PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                    showToast("上传文件失败");
                    return;
                }
                UploadFile uploadFile = result.get(0);
                // Only the first returned entry is used.
                mServerCoverUrl = uploadFile.getFile_name();
                LogUtil.log("视频封面 --> " + mServerCoverUrl);
                uploadCompleted(); // 上传完成
            }

            @Override
            public void onFailure(int taskId, int errorNo, int strMsg) {
                // Failure hides the loading popup and shows a toast; nothing is retried
                // automatically.
                PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                showToast("图片上传失败，请重新尝试");
            }
        });
        // Queued with the two-argument constructor and true; its result fills mServerVideoUrl
        // instead of the cover name.
        UploadFileTask2 task1 = new UploadFileTask2(mPath, true);
        UploadTaskManager.getInstance().addTask(task1, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> result) {
                if (result == null || result.isEmpty() || result.get(0) == null || result.get(0).getFile_name() == null || result.get(0).getFile_name().isEmpty()){
                    PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                    showToast("上传文件失败");
                    return;
                }
                UploadFile uploadFile = result.get(0);
                mServerVideoUrl = uploadFile.getFile_name();
                LogUtil.log("视频 --> " + mServerVideoUrl);
                uploadCompleted(); // 上传完成
            }

            @Override
            public void onFailure(int taskId, int errorNo, int strMsg) {
                PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                showToast("图片上传失败，请重新尝试");
            }
        });
    }

    /**
     * 视频和封面上传完成
     */
    private void uploadCompleted() {
        // For example, the cover finishes first (1) and then the video (2), and only the second
        // call sends the request.
        isCompleted++;
        if (isCompleted == 2) { // 视频和封面图片都上传完成
            Map<String, String> param = new HashMap<String, String>();
            param.put("cover_filename", mServerCoverUrl);
            param.put("filename", mServerVideoUrl);
            // The duration becomes a decimal string, e.g. 15000 gives "15000".
            param.put("length",  mDuration + "");
            String url = ApiUtils.getApiAuthVideoCreate();
            NormalPostRequest jsonRequest = new NormalPostRequest(url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                                // The creation event carrying the video file name is posted only
                                // when this returns false. Every branch, including an exception,
                                // then calls finishAffinity, which closes this activity and those
                                // below it in the same task affinity.
                                boolean flag = MySingleton.showErrorCode(RecordVideoPreviewActivity.this, response); // 是否有错误提示信息
                                if (!flag) {
                                    EventBus.getDefault().post(new UpdateAuthVideoEvent(mServerVideoUrl));
                                    RecordVideoPreviewActivity.this.finishAffinity();
                                } else {
                                    RecordVideoPreviewActivity.this.finishAffinity();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                RecordVideoPreviewActivity.this.finishAffinity();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PopLoading.getInstance().hide(RecordVideoPreviewActivity.this);
                    // A network failure also closes the activities without posting the event.
                    RecordVideoPreviewActivity.this.finishAffinity();
                }
            }, param);
            // With a 5000 ms start, 3 retries and multiplier 1.0, Volley doubles the timeout on
            // each retry: 5 s, 10 s, 20 s, then 40 s.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
            MySingleton.getInstance().

                    getRequestQueue().

                    add(jsonRequest);
        }
    }

    private void showToast(final String message) {
        // Posted to the UI thread so the toast works whichever thread the upload callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance().showToast(message);
            }
        });
    }

    /**
     * Static with a weak reference so a queued message does not keep a closed activity alive; once
     * the activity is collected, messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<RecordVideoPreviewActivity> weak;

        public MyHandler(RecordVideoPreviewActivity activity) {
            weak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weak.get() == null) {
                return;
            }
            // The failure message carries the error text in obj, and every other message carries
            // the saved cover path.
            if (msg.what == MSG_GET_COVER_FAIL) {
                weak.get().showGetCoverFailed(msg.obj.toString());
            } else {
                weak.get().toUpload(msg.obj.toString());
            }
        }
    }

    /**
     * 异步获取视频封面图片
     */
    class GetVideoCoverRunnable implements Runnable {
        private String videoPath;

        public GetVideoCoverRunnable(String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        public void run() {
            // Runs on the worker thread started by uploadVideo.
            FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // The message is made in advance with the failure code and is sent only if no frame
            // can be read.
            Message message = mHandler.obtainMessage(MSG_GET_COVER_FAIL);
            // Read before release, since the retriever is freed right after the frame grab.
            String rotation = retriever.extractMetadata("rotate"); // 视频旋转角度
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                message.obj = "视频封面获取失败";
                mHandler.sendMessage(message);
                // Released on both the failure and the success path.
                retriever.release();
                return;
            }
            retriever.release();
            // The frame is rotated by the video's "rotate" metadata angle before it is saved as
            // the cover; a video without that metadata is not rotated.
            Bitmap bitmap = ImageUtils.photoRotation(frame, rotation == null ? 0 : Integer.valueOf(rotation));
            // Saves and posts the cover path on this worker thread. Both bitmaps are recycled only
            // after the JPEG has been written.
            saveThumbBitmap(bitmap);
            bitmap.recycle();
            frame.recycle();
        }
    }
}
