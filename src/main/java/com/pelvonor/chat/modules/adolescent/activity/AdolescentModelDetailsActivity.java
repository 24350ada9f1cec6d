/*
 * Plays one looping video full screen for the adolescent-mode catalogue. It takes a file name from
 * the VIDEO_URL extra and plays a cached local copy when one exists, otherwise the remote file.
 * initView sizes the views, configures the player, sets its path and starts it, and the lifecycle
 * callbacks then pause, resume and stop that same player. A player error finishes the screen with
 * result 1, which the catalogue turns into a failure toast. The window is marked secure, and a
 * button leads to the quit-password screen.
 */
package com.pelvonor.chat.modules.adolescent.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.io.File;

public class AdolescentModelDetailsActivity extends BaseActivity {
    public static final String VIDEO_URL = "VIDEO_URL";
    /**
     * Assigned in initView, hence the null checks in the lifecycle callbacks.
     */
    private PLVideoTextureView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adolescent_model_details_activity);
        hideStatusBar();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        if (videoView != null) {
            // Stops playback before the default handling finishes the activity. The error listener
            // also exits through here.
            videoView.stopPlayback();
        }
        super.onBackPressed();
    }

    private void initView() {
        // From KitKat on, the topLine spacer takes the status bar height so the title bar sits
        // below the status area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams linearParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            linearParams.height = OtherUtils.getStatusBarHeight(this);
            view.setLayoutParams(linearParams);
        }

        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBarClickListener(this);
        titleBar.setBarbackIcon(R.drawable.ic_title_back_white);

        int screenHeight;
        // On Lollipop and later, getRealSize gives the full display height including system
        // decoration areas. Older versions fall back to the display metrics height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            screenHeight = point.y;
        } else {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }

        videoView = findViewById(R.id.videoView);
        // Stretches the player view to the screen width and the height computed above.
        ConstraintLayout.LayoutParams videoViewParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        videoViewParams.width = getResources().getDisplayMetrics().widthPixels;
        videoViewParams.height = screenHeight;
        videoView.setLayoutParams(videoViewParams);
        // Options are applied before the path is set and playback starts.
        videoView.setAVOptions(createAVOptions());
        videoView.setDisplayAspectRatio(1);
        videoView.setLooping(true);
        videoView.setBufferingIndicator(findViewById(R.id.loadingView));

        // getFullUri resolves the file name from the catalogue into either a local or a remote
        // URI.
        videoView.setVideoPath(getFullUri(getIntent().getStringExtra(VIDEO_URL)));

        videoView.start();

        // Returning true marks the error as handled. Result 1 matches the catalogue's REQUEST_CODE
        // check, and onBackPressed stops playback and finishes.
        videoView.setOnErrorListener(i -> {
            setResult(1, new Intent());
            onBackPressed();
            return true;
        });

        findViewById(R.id.tv_quit_adolescent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(30);
                Intent intent = new Intent(AdolescentModelDetailsActivity.this, AdolescentOpenActivity.class);
                intent.putExtra(AdolescentOpenActivity.QUIT_PATTERN, true);
                startActivity(intent);
                // Finishing here means returning from the quit screen does not land back on this
                // player.
                finish();
            }
        });
    }

    private String getFullUri(String fileName) {
        String path = AppHelper.getLBVideoCachePathDir();
        String uri = path + File.separator + fileName;
        File file = new File(uri);
        if (file.exists()) {
            uri = "file://" + uri;
        } else {
            uri = ApiUtils.getFileDomain() + fileName;
        }
        return uri;
    }

    /**
     * Player options are set by string key. The timeout is 10 * 1000 = 10000, and the codec,
     * preferred format and log level are passed as plain integers.
     */
    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 0);
        int codec = 2;
        options.setInteger("mediacodec", codec);
        int preferFormat = 2;
        options.setInteger("prefer-format", preferFormat);
        options.setInteger("log-level", 5);
        return options;
    }
}
