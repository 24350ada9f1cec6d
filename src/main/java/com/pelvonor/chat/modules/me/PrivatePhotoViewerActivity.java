/*
 * Shows one private photo that the user must pay to open once, with a like/dislike bar for the
 * photo passed in. onCreate wires the views, reads the intent extras and then calls initPhotoView,
 * which fetches the photo record into the shared fields cover, filename, price and is_seen and
 * shows the cover. If the photo is unseen and the server sends a dialog, the user is asked to pay.
 * On confirmation consume() calls the purchase endpoint, and on "ok" it shows the full image with
 * a five-second countdown. When the countdown ends, the cover returns and updatePhotoView
 * refreshes the state. On back, the photo and its list position go back as the activity result,
 * and the static OnCallBack, if set, gets the purchase record and the final seen flag.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.chrisbanes.photoview.PhotoView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.customview.CircleTextProgressbar;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;
import com.quavovia.huadeng.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Handles its own clicks for back, like, dislike and review. The layout must contain every id
 * looked up in initView and setWindowAttributes.
 */
public class PrivatePhotoViewerActivity extends BaseActivity implements View.OnClickListener {
    private CircleTextProgressbar tv_count_down;
    private GifImageView gifImageView;
    private PhotoView photoView;
    private View fenLayout;
    private ConstraintLayout loadingLayout;
    private ImageView iv_fen;
    private TextView tv_fen;
    private TextView tv_review;
    private TextView btn_review;
    private TextView likeCountView;
    private SimpleDraweeView likeStatusView;
    private TextView dislikeCountView;
    private ImageView dislikeStatusView;
    private ImageView coverView;
    private ImageView loadingImg;
    /**
     * List index of the photo in the caller, read from the intent (default 0) and sent back
     * unchanged in the result intent.
     */
    private int position;
    /**
     * Photo id used in every request URL. It comes from the "id" extra, or from the passed Photo
     * when that extra is empty.
     */
    private String id;
    private String cover;
    /**
     * Full image file name from the latest fetch; consume() hands it to showPhoto once a purchase
     * succeeds.
     */
    private String filename;
    /**
     * Price from the latest fetch, kept as text so it can be joined into the recharge title.
     */
    private String price;
    /**
     * Starts as an empty Photo, so setData and the result intent still have an object when no
     * "photo" extra is passed.
     */
    private Photo photo = new Photo();
    /**
     * When false, the whole like bar is hidden and the like counts are never shown.
     */
    private boolean showLikeLayout;
    /**
     * Optional chat message id. When present, it is added to the purchase query and changes the
     * recharge source.
     */
    private String chat_text_id;
    /**
     * Seen flag from the server; the code treats "1" as already seen. Set to "1" locally after a
     * paid view and reported to the callback on back.
     */
    private String is_seen;
    /**
     * Loaded in onCreate before initView, because initView applies it to both count views.
     */
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE makes the system block screenshots and screen recording of this window,
        // keeping the paid image out of captures.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_view_private_photo);
        // Must run before initView, otherwise the count views would be given a null typeface.
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");
        hideStatusBar();
        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);
        // Order matters: views must exist before setData fills them, and parseIntent must set id
        // and photo before setData and initPhotoView read them.
        initView();
        parseIntent();
        setData();
        initPhotoView();
    }

    /**
     * Lays the content out under a transparent status bar, then sizes the topLine view to the
     * status bar height so the content below it starts beneath the bar.
     */
    @Override
    protected void setWindowAttributes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This second call replaces the flags set above. It repeats the two layout
                    // flags and adds the light status bar flag on Android 6.0 and later.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // 适配顶部
            View topLine = findViewById(R.id.topLine);
            // The cast requires topLine to sit directly inside a ConstraintLayout; any other
            // parent would throw ClassCastException.
            ConstraintLayout.LayoutParams paramsTopLine = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            paramsTopLine.height = OtherUtils.getStatusBarHeight(this);
            topLine.setLayoutParams(paramsTopLine);
        }
    }

    /**
     * Looks up every view and attaches this activity as the click listener for back, review, like
     * and dislike.
     */
    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        gifImageView = findViewById(R.id.gifImageView);

        photoView = findViewById(R.id.photoView);
        tv_count_down = findViewById(R.id.tv_count_down);
        // Hidden at start and made visible only by startCountDown after a successful purchase.
        tv_count_down.setVisibility(View.GONE);
        loadingImg = findViewById(R.id.loadingImg);
        loadingLayout = findViewById(R.id.loadingLayout);
        fenLayout = findViewById(R.id.fenLayout);
        coverView = findViewById(R.id.cover);

        iv_fen = findViewById(R.id.iv_fen);
        tv_fen = findViewById(R.id.tv_fen);
        tv_review = findViewById(R.id.tv_review);
        btn_review = findViewById(R.id.btn_review);
        btn_review.setOnClickListener(this);

        likeCountView = findViewById(R.id.likeCount);
        likeCountView.setTypeface(typeface);
        likeStatusView = findViewById(R.id.likeStatusView);
        dislikeCountView = findViewById(R.id.dislikeCount);
        dislikeCountView.setTypeface(typeface);
        dislikeStatusView = findViewById(R.id.dislikeStatusView);
        findViewById(R.id.likeClickView).setOnClickListener(this);
        findViewById(R.id.dislikeClickView).setOnClickListener(this);
    }

    /**
     * Reads the extras. For example, with no "id" extra and a Photo whose id is 42, id becomes
     * "42"; a non-empty "id" extra always wins.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        chat_text_id = intent.getStringExtra("chat_text_id");
        // Without a "photo" extra, the default empty Photo stays in place and id keeps whatever
        // the "id" extra gave.
        if (intent.hasExtra("photo")) {
            photo = (Photo) intent.getSerializableExtra("photo");
            if (TextUtils.isEmpty(id)) {
                id = "" + photo.getId();
            }
        }
        position = intent.getIntExtra("position", 0);
        showLikeLayout = intent.getBooleanExtra("showLikeLayout", false);
    }

    /**
     * Fills the like bar from the passed Photo. The like value 1 shows the like as pressed, 2
     * shows the dislike as pressed, and any other value leaves both unpressed.
     */
    private void setData() {
        if (!showLikeLayout) {
            findViewById(R.id.likeLayout).setVisibility(View.GONE);
        } else {
            likeCountView.setText(String.valueOf(photo.like_count));
            dislikeCountView.setText(String.valueOf(photo.dislike_count));

            switch (photo.like) {
                case 1:
                    // Clearing the Fresco controller stops any like animation it held, so the
                    // static resource set next is what shows.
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

    /**
     * First fetch of the photo record. It shows the cover and, for an unseen photo, the pay
     * prompt. If the record is missing, it leaves the screen.
     */
    private void initPhotoView() {
        // Builds the photo-view query, for example "&expand=price&id=42" for id 42.
        String url = ApiUtils.getApiPhotoView("&expand=price&id=" + id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // Handling goes on only when showErrorCode returns false. If it returns true, only
                // the 404 err_code case below adds a toast.
                if (!MySingleton.showErrorCode(PrivatePhotoViewerActivity.this, response)) {
                    if (response.has("photo")) {

                        // This local Photo hides the field of the same name. Only the four scalar
                        // fields are copied out, so the Photo sent back on exit is not updated
                        // here.
                        Photo photo = JSONUtil.fromJSON(response.optString("photo"), Photo.class);

                        cover = photo.getCover();
                        filename = photo.getFilename();
                        price = String.valueOf(photo.getPrice());
                        is_seen = photo.getIs_seen();

                        // The cover is shown in both branches, so the full image is never on
                        // screen after a fetch.
                        showCover();

                        // Seen photo: shows the server's seen_text and the review button, and
                        // offers no pay prompt here.
                        if (TextUtils.equals("1", is_seen)) {//已焚毁
                            iv_fen.setImageResource(R.drawable.fen_xiaohui);
                            tv_fen.setText("已焚毁");

                            String seen_text = response.optString("seen_text");
                            tv_review.setText(seen_text);

                            tv_review.setVisibility(View.VISIBLE);
                            btn_review.setVisibility(View.VISIBLE);
                        } else {//阅后即焚
                            iv_fen.setImageResource(R.drawable.fen_huo);
                            tv_fen.setText("阅后即焚");

                            tv_review.setVisibility(View.GONE);
                            btn_review.setVisibility(View.GONE);

                            // Only an unseen photo whose response has a "dialog" object gets the
                            // prompt; without one the cover just stays.
                            JSONObject dialog = response.optJSONObject("dialog");
                            if (dialog != null) {
                                String msg = dialog.optString("title");
                                String vip_text = dialog.optString("vip_text");
                                PromptPayView promptPayView = PromptPayView.Builder(PrivatePhotoViewerActivity.this)
                                        .setTitle("温馨提示")
                                        .setMessage(msg)
                                        .setNoLongerCheckBoxStatus(false, false)
                                        .setVipMessage(vip_text)
                                        .setOnOpenVipListener(() -> {
                                            Intent intent1 = new Intent(PrivatePhotoViewerActivity.this, NobleActivity.class);
                                            intent1.putExtra("UPGRADE_NOBILITY_ITEM", true);
                                            // Request code 1 makes onActivityResult call
                                            // initPhotoView again when the VIP screen returns, so
                                            // the prompt is rebuilt from fresh server state.
                                            startActivityForResult(intent1, 1);
                                        })
                                        .setOnSelectedListener((which, noLongerChecked) -> {
                                            // Index 0 leaves the viewer through onBackPressed; any
                                            // other index starts the purchase.
                                            if (which == 0) {
                                                onBackPressed();
                                            } else {
                                                consume();
                                            }
                                        })
                                        .build();
                                // Touching outside cannot dismiss the prompt, so the user has to
                                // pick one of its options.
                                promptPayView.setCanceledOnTouchOutside(false);
                                promptPayView.show();
                            }
                        }
                    } else {
                        ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                        onBackPressed();
                    }
                } else if ("404".equals(response.optString("err_code"))) {
                    ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        // Volley policy: 5000 ms first timeout, 3 retries, multiplier 1.0, so timeouts grow 5000,
        // 10000, 20000, 40000 ms across up to four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Same fetch as initPhotoView but with no pay prompt and no exit when the record is missing.
     * Used after the countdown to refresh the labels.
     */
    private void updatePhotoView() {
        String url = ApiUtils.getApiPhotoView("&expand=price&id=" + id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(PrivatePhotoViewerActivity.this, response)) {
                    if (response.has("photo")) {

                        Photo photo = JSONUtil.fromJSON(response.optString("photo"), Photo.class);

                        cover = photo.getCover();
                        filename = photo.getFilename();
                        price = String.valueOf(photo.getPrice());
                        is_seen = photo.getIs_seen();

                        showCover();

                        if (TextUtils.equals("1", is_seen)) {//已焚毁
                            iv_fen.setImageResource(R.drawable.fen_xiaohui);
                            tv_fen.setText("已焚毁");

                            String seen_text = response.optString("seen_text");
                            tv_review.setText(seen_text);

                            tv_review.setVisibility(View.VISIBLE);
                            btn_review.setVisibility(View.VISIBLE);
                        } else {//阅后即焚
                            iv_fen.setImageResource(R.drawable.fen_huo);
                            tv_fen.setText("阅后即焚");

                            tv_review.setVisibility(View.GONE);
                            btn_review.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                    }
                } else if ("404".equals(response.optString("err_code"))) {
                    ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Runs when the review button is tapped. It shows a loading popup that both the response and
     * error paths hide. It does not call showCover, so whatever is on screen stays.
     */
    private void reviewPhotoView() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiPhotoView("&expand=price&id=" + id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
                if (!MySingleton.showErrorCode(PrivatePhotoViewerActivity.this, response)) {
                    if (response.has("photo")) {

                        Photo photo = JSONUtil.fromJSON(response.optString("photo"), Photo.class);

                        cover = photo.getCover();
                        filename = photo.getFilename();
                        price = String.valueOf(photo.getPrice());
                        is_seen = photo.getIs_seen();

                        if (TextUtils.equals("1", is_seen)) {//已焚毁
                            iv_fen.setImageResource(R.drawable.fen_xiaohui);
                            tv_fen.setText("已焚毁");

                            String seen_text = response.optString("seen_text");
                            tv_review.setText(seen_text);

                            tv_review.setVisibility(View.VISIBLE);
                            btn_review.setVisibility(View.VISIBLE);
                        } else {//阅后即焚
                            iv_fen.setImageResource(R.drawable.fen_huo);
                            tv_fen.setText("阅后即焚");

                            tv_review.setVisibility(View.GONE);
                            btn_review.setVisibility(View.GONE);
                        }
                        // Unlike initPhotoView, the prompt here depends only on the "dialog" key
                        // and shows in either seen state.
                        if (response.has("dialog")) {
                            JSONObject dialog = response.optJSONObject("dialog");
                            String msg = dialog.optString("title");
                            String vip_text = dialog.optString("vip_text");

                            PromptPayView promptPayView = PromptPayView.Builder(PrivatePhotoViewerActivity.this)
                                    .setTitle("温馨提示")
                                    .setMessage(msg)
                                    .setNoLongerCheckBoxStatus(false, false)
                                    .setVipMessage(vip_text)
                                    .setOnOpenVipListener(() -> {
                                        Intent intent = new Intent(PrivatePhotoViewerActivity.this, NobleActivity.class);
                                        intent.putExtra("UPGRADE_NOBILITY_ITEM", true);
                                        startActivityForResult(intent, 1);
                                    })
                                    .setOnSelectedListener((which, noLongerChecked) -> {
                                        // Choosing index 0 only closes the prompt and keeps the
                                        // viewer open, unlike the first prompt, which leaves the
                                        // screen.
                                        if (which == 0) {
                                            return;
                                        }
                                        consume();
                                    })
                                    .build();
                            promptPayView.setCanceledOnTouchOutside(false);
                            promptPayView.show();
                        }
                    } else {
                        ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                        onBackPressed();
                    }
                } else if ("404".equals(response.optString("err_code"))) {
                    ToastUtils.getInstance().showToast(PrivatePhotoViewerActivity.this, getString(R.string.photo_404));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    /**
     * Shows the cover panel and hides the loading, photo and GIF views, then loads the cover URL
     * into coverView.
     */
    private void showCover() {
        fenLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        gifImageView.setVisibility(View.GONE);

        ImageLoader imageLoader = new ImageLoader.Builder()
                .url(OtherUtils.getFileUrl(cover))
                .imgView(coverView)
                .build();
        ImageLoaderUtil.getInstance().loadImage(PrivatePhotoViewerActivity.this, imageLoader);
    }

    /**
     * Buys one view of the photo. For id 42 and chat_text_id 7, the query is
     * "&id=42&chat_text_id=7"; with no chat id it is just "&id=42".
     */
    private void consume() {
        String url = "&id=" + id;
        if (!TextUtils.isEmpty(chat_text_id)) {
            url = url + "&chat_text_id=" + chat_text_id;
        }
        final String apiPhotoMai = ApiUtils.getApiPhotoMai(url);
        JsonObjectRequest request = new JsonObjectRequest(apiPhotoMai, null, response -> {
            try {
                // Success needs both a "status" key and the value "ok"; anything else falls
                // through to the err_code checks.
                if (response.has("status") && response.getString("status").equals("ok")) {
                    // The coin_log object is parsed with fastjson and passed to the static
                    // callback before the image is shown.
                    Coin_log coin_log = JSON.parseObject(response.getJSONObject("coin_log").toString(), Coin_log.class);
                    if (onCallBack != null) {
                        onCallBack.onCallBack(coin_log);
                    }
                    // Marks both the returned Photo and the field as seen, so the caller's result
                    // and onIsSeen both report "1" even before the refresh.
                    photo.is_seen = "1";
                    is_seen = "1";
                    fenLayout.setVisibility(View.GONE);
                    // filename comes from the fetch that produced the pay prompt, so the image
                    // shown matches the photo that was paid for.
                    showPhoto(filename);
                    startCountDown();
                } else if (response.getString("err_code").equals("no_coin")) {
                    // The recharge source defaults to the photo list and switches to the chat
                    // value when a chat message id was given.
                    String from = CreateInType.PHOTO_LIST_ACTIVITY.getValue();
                    if (!TextUtils.isEmpty(chat_text_id)) {
                        from = CreateInType.PHOTO_CHAT.getValue();
                    }
                    // The title joins the price into the text, for example price "30" gives a
                    // title ending in "30金币".
                    OnekeyRechargeView.getInstance().setTitle("查看私照需要" + price + "金币").show(this, from);
                } else {
                    if (response.has("err_msg") && !response.getString("err_msg").isEmpty()) {
                        ToastUtils.getInstance().showToast(this, response.getString("err_msg"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Starts the loading animation and loads the full image into photoView; the listener then
     * chooses between the static and GIF views.
     */
    private void showPhoto(String filename) {
        // The drawable must be an AnimationDrawable, because both this cast and the one in
        // onLoadingComplete depend on it.
        loadingImg.setImageDrawable(getResources().getDrawable(R.drawable.loading_img_anim));
        AnimationDrawable anim = (AnimationDrawable) loadingImg.getDrawable();
        anim.start();
        loadingLayout.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        gifImageView.setVisibility(View.GONE);
        LoadImgListener loadImgListener = new LoadImgListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // 加载完成
                try {
                    // Looks up the file that Universal Image Loader cached on disk for this URI,
                    // which the GIF decoder reads from.
                    File file = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(imageUri);
                    // A URI containing ".gif" or "gif_" with an existing cached file is decoded as
                    // a GIF. Otherwise photoView, which the loader filled, is shown.
                    if ((imageUri.contains(".gif") || imageUri.contains("gif_")) && file != null && file.exists()) {
                        GifDrawable gifFromUri = new GifDrawable(file);
                        gifImageView.setImageDrawable(gifFromUri);
                        gifFromUri.start();
                        photoView.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.VISIBLE);
                    } else {
                        photoView.setVisibility(View.VISIBLE);
                        gifImageView.setVisibility(View.GONE);
                    }
                    // The loading animation is stopped only on completion; the failed and
                    // cancelled callbacks do nothing.
                    AnimationDrawable anim = (AnimationDrawable) loadingImg.getDrawable();
                    anim.stop();
                    loadingLayout.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };

        ImageLoader imageLoader = new ImageLoader.Builder()
                .url(OtherUtils.getFileUrl(filename))
                .imgView(photoView)
                .loadImgListener(loadImgListener)
                .build();
        ImageLoaderUtil.getInstance().loadImage(PrivatePhotoViewerActivity.this, imageLoader);
    }

    /**
     * Shows the countdown from 5 over 5000 ms. When the listener reports progress 0, the viewer
     * falls back to the cover and re-fetches the photo.
     */
    private void startCountDown() {
        if (tv_count_down != null) {
            tv_count_down.setText(String.valueOf(5));
            tv_count_down.setVisibility(View.VISIBLE);
            tv_count_down.setTimeMillis(5000);
            tv_count_down.reStart();
            // Id 0 is the id passed to the listener. The null check inside repeats because the
            // callback runs later, after the view may have changed.
            tv_count_down.setCountdownProgressListener(0, (what, progress) -> {
                if (progress == 0) {
                    if (tv_count_down != null) {
                        tv_count_down.stop();
                        tv_count_down.setVisibility(View.GONE);
                        showCover();
                        // The re-fetch turns the labels to the seen state and shows the server's
                        // review text and button.
                        updatePhotoView();
                    }
                }
            });
        }
    }

    /**
     * Stops and resets the countdown so its listener cannot fire showCover after the user leaves.
     */
    private void stopCountDown() {
        if (tv_count_down != null) {
            tv_count_down.stop();
            tv_count_down.resetProgress();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.likeClickView:
                like();
                break;
            case R.id.dislikeClickView:
                dislike();
                break;
            case R.id.btn_review:
                reviewPhotoView();
                break;
        }
    }

    /**
     * Toggles the like on the server. Counts and like status come from the response, and any key
     * it lacks keeps the current value.
     */
    private void like() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiPhotoLike("&id=" + photo.id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(PrivatePhotoViewerActivity.this, response)) {
                photo.like_count = response.optInt("like_count", photo.like_count);
                photo.dislike_count = response.optInt("dislike_count", photo.dislike_count);
                photo.like = response.optInt("like", photo.like);
                // Like value 1 plays the like animation from a local resource URI; any other value
                // plays the cancel animation. Passing the old controller lets Fresco reuse it.
                if (photo.like == 1) {
                    Uri uri = new Uri.Builder()
                            .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                            .path(String.valueOf(R.drawable.like_animation))
                            .build();
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .setOldController(likeStatusView.getController())
                            .build();
                    likeStatusView.setController(draweeController);
                } else {
                    Uri uri = new Uri.Builder()
                            .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                            .path(String.valueOf(R.drawable.cancel_like_animation))
                            .build();
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .setOldController(likeStatusView.getController())
                            .build();
                    likeStatusView.setController(draweeController);
                }
                // After a like call, the dislike icon always shows unpressed.
                dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                likeCountView.setText(String.valueOf(photo.like_count));
                dislikeCountView.setText(String.valueOf(photo.dislike_count));
            }
            PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
        }, error -> {
            PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
            MySingleton.showVolleyError(PrivatePhotoViewerActivity.this, error);
        });
        // Zero retries: one 5000 ms attempt, so a toggle that times out is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Mirrors like(). Value 2 shows the dislike as pressed, and the like icon always goes back to
     * its static unpressed image.
     */
    private void dislike() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiPhotoDislike("&id=" + photo.id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(PrivatePhotoViewerActivity.this, response)) {
                photo.like_count = response.optInt("like_count", photo.like_count);
                photo.dislike_count = response.optInt("dislike_count", photo.dislike_count);
                photo.like = response.optInt("like", photo.like);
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
            PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
        }, error -> {
            PopLoading.getInstance().hide(PrivatePhotoViewerActivity.this);
            MySingleton.showVolleyError(PrivatePhotoViewerActivity.this, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Stops the countdown and tells the callback the seen flag, which is null if no fetch
     * finished. It then returns the Photo and position with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        stopCountDown();
        if (onCallBack != null) {
            onCallBack.onIsSeen(is_seen);
        }
        Intent intent = new Intent();
        intent.putExtra("photo", photo);
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Only request code 1, used for the VIP screen, triggers a full re-fetch, whatever result code
     * comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            initPhotoView();
        }
    }

    /**
     * Static, so it is shared by every instance and stays set until setCallBack replaces it; each
     * null check above makes it optional.
     */
    private static OnCallBack onCallBack;

    public static void setCallBack(OnCallBack callBack) {
        onCallBack = callBack;
    }

    /**
     * onCallBack receives the parsed purchase record after an "ok" purchase; onIsSeen receives the
     * seen flag when the viewer is left through onBackPressed.
     */
    public interface OnCallBack {
        void onCallBack(Coin_log coin_log);

        void onIsSeen(String is_seen);
    }
}
