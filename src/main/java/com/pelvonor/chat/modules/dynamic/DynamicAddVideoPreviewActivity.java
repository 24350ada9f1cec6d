/*
 * Shows a full-screen preview of a locally picked video, received as an ImageItem under the
 * "video" intent extra, in a looping PLVideoTextureView with a seek bar and elapsed and total time
 * labels. The "is_preview" extra chooses between a delete mode and a forward mode, and
 * "for_result" sets the forward button's label. onCreate reads the extras, initView wires the
 * buttons, and initVideoView configures the player and its listeners before the path is set and
 * playback starts. The startTrackingTouch flag is shared between the seek bar and the player's
 * info listener, and pausedInBackground carries the playing state from onPause to onResume.
 */
package com.pelvonor.chat.modules.dynamic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.quavovia.huadeng.R;

import java.util.Locale;

public class DynamicAddVideoPreviewActivity extends BaseActivity implements View.OnClickListener {


    private View mViewDelete;
    private TextView mViewNext;

    /**
     * Both are read once from the intent in onCreate and default to false when the extras are
     * absent.
     */
    private boolean mIsForResult, mIsPreview;

    private ImageItem mIamgeItem;

    private PLVideoTextureView videoView;

    private SeekBar seekBar;

    /**
     * True while the user drags the seek bar, so the info listener skips its progress updates
     * instead of fighting the drag.
     */
    private boolean startTrackingTouch;

    /**
     * Records whether the video was playing at onPause, so onResume restarts only a video the user
     * had not already paused.
     */
    private boolean pausedInBackground;

    private TextView currentTimeView;

    private TextView totalTimeView;

    private ImageView playPauseButton;

    /**
     * Projection for the thumbnail query in getThumbPath, limited to the file path column.
     */
    private final String[] THUMB_COLUMNS = new String[]{
            MediaStore.Video.Thumbnails.DATA
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_add_video_preview_activity);


        Intent intent = getIntent();
        mIsForResult = intent.getBooleanExtra("for_result", false);
        mIsPreview = intent.getBooleanExtra("is_preview", false);
        // initView builds the player path from this item, so the activity expects the extra to be
        // present.
        mIamgeItem = (ImageItem) intent.getSerializableExtra("video");
        initView();
    }

    private void initView() {
        mViewDelete = findViewById(R.id.iv_delete);
        mViewNext = (TextView) findViewById(R.id.tv_next);

        // Preview mode offers only deletion; otherwise only the forward button shows, with one
        // label when returning a result and another when moving on to the next step.
        if (mIsPreview) {
            mViewDelete.setVisibility(View.VISIBLE);
            mViewNext.setVisibility(View.GONE);
        } else {
            mViewDelete.setVisibility(View.GONE);
            mViewNext.setVisibility(View.VISIBLE);
            mViewNext.setText(mIsForResult ? "完成" : "下一步");
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        mViewDelete.setOnClickListener(this);
        mViewNext.setOnClickListener(this);

        currentTimeView = findViewById(R.id.currentTime);
        totalTimeView = findViewById(R.id.totalTime);
        playPauseButton = findViewById(R.id.playPauseButton);
        // Toggles by asking the player whether it is playing, and swaps the icon before pausing or
        // starting.
        playPauseButton.setOnClickListener(view -> {
            if (videoView.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.sm_bf);
                videoView.pause();
            } else {
                playPauseButton.setImageResource(R.drawable.sm_zt);
                videoView.start();
            }
        });

        // The player is configured and its listeners are attached before the path is set and
        // playback begins.
        initVideoView();
        // The picked item holds a plain file path, so it is prefixed with the file scheme to form
        // a URI.
        videoView.setVideoPath("file://" + mIamgeItem.path);
        videoView.start();
    }

    private void initVideoView() {
        videoView = (PLVideoTextureView) findViewById(R.id.videoView);
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        videoView.setAVOptions(createAVOptions());
        // 循环播放
        videoView.setLooping(true);
        videoView.setBufferingIndicator(findViewById(R.id.loadingView));

        // Info code 10004 drives the on-screen clock: it refreshes both time labels and maps the
        // position to a 0 to 100 bar value, so 45 s of a 60 s video gives 75.
        videoView.setOnInfoListener((what, extra) -> {
            switch (what) {
                case 10004:
                    if (!startTrackingTouch) {
                        long duration = videoView.getDuration();
                        if (duration > 0) {
                            totalTimeView.setText(generateTime(duration));
                        }
                        long pos = videoView.getCurrentPosition();
                        currentTimeView.setText(generateTime(pos));
                        int progress = (int) ((float) pos / duration * 100);
                        // Past 90 the value is raised by 5 and capped at 100, so 93 shows as 98
                        // and 97 shows as 100.
                        if (progress > 90) {
                            progress = progress + 5;
                            if (progress > 100) {
                                progress = 100;
                            }
                        }
                        seekBar.setProgress(progress);
                    }
                    break;
            }
        });

        // Any playback error stops the player and leaves the screen as if back were pressed.
        videoView.setOnErrorListener(errorCode -> {
            videoView.stopPlayback();
            onBackPressed();
            return true;
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing during the drag freezes the frame, and the flag stops the info listener
                // from moving the thumb.
                startTrackingTouch = true;
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startTrackingTouch = false;
                long duration = videoView.getDuration();
                // Maps the 0 to 100 bar back to milliseconds, so progress 50 on a 60000 ms video
                // seeks to 30000 ms.
                long progress = (long) (duration * (seekBar.getProgress() / 100f));
                currentTimeView.setText(generateTime(progress));
                videoView.start();
                videoView.seekTo(progress);
            }
        });


    }


    /**
     * This option set is applied in initVideoView, which initView runs before it sets the video
     * path.
     */
    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        options.setInteger("prefer-format", 2);
        // 连接超时，单位 ms
        options.setInteger("timeout", 10 * 1000);
        // 非实时流
        options.setInteger("live-streaming", 0);
        options.setInteger("mediacodec", 0);
        // 日志级别
        options.setInteger("log-level", 5);
        return options;
    }

    private static String generateTime(long time) {
        // time / 1000 is integer division, so whole seconds are taken before the split: 3725000 ms
        // gives 1 h 2 min 5 s, printed as 01:02:05, while 65000 ms prints as 01:05 with no hours
        // field.
        int totalSeconds = (int) ((time / 1000) + 0.5f);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds) : String.format(
                Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the screen leaves the foreground, and resumed on return.
        pausedInBackground = videoView.isPlaying();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedInBackground) {
            pausedInBackground = false;
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player when the screen is destroyed; onPause only pauses it.
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                onDeleteClick();
                break;
            case R.id.tv_next:
                onNextClick();
                break;
        }
    }

    /**
     * Preview mode ends with RESULT_OK for the caller; otherwise the video is forwarded to the
     * compose screen.
     */
    private void onNextClick() {
        if (mIsPreview) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            doNext();
        }
    }

    private void onDeleteClick() {
        // Only the dialog's yes handler ends the screen, and it returns RESULT_OK.
        PopConfirmView.getInstance()
                .setTitle("删除提示")
                .setText("您确定要删除该视频吗？")
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).show(this);

    }

    private void doNext() {
        Bundle data = new Bundle();
        // The same ImageItem is passed on under the same "video" key that this screen received it
        // with.
        data.putSerializable("video", mIamgeItem);

        Intent intent = new Intent(this, DynamicAddActivity.class);
        intent.putExtras(data);
        startActivity(intent);
        // Finishes this activity and the ones below it in the task that share its affinity, which
        // leaves the DynamicAddActivity started just before on top.
        finishAffinity();
    }

    /**
     * Looks up the media store thumbnail for a video id. For example, id 42 becomes the selection
     * video_id=42. Returns the first row's file path, or an empty string when no row matches.
     */
    private String getThumbPath(long id) {

        ContentResolver cr = getContentResolver();
        String selection = "video_id=" + id;
        Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, THUMB_COLUMNS, selection, null, null);
        String path = "";
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
        }
        cursor.close();
        return path;
    }
}
