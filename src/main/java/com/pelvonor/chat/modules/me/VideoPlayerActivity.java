/*
 * Plays one video full screen, from a cache file when one exists and otherwise from the server
 * file domain. It shows a fading top bar, a playback controller with a seek bar, and optional like
 * and dislike buttons. onCreate reads the Video and extras, initView wires the views and player
 * listeners, and then initData sets the path and starts playback. Message 200 on the handler fades
 * out the top bar and controller; dispatchTouchEvent and the first info event 10005 (re)arm it for
 * two seconds later. Like and dislike results are copied into the shared Video, which
 * onBackPressed returns to the caller with its position.
 */
package com.pelvonor.chat.modules.me;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.util.Locale;

public class VideoPlayerActivity extends BaseActivity {
    private Video video;
    /**
     * Taken from the intent and sent back unchanged in the result, so the caller can match the
     * returned video to its item.
     */
    private int position;
    /**
     * 0 selects display aspect ratio 2 in initView; any other value selects ratio 1.
     */
    private int from = 0;
    /**
     * When false, the like layout is hidden in initData and the counts are never filled in.
     */
    private boolean showLikeLayout;

    private View topBar;
    private SeekBar seekBar;
    private ImageView coverView;
    private PLVideoTextureView videoView;
    private TextView likeCountView;
    private TextView dislikeCountView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * True while the user drags the seek bar; the info listener then skips updating the time
     * labels and progress so it does not move the thumb under the finger.
     */
    private boolean startTrackingTouch;
    /**
     * The callback ignores the message contents and only ever receives what 200 in this class. It
     * fades both bars to alpha 0 over 200 ms and sets them GONE at the end, which is the state
     * dispatchTouchEvent checks to decide whether to fade them back in.
     */
    private Handler autoHideControllerHandler = new Handler(message -> {
        topBar.animate().cancel();
        topBar.animate()
                .alpha(0)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        topBar.setVisibility(View.GONE);
                    }
                })
                .start();
        this.controller.animate().cancel();
        this.controller.animate()
                .alpha(0)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        controller.setVisibility(View.GONE);
                    }
                })
                .start();
        return true;
    });
    private Typeface typeface;
    private ImageView playPauseButton;
    private View controller;
    private SimpleDraweeView likeStatusView;
    private ImageView dislikeStatusView;
    /**
     * Set in onPause and consumed once in onResume.
     */
    private boolean resumePlayback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops the window's content from appearing in screenshots, screen recordings
        // and on non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent();
        video = (Video) intent.getSerializableExtra("video");
        position = intent.getIntExtra("position", 0);
        from = intent.getIntExtra("from", 0);
        showLikeLayout = intent.getBooleanExtra("showLikeLayout", false);
        //传递的参数不可少
        if (video == null) {
            // Returns before setContentView, so every view field stays null on this path;
            // onDestroy's null check on videoView covers it.
            supportFinishAfterTransition();
            return;
        }

        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setStatusBarIconAndTextStyle(StatusBarIconAndTextStyle.LIGHT);

        setContentView(R.layout.activity_private_video_player);
        // Loaded before initView because initView applies this typeface to the two count views.
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");

        initView();
        // Must run after initView, since it uses videoView and the count and status views that
        // initView looks up.
        initData();
    }

    @Override
    public void onBackPressed() {
        // The result carries the Video with any like or dislike changes made here, so the caller
        // can update its copy.
        Intent data = new Intent();
        data.putExtra("video", video);
        data.putExtra("position", position);
        setResult(Activity.RESULT_OK, data);
        // The error listener also ends up here after its own stopPlayback, so playback is stopped
        // twice on that path.
        videoView.stopPlayback();
        coverView.setVisibility(View.VISIBLE);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // A still-visible cover means event 10005 has not yet arrived (the video is still
            // loading), so playback is restarted on return in that case too.
            resumePlayback = videoView.isPlaying() || coverView.getVisibility() == View.VISIBLE;
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && resumePlayback) {
            // Cleared first so that a later onResume without a pause in between does not restart
            // playback.
            resumePlayback = false;
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending hide so it cannot run against a destroyed activity.
        autoHideControllerHandler.removeMessages(200);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * These status-bar hooks and initStatusBar below are empty, so the base class's versions never
     * run for this screen.
     */
    @Override
    public void hideStatusBar() {
    }

    @Override
    public void showStatusBar() {
    }

    @Override
    public void setStatusBarColor(int statusBarColor) {
    }

    @Override
    public void setStatusBarStyle(int style, boolean changed, boolean isClear) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere restarts the timer. The pending hide is removed, any hidden bar
        // fades back in, and a new hide is posted 2000 ms later. The event still goes to super, so
        // buttons and the seek bar handle it normally.
        autoHideControllerHandler.removeMessages(200);
        if (topBar.getVisibility() != View.VISIBLE) {
            topBar.animate().cancel();
            // Made visible before animating, because alpha changes on a GONE view are not seen.
            // setListener(null) removes the hide listener, which the animator would otherwise keep
            // and use to set the bar GONE at the end of the fade-in.
            topBar.setVisibility(View.VISIBLE);
            topBar.animate()
                    .alpha(1)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(null)
                    .start();
        }
        if (controller.getVisibility() != View.VISIBLE) {
            controller.animate().cancel();
            controller.setVisibility(View.VISIBLE);
            controller.animate()
                    .alpha(1)
                    .setDuration(200)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(null)
                    .start();
        }
        autoHideControllerHandler.sendEmptyMessageDelayed(200, 2000);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void initStatusBar() {

    }

    private void initData() {
        // getFullUri picks the cached file or the remote URL; playback starts without waiting for
        // anything else.
        videoView.setVideoPath(getFullUri(video.filename));
        videoView.start();

        if (!showLikeLayout) {
            findViewById(R.id.likeLayout).setVisibility(View.GONE);
        } else {
            likeCountView.setText(String.valueOf(video.like_count));
            dislikeCountView.setText(String.valueOf(video.dislike_count));

            // video.like 1 shows like pressed, 2 shows dislike pressed, and any other value shows
            // both normal. setController(null) drops any Fresco animation controller left on the
            // view, so the static resource is what appears.
            switch (video.like) {
                default:
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_normal);
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                    break;
                case 1:
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_press);
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                    break;
                case 2:
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_normal);
                    dislikeStatusView.setImageResource(R.drawable.tread_press);
                    break;
            }
        }
    }

    private void initView() {
        // The topLine spacer is set to the status bar height, so content in the top bar starts
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topLine = findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            layoutParams.height = OtherUtils.getStatusBarHeight(this);
            topLine.setLayoutParams(layoutParams);
        }
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        coverView = (ImageView) findViewById(R.id.cover);
        likeCountView = (TextView) findViewById(R.id.likeCount);
        likeCountView.setTypeface(typeface);
        likeStatusView = (SimpleDraweeView) findViewById(R.id.likeStatusView);
        dislikeCountView = (TextView) findViewById(R.id.dislikeCount);
        dislikeCountView.setTypeface(typeface);
        dislikeStatusView = (ImageView) findViewById(R.id.dislikeStatusView);
        findViewById(R.id.likeClickView).setOnClickListener(v -> like());
        findViewById(R.id.dislikeClickView).setOnClickListener(v -> dislike());

        topBar = findViewById(R.id.topBar);
        controller = findViewById(R.id.controllerLayout);

        int screenHeight;
        // getRealSize gives the full physical display height, including system bars. The fallback
        // uses display metrics for the height. The video view is then sized to the full screen
        // width by this height.
        if (Build.VERSION.SDK_INT >= 21) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(size);
            screenHeight = size.y;
        } else {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }
        videoView = (PLVideoTextureView) findViewById(R.id.videoView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = screenHeight;
        videoView.setLayoutParams(layoutParams);

        videoView.setAVOptions(createAVOptions());
        if (from == 0) {
            videoView.setDisplayAspectRatio(2);
        } else {
            videoView.setDisplayAspectRatio(1);
        }
        // With looping on, the info listener keeps updating the seek bar across repeats.
        videoView.setLooping(true);
        videoView.setBufferingIndicator(findViewById(R.id.loadingView));
        // Only info code 10005 is handled. The first time it arrives while the cover is showing,
        // the button switches to the playing icon, the cover is hidden and the two-second
        // auto-hide starts. After that, each event updates the labels and progress unless a drag
        // is in progress.
        videoView.setOnInfoListener((what, extra) -> {
            switch (what) {
                case 10005:
                    if (coverView.getVisibility() == View.VISIBLE) {
                        playPauseButton.setImageResource(R.drawable.sm_zt);
                        coverView.setVisibility(View.GONE);
                        autoHideControllerHandler.removeMessages(200);
                        autoHideControllerHandler.sendEmptyMessageDelayed(200, 2000);
                    }
                    if (!startTrackingTouch) {
                        long duration = videoView.getDuration();
                        if (duration > 0) {
                            totalTimeView.setText(generateTime(duration));
                        }
                        long currentPosition = videoView.getCurrentPosition();
                        currentTimeView.setText(generateTime(currentPosition));
                        // Progress is a percentage of duration, e.g. 50 s of 100 s gives 50.
                        // Values above 90 are raised by 5 and capped at 100, so 92 shows as 97 and
                        // 96 shows as 100.
                        int progress = (int) (currentPosition / (float) duration * 100);
                        if(progress > 90) {
                            progress = progress + 5;
                            if(progress > 100) {
                                progress = 100;
                            }
                        }
                        seekBar.setProgress(progress);
                    }
                    break;
            }
        });
        // Any player error stops playback and leaves through onBackPressed, so the caller still
        // receives the result.
        videoView.setOnErrorListener(errorCode -> {
            videoView.stopPlayback();
            onBackPressed();
            return true;
        });

        // The bar's range is read as 0–100 by both the info listener and onStopTrackingTouch.
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTrackingTouch = true;
                // Playback pauses for the whole drag, and onStopTrackingTouch resumes it.
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startTrackingTouch = false;
                long duration = videoView.getDuration();
                // The percent is mapped back to milliseconds, e.g. duration 120000 ms at progress
                // 25 gives 30000 ms, shown as 00:30. start is called before seekTo.
                long seekTime = (long) (duration * (seekBar.getProgress() / 100.0f));
                currentTimeView.setText(generateTime(seekTime));
                videoView.start();
                videoView.seekTo(seekTime);
            }
        });

        currentTimeView = (TextView) findViewById(R.id.currentTime);
        totalTimeView = (TextView) findViewById(R.id.totalTime);
        playPauseButton = (ImageView) findViewById(R.id.playPauseButton);
        // sm_bf is shown while paused and sm_zt while playing; the info listener also sets sm_zt
        // when playback first begins.
        playPauseButton.setOnClickListener(v -> {
            if(videoView.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.sm_bf);
                videoView.pause();
            } else {
                playPauseButton.setImageResource(R.drawable.sm_zt);
                videoView.start();
            }
        });
    }

    private static String generateTime(long time) {
        // time / 1000 is integer division, so adding 0.5f and casting back leaves the truncated
        // seconds: 1999 ms gives 1. With 3723000 ms this gives 3723 s, formatted 01:02:03. Under
        // an hour, 83000 ms gives 01:23. Locale.US keeps the digits ASCII.
        int totalSeconds = (int) (time / 1000 + 0.5f);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    private AVOptions createAVOptions() {
        // These named integer options are handed to the player in initView before the video path
        // is set, and are not changed afterwards.
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 0);
        options.setInteger("mediacodec", 2);
        options.setInteger("prefer-format", 2);
        options.setInteger("log-level", 5);
        return options;
    }

    private String getFullUri(String videoId) {
        // The cache file name is the video's filename value itself. If that file is missing, the
        // filename is appended directly to the file domain, with no separator added.
        String temp = AppHelper.getLBVideoCachePathDir() + File.separator + videoId;
        if (new File(temp).exists()) {
            return "file://" + temp;
        }
        return ApiUtils.getFileDomain() + videoId;
    }

    private void like() {
        // The loading popup is hidden in both the success and the error callbacks.
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        // The id is appended as an extra query parameter to the URL that ApiUtils builds for
        // liking.
        String urlFormat = "&id=" + video.id;
        String apiUrl = ApiUtils.getApiVideoLike(urlFormat);
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, null, response -> {
            // Values are applied only when showErrorCode returns false. optInt keeps the current
            // value for any field the response omits.
            if (!MySingleton.showErrorCode(VideoPlayerActivity.this, response)) {
                video.like_count = response.optInt("like_count", video.like_count);
                video.dislike_count = response.optInt("dislike_count", video.dislike_count);
                video.like = response.optInt("like", video.like);
                // like == 1 plays the like animation from a res: URI, and any other value plays
                // the cancel animation. setOldController lets Fresco reuse the existing
                // controller.
                if (video.like == 1) {
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.like_animation)).build())
                            .setAutoPlayAnimations(true)
                            .setOldController(likeStatusView.getController())
                            .build();
                    likeStatusView.setController(controller);
                } else {
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.cancel_like_animation)).build())
                            .setAutoPlayAnimations(true)
                            .setOldController(likeStatusView.getController())
                            .build();
                    likeStatusView.setController(controller);
                }
                // A liked or unliked state always shows the dislike icon as normal.
                dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                likeCountView.setText(String.valueOf(video.like_count));
                dislikeCountView.setText(String.valueOf(video.dislike_count));
            }
            PopLoading.getInstance().hide(VideoPlayerActivity.this);
        }, error -> {
            PopLoading.getInstance().hide(VideoPlayerActivity.this);
            MySingleton.showVolleyError(VideoPlayerActivity.this, error);
        });
        // Sent once: the server toggles the like, so a retry could undo it.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void dislike() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String urlFormat = "&id=" + video.id;
        String apiUrl = ApiUtils.getApiVideoDislike(urlFormat);
        // The response is handled like like(): fields are copied only when showErrorCode returns
        // false, with the current values as fallbacks.
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, null, response -> {
            if (!MySingleton.showErrorCode(VideoPlayerActivity.this, response)) {
                video.like_count = response.optInt("like_count", video.like_count);
                video.dislike_count = response.optInt("dislike_count", video.dislike_count);
                video.like = response.optInt("like", video.like);
                // Only like == 2 shows dislike pressed. The like icon is reset to its static
                // normal image, clearing any running animation.
                if (video.like == 2) {
                    dislikeStatusView.setImageResource(R.drawable.tread_press);
                } else {
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                }
                likeStatusView.setController(null);
                likeStatusView.setImageResource(R.drawable.fabulous_normal);
                likeCountView.setText(String.valueOf(video.like_count));
                dislikeCountView.setText(String.valueOf(video.dislike_count));
            }
            PopLoading.getInstance().hide(VideoPlayerActivity.this);
        }, error -> {
            PopLoading.getInstance().hide(VideoPlayerActivity.this);
            MySingleton.showVolleyError(VideoPlayerActivity.this, error);
        });
        // Same single-attempt policy as like(): a 5000 ms timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

}
