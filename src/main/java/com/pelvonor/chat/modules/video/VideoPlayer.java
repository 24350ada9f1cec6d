/*
 * Shows one video full screen inside a transparent AlertDialog whose content is a VideoLayout,
 * starting from a cover image. playVideo wraps the cover URL as the single source image of a
 * TransferConfig, then chains setVideoUri, setCoverUri, setCoverView, apply and show on a new
 * instance. setCoverView must come before apply, because apply copies the cover ImageView into the
 * config's origin list and fills in defaults before passing the config to the layout. After show,
 * onShow lets the layout build or attach the video view. Back or dismiss asks the layout to close,
 * and the layout's onReset callback closes the dialog.
 */
package com.pelvonor.chat.modules.video;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.torvalia.roomlibrary.R;
import com.hitomi.tilibrary.loader.UniversalImageLoader;
import com.hitomi.tilibrary.style.index.CircleIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayer implements DialogInterface.OnShowListener, DialogInterface.OnKeyListener,
        DialogInterface.OnDismissListener, VideoLayout.OnLayoutResetListener {

    /**
     * True only after setView supplied an outside video view; onShow and onDismiss branch on it,
     * and setVideoUri clears it again.
     */
    private boolean isAddView = false;
    /**
     * Set by show, cleared by dismiss and onReset; while true, apply and show do nothing.
     */
    private boolean shown = false;
    private Context context;
    private AlertDialog videoDialog;
    private VideoLayout videoLayout;
    private ImageView coverView;
    private TransferConfig transConfig;

    private PLVideoTextureView videoView;
    private MediaController mediaController;

    /**
     * The layout is created first because createDialog installs it as the dialog's view.
     */
    private VideoPlayer(Context context) {
        this.context = context;
        createLayout();
        createDialog();
    }


    /**
     * Example: a single cover URL becomes a one-element source list, so checkConfig's empty-source
     * check passes.
     */
    public static void playVideo(Context context, ImageView coverView, String coverUrl, String videoUtl) {
        List<String> coverUrlList = new ArrayList<>();
        coverUrlList.add(coverUrl);
        TransferConfig config = TransferConfig.build()
                .setErrorPlaceHolder(R.drawable.image_default)
                .setMissPlaceHolder(R.drawable.image_default)
                .setSourceImageList(coverUrlList)
                .setProgressIndicator(new ProgressPieIndicator())
                .setJustLoadHitImage(true)
                .create();

        getDefault(context)
                .setVideoUri(videoUtl)
                .setCoverUri(coverUrl)
                .setCoverView(coverView)
                .apply(config)
                .show();
    }

    /**
     * Returns a fresh instance on every call, so no dialog or state is shared between calls.
     */
    public static VideoPlayer getDefault(Context context) {
        return new VideoPlayer(context);
    }

    private void createLayout() {
        videoLayout = new VideoLayout(context);
        videoLayout.setVideoPlayer(this);
        // Registers this as the reset listener, so the layout's reset reaches onReset, which
        // closes the dialog.
        videoLayout.setOnLayoutResetListener(this);
    }

    private void createDialog() {
        videoDialog = new AlertDialog
                .Builder(context)
                .setView(videoLayout).create();

        Window window = videoDialog.getWindow();
        // A transparent background with zero decor padding lets the layout reach the window edges.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        // On API 21 and up, content is laid out behind the status and navigation bars and both
        // bars are painted transparent; on 19 and 20 only the translucent status flag is set;
        // below 19 the window is left as is.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Without MATCH_PARENT in both directions the dialog would wrap its content instead of
        // filling the screen.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        videoDialog.setOnShowListener(this);
        videoDialog.setOnDismissListener(this);
        videoDialog.setOnKeyListener(this);
    }

    /**
     * 获取dialog style,
     * 适配 4.4 系统而采用 Theme_Translucent_NoTitleBar
     */
    private int getDialogStyle() {
        return Build.VERSION.SDK_INT > 19 ?
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen :
                android.R.style.Theme_Translucent_NoTitleBar;
    }

    /**
     * 视频从外界传递
     *
     * @param videoView video view
     */
    public void setView(PLVideoTextureView videoView, MediaController mediaController) {
        // Call this after setVideoUri, because setVideoUri resets isAddView to false and the
        // outside view would then be ignored.
        this.videoView = videoView;
        this.mediaController = mediaController;
        isAddView = true;
    }


    public VideoPlayer setVideoUri(String url) {
        videoLayout.setVideoUri(url);
        isAddView = false;
        return this;
    }

    public VideoPlayer setCoverUri(String url) {
        videoLayout.setCoverUri(url);
        return this;
    }


    public VideoPlayer setCoverView(ImageView coverView) {
        this.coverView = coverView;
        return this;
    }

    /**
     * The list holds exactly one entry, which is null if setCoverView was never called.
     */
    private void fillOriginImages() {
        List<ImageView> originImageList = new ArrayList<>();
        originImageList.add(coverView);
        transConfig.setOriginImageList(originImageList);
    }

    /**
     * check configuration parameters
     */
    private void checkConfig() {
        // Rejects an empty source list, then replaces unset values: an index of -1 becomes 0, an
        // offscreen limit of 0 becomes 1, a duration of 0 becomes 300, and null indicators or
        // loader get defaults.
        if (transConfig.isSourceEmpty()) {
            throw new IllegalArgumentException("the parameter sourceImageList can't be empty");
        }

        transConfig.setNowThumbnailIndex(transConfig.getNowThumbnailIndex() < 0 ? 0 : transConfig.getNowThumbnailIndex());
        transConfig.setOffscreenPageLimit(transConfig.getOffscreenPageLimit() <= 0 ? 1 : transConfig.getOffscreenPageLimit());
        transConfig.setDuration(transConfig.getDuration() <= 0 ? 300 : transConfig.getDuration());
        transConfig.setProgressIndicator(transConfig.getProgressIndicator() == null ?
                new ProgressBarIndicator() : transConfig.getProgressIndicator());
        transConfig.setIndexIndicator(transConfig.getIndexIndicator() == null ?
                new CircleIndexIndicator() : transConfig.getIndexIndicator());
        transConfig.setImageLoader(transConfig.getImageLoader() == null ?
                UniversalImageLoader.with(context.getApplicationContext()) : transConfig.getImageLoader());
    }


    /**
     * apply configuration parameters
     *
     * @param transConfig config
     * @return VideoPlayer instance
     */
    public VideoPlayer apply(TransferConfig transConfig) {
        // A config cannot be swapped while the dialog is open.
        if (shown) {
            return this;
        }

        this.transConfig = transConfig;
        fillOriginImages();
        checkConfig();
        videoLayout.apply(transConfig);

        return this;
    }

    /**
     * show dialog
     */
    public void show() {
        if (shown) {
            return;
        }

        videoDialog.show();
        shown = true;
    }


    /**
     * dismiss dialog
     */
    public void dismiss() {
        if (!shown) {
            return;
        }

        // The dialog is not closed here; the layout receives the current thumbnail index, and the
        // dialog itself is closed in onReset once the layout reports its reset.
        videoLayout.dismiss(transConfig.getNowThumbnailIndex());
        shown = false;
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // The external view branch uses the view and controller from setView; otherwise the layout
        // creates its own view from the video URI.
        if (isAddView) {
            videoLayout.addView(videoView, mediaController);
            videoLayout.show();
        } else {
            videoLayout.createView();
            videoLayout.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a video view the layout created itself is stopped; one passed in through setView is
        // left running for its owner.
        if (!isAddView) {
            videoLayout.stopCurVideoView();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only a completed, uncanceled release of the back key triggers dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            dismiss();
        }
        // Returning true consumes every key, so the dialog never takes its default cancel on back
        // and the close always goes through dismiss.
        return true;
    }

    @Override
    public void onReset() {
        // On the back or dismiss path shown is already false here; this also covers resets the
        // layout starts on its own.
        videoDialog.dismiss();
        shown = false;
    }
}
