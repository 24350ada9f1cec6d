/*
 * Records a short camera video through the WTBeauty SDK, with optional background music and a
 * beauty panel, then hands the clip to a preview screen. A record tap calls startRecorder, which
 * starts the SDK file recording and a once-per-second runnable that tracks elapsed time. The
 * runnable auto-stops at the time limit, and a second tap stops the recording if it has run long
 * enough. previewVideo then either muxes the chosen music into the clip or passes the raw file
 * straight to RecordVideoPreviewActivity. The recording, isFirst and canRecord flags are shared
 * across these methods and decide both the button behaviour and which controls updateRecordUI
 * shows.
 */
package com.pelvonor.chat.modules.videoauth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.benqu.demo.wutasdk.WTBeauty;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.file.AttachmentStore;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.AudioPlayer;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.videomuxer.VideoMuxerHelper;
import com.pelvonor.chat.videomuxer.listener.VideoMuxListener;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import java.io.File;
import java.util.Date;

public class RecordVideoActivity extends BaseActivity {

    /**
     * Posts the timer runnable on the main thread; onDestroy and stopRecorder remove its callbacks
     * so no tick runs after the recording or the activity ends.
     */
    public Handler handler = new Handler();
    private ImageView recordBtn;
    private TextView recordingTimeTextView;
    private ProgressBar progressBar;
    /**
     * Stays true only until the first non-recording updateRecordUI call, which onCreate makes, so
     * every later stop shows the delete and preview controls instead of the start layout.
     */
    private boolean isFirst = true;   //首次录制
    private boolean recording = false;
    private ImageView switchCamera;
    /**
     * Epoch milliseconds from Date; duration is end minus start and is refreshed only by the timer
     * runnable, so it can lag real time by up to a second.
     */
    private long start, end, duration = 0;

    /**
     * Limit in seconds; the runnable stops once the whole-second count reaches VIDEO_TIMES + 1, so
     * at 16 rather than 15.
     */
    private static final int VIDEO_TIMES = 15;
    private String filename;

    private static final String EXTRA_DATA_FILE_NAME = "EXTRA_DATA_FILE_NAME";
    private static final String TAG = "video";
    /**
     * Cleared after a successful start and set again only by cancelRecord, so one recording per
     * screen unless the user deletes it.
     */
    private boolean canRecord = true;

    /**
     * Lets onResume tell a first resume from a return after pause, so the room check runs again
     * only in the latter case.
     */
    private boolean isOnPause = false;
    /**
     * Set by the back button so onPause, which still runs as the activity finishes, skips opening
     * the preview.
     */
    private boolean mIsBackBtnClick = false;

    // 6.0权限管理
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // 通用美颜
    private WTBeauty mWTBeauty;
    private AudioPlayer mAudioPlayer;

    // 音乐地址
    private String mMusicPath;

    /**
     * Request code matched in onActivityResult to read the selected music path.
     */
    private static final int RC_SELECTE_MUSIC = 101;

    /**
     * Opens RecordVideoActivity only when MyApplication.wtEnabled is set and the SDK level is
     * KitKat or higher; otherwise it opens RecordVideoNoBeautyActivity with the same extras, and
     * the caller gets the result under requestCode.
     */
    public static void start(Activity activity, String filename, int requestCode, String from) {
        Intent intent = new Intent();
        if (MyApplication.wtEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setClass(activity, RecordVideoActivity.class);
        } else {
            intent.setClass(activity, RecordVideoNoBeautyActivity.class);
        }
        intent.putExtra("EXTRA_DATA_FROM", from);
        intent.putExtra(EXTRA_DATA_FILE_NAME, filename);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be assigned before super.onCreate so the base activity sees this list of
        // permissions when it starts up.
        super.permissionManifest = permissionManifest;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video_activity);

        hideStatusBar();
        // Closes the screen at once, before any view or SDK setup, when RoomController reports
        // isNeedFloat or isExistZegoRoom.
        if(RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()){
            finish();
            return;
        }

        parseIntent();

        findViews();
        initActionBar();
        setViewsListener();
        // Runs with recording false and isFirst true, so it draws the initial layout and clears
        // isFirst.
        updateRecordUI();

        // 通用美颜
        mWTBeauty = new WTBeauty();
        mWTBeauty.initData(this);

        //检测音频是否可用
        doGetAudioRecordPermission();

    }

    /**
     * @brief 获取音频权限
     */
    private void doGetAudioRecordPermission() {
        // Candidate sources are tried in this order, and the first one whose AudioRecord reaches
        // STATE_INITIALIZED is used.
        int[] audioRecordResources = new int[]{
                MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT,
                MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                MediaRecorder.AudioSource.VOICE_RECOGNITION
        };
        // 44.1 kHz mono 16-bit PCM; the same format is passed to the AudioRecord constructor
        // below, so the buffer size matches it.
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // 必须保持buffer长度大于getMinBufferSize，否则后面startRecording回报错
        bufferSize *= 2;

        AudioRecord ar = null;
        for (int nSource : audioRecordResources) {
            try {
                ar = new AudioRecord(nSource, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // A failed construction may still return an object, so the state is checked and
                // the object released before trying the next source.
                if (ar.getState() != AudioRecord.STATE_INITIALIZED) {
                    ar.release();
                    ar = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ar = null;
            }
            if (ar != null) {
                break;
            }
        }
        // A short start and stop only exercises the microphone; nothing is read, and the record is
        // released so the device is free for the SDK recording.
        if (ar != null) {
            ar.startRecording();
            ar.stop();
            ar.release();
        }
    }

    // 显示美颜
    public void showBeautyPanel() {
        // The isAdded guard keeps repeated taps from showing the same fragment instance twice.
        if (mBeautyDialogFragment != null && !mBeautyDialogFragment.isAdded()) {
            mBeautyDialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    private DialogFragment mBeautyDialogFragment;

    public DialogFragment getBeautyDialogFragment() {
        return mBeautyDialogFragment;
    }

    public WTBeauty getWTBeauty() {
        return mWTBeauty;
    }

    private void parseIntent(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filename = bundle.getString(EXTRA_DATA_FILE_NAME);
        }
    }

    private void findViews() {
        mAudioPlayer = new AudioPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topView = findViewById(R.id.view_top);
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            mLayoutParams.height = ScreenUtil.getStatusBarHeight(this);
            topView.setLayoutParams(mLayoutParams);
        }
        recordingTimeTextView = (TextView) findViewById(R.id.record_times);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        recordBtn = (ImageView) findViewById(R.id.record_btn);
        switchCamera = (ImageView) findViewById(R.id.switch_cameras);
        // The plain video view is hidden because the SDK renders the camera preview instead, and
        // the beauty control is shown for this variant.
        findViewById(R.id.videoView).setVisibility(View.GONE);
        findViewById(R.id.ll_beauty).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_beauty).setOnClickListener(new View.OnClickListener() {//美颜
            @Override
            public void onClick(View v) {
                showBeautyPanel();
            }
        });
        mBeautyDialogFragment = new BeautyDialogFragment();
        findViewById(R.id.ll_music).setOnClickListener(view1 -> {
            Intent intent = new Intent(this, MusicListActivity.class);
            startActivityForResult(intent, RC_SELECTE_MUSIC);
        });
    }

    private void initActionBar() {
        checkMultiCamera();
    }

    private void setViewsListener() {
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    // The stop is allowed only after more than 6000 ms as last measured by the
                    // runnable; earlier taps only show a toast and recording continues.
                    if (duration > 6000) {
                        stopRecorder();
                    } else {
                        ToastUtils.getInstance().showToast(RecordVideoActivity.this, "视频录制时间不足5s");
                    }
                } else {
                    startRecorder();
                }
            }
        });

        findViewById(R.id.ll_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewVideo(false);
            }
        });

        findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecord();
            }
        });
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWTBeauty().onDestroy();
                mIsBackBtnClick = true;
                finish();
            }
        });

        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
    }

    private void switchCamera() {
        mWTBeauty.switchCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isOnPause) {
            // Re-runs the onCreate room check after a pause, so the screen closes if a room became
            // active while it was in the background.
            if(RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()){
                finish();
                return;
            }
        }

        // The SDK camera resumes only when permissionCheck succeeds for every listed permission
        // under request code 1.
        if (permissionCheck(permissionManifest, 1)) {
            if (mWTBeauty != null) {
                mWTBeauty.onResume();
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
        // Passing 0 as the value with the keep-screen-on mask clears that flag, undoing what
        // onResume set.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Backgrounding during a recording ends it and, unless the back button caused the pause,
        // goes to the preview with isPause true so no loading popup is shown.
        if (recording) {
            stopRecorder();
            if (!mIsBackBtnClick) {
                previewVideo(true);
            }
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
        if (mWTBeauty != null) {
            mWTBeauty.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }

        if (handler != null) {
            // Stops pending ticks so the runnable cannot touch views or call stopRecorder after
            // the activity is gone.
            handler.removeCallbacks(runnable);
        }

    }

    @Override
    public void onBackPressed() {
        if (recording) {
            stopRecorder();
        }
        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }
        // Reports cancellation to the caller started through start(); a recording in progress is
        // stopped first.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Resets the controls to the pre-recording layout directly, without reading isFirst, which is
     * already false once a recording has been made; ll_record is made visible again after
     * updateRecordUI hid it.
     */
    public void recoveryUI() {
        recordBtn.setBackgroundResource(R.drawable.shootvideo_begin);
        findViewById(R.id.ll_delete).setVisibility(View.GONE);
        findViewById(R.id.ll_preview).setVisibility(View.GONE);
        findViewById(R.id.ll_beauty).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_music).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_record).setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    private void playMusic() {
        // No music has been chosen, so recording goes ahead silently.
        if (TextUtils.isEmpty(mMusicPath)) {
            return;
        }
        mAudioPlayer.play(this, mMusicPath, new AudioPlayer.AudioPlayerEvent() {
            @Override
            public void onPrepared(String path) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * While recording, music is made invisible and delete and preview are hidden; after a stop,
     * the delete and preview controls replace record, beauty and music.
     */
    public void updateRecordUI() {
        if (recording) {
            recordBtn.setBackgroundResource(R.drawable.shootvideo_zanting);
            findViewById(R.id.ll_delete).setVisibility(View.GONE);
            findViewById(R.id.ll_beauty).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_music).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_preview).setVisibility(View.GONE);
        } else {
            recordBtn.setBackgroundResource(R.drawable.shootvideo_begin);
            if (isFirst) {
                findViewById(R.id.ll_delete).setVisibility(View.GONE);
                findViewById(R.id.ll_beauty).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_music).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_preview).setVisibility(View.GONE);
            } else {
                findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_record).setVisibility(View.INVISIBLE);
                findViewById(R.id.ll_beauty).setVisibility(View.GONE);
                findViewById(R.id.ll_music).setVisibility(View.GONE);
                findViewById(R.id.ll_preview).setVisibility(View.VISIBLE);
            }
            isFirst = false;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Example: 7200 ms after start, count is 7, so the label reads 7 and the bar moves to
            // 7; at count 16 the recording stops and the preview opens.
            end = new Date().getTime();
            duration = end - start;
            int count = (int) (duration / 1000);
            recordingTimeTextView.setText(count + "秒");
            progressBar.setProgress(count);
            if (count >= VIDEO_TIMES + 1) {
                stopRecorder();
                previewVideo(false);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void startRecorder() {
        if (!canRecord) {
            return;
        }

        // If the SDK throws, the method returns before any state changes, so recording stays false
        // and canRecord stays true.
        try {
            switchCamera.setVisibility(View.GONE);
            mWTBeauty.startRecordFile(filename);
        } catch (Exception ex) {
            Log.e(TAG, "start MediaRecord failed: " + ex);
            Toast.makeText(this, R.string.start_camera_to_record_failed, Toast.LENGTH_SHORT).show();

            return;
        }

        // Music starts right after the SDK begins writing the file, so the audio and the clip
        // start together.
        playMusic();

        recording = true;
        start = new Date().getTime();
        // The first tick comes one second after start; recordingTimeTextView is cleared so no
        // stale count shows before it.
        handler.postDelayed(runnable, 1000l);
        recordingTimeTextView.setText("");

        updateRecordUI();
        canRecord = false;
    }

    private void stopRecorder() {
        // The SDK file is closed first, then the timer is removed, then the flag and UI are
        // updated, so no late tick can see recording as true after stopping.
        mWTBeauty.stopRecordFile();
        handler.removeCallbacks(runnable);
        recording = false;
        updateRecordUI();
        mAudioPlayer.stop();
    }

    /**
     * Returns the duration in milliseconds and the raw file path to the caller and closes the
     * screen.
     */
    private void sendVideo() {
        Intent intent = new Intent();
        intent.putExtra("duration", duration);
        intent.putExtra("path", filename);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void previewVideo(boolean isPause) {
        // Muxing happens only on API 18 or higher and when music was chosen; otherwise the raw
        // file is previewed.
        if (Build.VERSION.SDK_INT >= 18 && !TextUtils.isEmpty(mMusicPath)) {
            // 合成背景音乐
            String videoPath = AppHelper.getLBVideoCachePathDir() + File.separator + "mux" + System.currentTimeMillis() + ".mp4";
            // Example: duration 12000 ms gives (12000 + 5000) * 1000 = 17,000,000; with the
            // 16-second cap the int product stays within range.
            VideoMuxerHelper videoMuxer = new VideoMuxerHelper(filename, mMusicPath, (int) (duration + 5 * 1000) * 1000, videoPath);
            videoMuxer.startMux(new VideoMuxListener() {
                @Override
                public void muxStart() {
                    if (!isPause) {
                        PopLoading.getInstance().setText("视频处理中").show(RecordVideoActivity.this);
                    }
                }

                @Override
                public void muxFail() {
                    if (!isPause) {
                        PopLoading.getInstance().hide(RecordVideoActivity.this);
                    }
                    doPreview(filename);
                }

                @Override
                public void muxSucceed(String path) {
                    LogUtil.log("合成成功 --> " + path);
                    if (!isPause) {
                        PopLoading.getInstance().hide(RecordVideoActivity.this);
                    }
                    // The preview gets the muxed file, and the original recording is deleted
                    // afterwards because only the muxed copy is used from here on.
                    doPreview(path);
                    File fileOld = new File(filename);
                    if (fileOld.exists()) {
                        fileOld.delete();
                    }
                }
            });
        } else {
            doPreview(filename);
        }
    }

    /**
     * Opens the preview and finishes this activity, so a result reaches the caller of start() only
     * through the back paths here or from the preview screen.
     */
    private void doPreview(String path) {
        Intent intent = new Intent(RecordVideoActivity.this, RecordVideoPreviewActivity.class);
        intent.putExtra("duration", duration);
        intent.putExtra("path", path);
        startActivity(intent);
        finish();
    }

    /**
     * Deletes the recorded file and clears canRecord's lock so the next tap starts a new recording
     * with the same filename.
     */
    private void cancelRecord() {
        AttachmentStore.delete(filename);
        recordingTimeTextView.setText("");
        checkMultiCamera();

        recoveryUI();
        canRecord = true;
    }

    public void checkMultiCamera() {
        // Camera.getNumberOfCameras needs API 9; the switch button is shown only when more than
        // one camera exists.
        if (Build.VERSION.SDK_INT >= 9) {
            int numberOfCameras = Camera.getNumberOfCameras();
            if (numberOfCameras > 1) {
                switchCamera.setVisibility(View.VISIBLE);
            } else {
                switchCamera.setVisibility(View.GONE);
            }
        } else {
            switchCamera.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path is kept in mMusicPath and is used by the next playMusic call and by
        // previewVideo's mux decision; a cancelled pick leaves the previous choice unchanged.
        if (requestCode == RC_SELECTE_MUSIC && resultCode == RESULT_OK) {
            if (data != null) {
                mMusicPath = data.getStringExtra("music_path");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log("RecordVideoActivity onNewIntent");
    }
}
