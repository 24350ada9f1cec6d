/*
 * Shows one Photo, passed in the intent, full screen, with an optional like/dislike bar and an
 * optional long-press save. onCreate reads the extras and closes immediately when no photo was
 * passed. Otherwise it blocks screenshots, lays out the window and loads the count font, then
 * calls initView before initData, because initData writes into the views initView binds. The image
 * comes from ImageLoader and is played as a GIF when its cached file name marks it as one;
 * otherwise it is shown as a bitmap. like and dislike copy the server's counts and state into
 * photo, which onBackPressed returns together with position.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PhotoBigViewerActivity extends BaseActivity implements View.OnLongClickListener {

    /**
     * Also the result payload: like and dislike mutate it in place before it is returned.
     */
    private Photo photo;
    private int position;
    /**
     * When false, the like bar is hidden and its counts and icons are never filled.
     */
    private boolean showLikeLayout;

    private PhotoView photoView;
    private GifImageView gifImageView;
    private TextView likeCountView;
    private SimpleDraweeView likeStatusView;
    private TextView dislikeCountView;
    private ImageView dislikeStatusView;

    private Typeface typeface;

    /**
     * Without the can_download extra, long-press saving stays off.
     */
    private boolean mCanDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();
        photo = (Photo) intent.getSerializableExtra("photo");
        position = intent.getIntExtra("position", 0);
        showLikeLayout = intent.getBooleanExtra("showLikeLayout", false);

        if (intent.hasExtra("can_download")) {
            mCanDownload = intent.getBooleanExtra("can_download",false);
        } else {
            mCanDownload = false;
        }

        //没有照片时直接关闭自己
        if (photo == null) {
            // Returns before setContentView, so none of the view fields are set on this path.
            supportFinishAfterTransition();
            return;
        }

        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }

        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);

        setContentView(R.layout.photo_bg_viewer_activity);

        // createFromAsset throws if the font file is missing from assets.
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");

        initView();
        initData();
    }

    @Override
    public void onBackPressed() {
        // A result is always sent on back, even if nothing changed, carrying the possibly updated
        // photo and the unchanged position.
        Intent intent = new Intent();
        intent.putExtra("photo", photo);
        intent.putExtra("position", position);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    private void initData() {
        // The failure and cancel callbacks are empty, so on either one both image views stay
        // blank.
        ImageLoader.getInstance().loadImage(OtherUtils.getFileUrl(photo.getFilename()), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                File imageFile = null;
                try {
                    // Any exception from the disk-cache lookup leaves imageFile null, which falls
                    // through to the bitmap path.
                    imageFile = ImageLoader.getInstance().getDiskCache().get(s);
                } catch (Exception e1) {

                }
                // A file counts as a GIF only if its cached name contains ".gif" or "_gif". In
                // that case photoView is left empty and only gifImageView is made visible.
                if (imageFile != null && imageFile.exists() && (imageFile.getName().contains(".gif") || imageFile.getName().contains("_gif"))) {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(imageFile);
                        gifImageView.setImageDrawable(gifDrawable);
                        gifDrawable.start();
                        gifImageView.setVisibility(View.VISIBLE);
                    } catch (Exception e2) {
                        // If GIF decoding fails, the static bitmap is shown instead and
                        // gifImageView stays hidden.
                        photoView.setImageBitmap(bitmap);

                    }
                } else {
                    photoView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        if (!showLikeLayout) {
            findViewById(R.id.likeLayout).setVisibility(View.GONE);
        } else {
            likeCountView.setText(String.valueOf(photo.like_count));
            dislikeCountView.setText(String.valueOf(photo.dislike_count));
            int photoLike = photo.like;
            // like is 1 for liked, 2 for disliked, and anything else for neither. Clearing the
            // controller first lets the static resource replace any Fresco animation.
            switch (photoLike) {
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
                default:
                    likeStatusView.setController(null);
                    likeStatusView.setImageResource(R.drawable.fabulous_normal);
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                    break;
            }
        }
    }

    private void initView() {
        // On KITKAT and later, topLine is sized to the status bar height. The cast assumes its
        // parent is a ConstraintLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topLine = findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            params.height = OtherUtils.getStatusBarHeight(this);
            topLine.setLayoutParams(params);
        }

        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());

        photoView = (PhotoView) findViewById(R.id.photoView);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        likeCountView = (TextView) findViewById(R.id.likeCount);
        likeCountView.setTypeface(typeface);
        likeStatusView = (SimpleDraweeView) findViewById(R.id.likeStatusView);
        dislikeCountView = (TextView) findViewById(R.id.dislikeCount);
        dislikeCountView.setTypeface(typeface);
        dislikeStatusView = (ImageView) findViewById(R.id.dislikeStatusView);

        findViewById(R.id.likeClickView).setOnClickListener(v -> like());

        findViewById(R.id.dislikeClickView).setOnClickListener(v -> dislike());

        photoView.setOnLongClickListener(this);
    }

    private void like() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(PhotoBigViewerActivity.this);
        String url = ApiUtils.getApiPhotoLike("&id=" + photo.id);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, response -> {
            // Fields are updated only when showErrorCode returns false for this response. The
            // popup is hidden either way.
            if (!MySingleton.showErrorCode(PhotoBigViewerActivity.this, response)) {
                // optInt falls back to the current value, so fields missing from the response
                // leave photo unchanged.
                photo.like_count = response.optInt("like_count", photo.like_count);
                photo.dislike_count = response.optInt("dislike_count", photo.dislike_count);
                photo.like = response.optInt("like", photo.like);
                // A resulting state of 1 plays like_animation and anything else plays
                // cancel_like_animation. setOldController lets Fresco reuse the view's existing
                // controller.
                if (photo.like == 1) {
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.like_animation)).build())
                            .setAutoPlayAnimations(true)
                            .setOldController(likeStatusView.getController())
                            .build();
                    likeStatusView.setController(controller);
                } else {
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.cancel_like_animation)).build())
                            .setAutoPlayAnimations(true)
                            .setOldController(likeStatusView.getController())
                            .build();
                    likeStatusView.setController(controller);
                }
                // After any like response the dislike icon is reset to its normal image.
                dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                likeCountView.setText(String.valueOf(photo.like_count));
                dislikeCountView.setText(String.valueOf(photo.dislike_count));
            }
            PopLoading.getInstance().hide(PhotoBigViewerActivity.this);
        }, error -> {
            PopLoading.getInstance().hide(PhotoBigViewerActivity.this);
            MySingleton.showVolleyError(PhotoBigViewerActivity.this, error);
        });
        // No retries, so a tap sends at most one toggle request.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void dislike() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(PhotoBigViewerActivity.this);
        String url = ApiUtils.getApiPhotoDislike("&id=" + photo.id);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(PhotoBigViewerActivity.this, response)) {
                photo.like_count = response.optInt("like_count", photo.like_count);
                photo.dislike_count = response.optInt("dislike_count", photo.dislike_count);
                photo.like = response.optInt("like", photo.like);
                // Only state 2 shows the pressed dislike icon. The like icon is always reset to
                // its static normal image.
                if (photo.like == 2) {
                    dislikeStatusView.setImageResource(R.drawable.tread_press);
                } else {
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                }
                likeStatusView.setController(null);
                likeStatusView.setImageResource(R.drawable.fabulous_normal);
                likeCountView.setText(String.valueOf(photo.like_count));
                dislikeCountView.setText(String.valueOf(photo.dislike_count));
            }
            PopLoading.getInstance().hide(PhotoBigViewerActivity.this);
        }, error -> {
            PopLoading.getInstance().hide(PhotoBigViewerActivity.this);
            MySingleton.showVolleyError(PhotoBigViewerActivity.this, error);
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * These empty overrides switch off the base class's status bar handling for this full-screen
     * view.
     */
    @Override
    public void setStatusBarStyle(int color, boolean isDark, boolean expArgb) {

    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    public void setStatusBarColor(int color) {

    }

    @Override
    public void hideStatusBar() {

    }

    @Override
    public void showStatusBar() {

    }

    @Override
    public boolean onLongClick(View v) {
        // Only photoView is handled. Returning false in every case leaves the long press
        // unconsumed.
        switch (v.getId()) {
            case R.id.photoView: {
                if(!mCanDownload){
                    return false;
                }
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview)
                        .setTitle("提示").setText("是否保存图片").setYesText("保存").setYesClickListener(yesTv -> {
                    download();
                }).show(PhotoBigViewerActivity.this);
                break;
            }
        }
        return false;
    }

    private void download() {
        // Quietly does nothing when there is no file name to fetch.
        if (photo == null || TextUtils.isEmpty(photo.getFilename())) {
            return;
        }

        String mUrl = photo.getFilename();
        // The millisecond timestamp becomes the file name, always with a .jpg suffix whatever the
        // source format.
        String timeStampImgName = System.currentTimeMillis() + "";
        // Built from the same directory and name passed to FileCallBack, so it matches the path of
        // the saved file.
        String fullName = AppHelper.getSaveImagePathDir() + timeStampImgName + ".jpg";
        OkHttpUtils.get().url(OtherUtils.getFileUrl(mUrl))
                .build()
                .execute(new FileCallBack(AppHelper.getSaveImagePathDir(), timeStampImgName + ".jpg") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.getInstance().showToast("下载失败，请重新尝试");
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        ToastUtils.getInstance().showToast("保存成功：" + fullName);
                        // Called only on success, after the file has been written.
                        downloadDone(fullName);
                    }
                });
    }

    private void downloadDone(String localpath) {
        // Broadcasts a media-scan request for the saved file so media indexes can pick it up.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(localpath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
}
