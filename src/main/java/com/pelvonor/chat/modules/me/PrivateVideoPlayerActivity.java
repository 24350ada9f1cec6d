/*
 * Shows a paid, view-once private video with a like/dislike bar, blocking screenshots while open.
 * onCreate sets up the window and views, reads the intent extras, fills the like bar, then asks
 * the server for the video record. The reply picks a burnt state with a review button, or an
 * unseen state that opens a pay dialog; paying calls consume(), which on success loads the player
 * cover and starts playback. When the first frame renders, a countdown of the video's length in
 * seconds starts; at zero playback stops, the cover returns and the record is fetched again. A
 * static OnCallBack receives the coin log after a purchase and the seen flag on back, and back
 * also returns the video and its list position as the result.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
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

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.customview.CircleTextProgressbar;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * 查看私密视频
 */
public class PrivateVideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server file name of the video, set only from a video-view response and later passed to
     * showVideo after a successful purchase.
     */
    private String filename;
    /**
     * Server path of the still image shown by showCover in the burn layout.
     */
    private String cover;
    private View fenLayout;
    private PLVideoTextureView videoView;
    private View loadingView;
    private ImageView coverView;
    private ImageView videoCoverView;
    /**
     * Static, so one listener is shared by every instance and stays set until setCallBack is
     * called again; it must be registered before this screen opens to receive purchase and seen
     * events.
     */
    private static OnCallBack onCallBack;
    private CircleTextProgressbar tv_count_down;
    private ImageView iv_fen;
    private TextView tv_fen;
    private String price;
    private String id;
    /**
     * Starts as an empty Video so setData and like()/dislike() have an object even without a
     * "video" extra; the server responses read into a local Video and never replace this one, so
     * only consume and the like calls change it.
     */
    private Video video = new Video();
    private TextView tv_review;
    private TextView btn_review;
    /**
     * "1" means the video has been seen and burnt; any other value, or null before the first
     * response, is treated as unseen. It is reported to onIsSeen on back.
     */
    private String is_seen;
    /**
     * Server path of the frame loaded into the player's cover view just before playback starts.
     */
    private String videoCover;
    /**
     * Optional chat message id; when present, consume sends it and the recharge prompt is tagged
     * as coming from chat instead of the video list.
     */
    private String chat_text_id;

    //视频点赞布局
    private boolean showLikeLayout;
    private TextView likeCountView;
    private SimpleDraweeView likeStatusView;
    private TextView dislikeCountView;
    private ImageView dislikeStatusView;
    /**
     * List position from the caller, echoed back unchanged in the result so the caller can update
     * that row.
     */
    private int position;
    private Typeface typeface;

    /**
     * Replaces the shared listener for all instances; passing null turns off both callbacks.
     */
    public static void setCallBack(OnCallBack onCallBact) {
        onCallBack = onCallBact;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //禁止截屏
        setContentView(R.layout.activity_play_private_video);
        // initView applies this font to the like and dislike counts, so it has to be created
        // before initView runs.
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");
        hideStatusBar();
        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);
        // Order matters: initView finds the views that setData writes into, and parseIntent must
        // fill id and video before setData and initVideoView read them.
        initView();
        parseIntent();
        setData();
        initVideoView();
    }

    @Override
    protected void setWindowAttributes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            //设置view的高度以抵消状态栏的高度
            View statusBarView = findViewById(R.id.topLine);
            // The topLine spacer is sized to the status bar height so views placed under it start
            // below the bar; below KitKat this block is skipped and the spacer keeps its layout
            // height.
            ConstraintLayout.LayoutParams statusBarLayoutParams = (ConstraintLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarLayoutParams.height = OtherUtils.getStatusBarHeight(this);
            statusBarView.setLayoutParams(statusBarLayoutParams);
        }
    }

    /**
     * Binds the views and click listeners, sizes the player to the full screen and wires the
     * player's render and error events; it opens no video itself, since a path is set only in
     * showVideo.
     */
    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        videoView = findViewById(R.id.videoView);
        videoCoverView = findViewById(R.id.videoCover);
        this.tv_count_down = findViewById(R.id.tv_count_down);
        tv_count_down.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loadingView);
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


        int scrrenHeight;
        // getRealSize includes the area under the system bars, while heightPixels on older
        // versions excludes window decorations, so the player covers the whole physical screen
        // where possible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            scrrenHeight = point.y;
        } else {
            scrrenHeight = getResources().getDisplayMetrics().heightPixels;
        }

        // Width comes from display metrics and height from the real size, so the player fills the
        // screen in both directions.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = scrrenHeight;
        videoView.setLayoutParams(layoutParams);

        videoView.setAVOptions(createAVOptions());// 配置播放器的相关参数
        videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);// 设置显示比例
        videoView.setLooping(false);
        // The player library toggles loadingView while buffering, which is why showCover hides it
        // explicitly.
        videoView.setBufferingIndicator(findViewById(R.id.loadingView));
        videoView.setCoverView(videoCoverView);
        // Only the rendering-start code starts the countdown. getDuration is in milliseconds and
        // integer division drops the rest, so a 15 900 ms video gives a 15 second countdown.
        videoView.setOnInfoListener((what, extra) -> {
            switch (what) {
                case 3://视频开始渲染
                    startCountDown((int) (videoView.getDuration() / 1000));
                    break;
            }
        });

        // Returning true marks the error as handled after playback is stopped and the not-found
        // toast is shown; the burn layout stays hidden, so the screen is left with the stopped
        // player.
        videoView.setOnErrorListener(errorCode -> {
            videoView.stopPlayback();
            ToastUtils.getInstance().showToast(this, getString(R.string.video_404));
            return true;
        });
    }

    /**
     * Missing string extras stay null; missing position defaults to 0 and showLikeLayout to false.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        chat_text_id = intent.getStringExtra("chat_text_id");
        // The default empty Video is only overwritten when the caller actually sent one.
        if (intent.hasExtra("video"))
            video = (Video) intent.getSerializableExtra("video");

        position = intent.getIntExtra("position",0);
        showLikeLayout = intent.getBooleanExtra("showLikeLayout",false);
    }

    /**
     * like is 1 for liked, 2 for disliked and anything else for neither. Each branch clears the
     * Fresco controller first so a previous like animation does not cover the static resource.
     */
    private void setData() {
        if (!showLikeLayout){
            findViewById(R.id.likeLayout).setVisibility(View.GONE);
        }else {
            likeCountView.setText(String.valueOf(video.like_count));
            dislikeCountView.setText(String.valueOf(video.dislike_count));
            if (video.like == 1){//点赞
                likeStatusView.setController(null);
                likeStatusView.setImageResource(R.drawable.fabulous_press);
                dislikeStatusView.setImageResource(R.drawable.tread_noraml);
            }else if (video.like == 2){//点踩
                likeStatusView.setController(null);
                likeStatusView.setImageResource(R.drawable.fabulous_normal);
                dislikeStatusView.setImageResource(R.drawable.tread_press);
            }else { //没有点赞没有点踩
                likeStatusView.setController(null);
                likeStatusView.setImageResource(R.drawable.fabulous_normal);
                dislikeStatusView.setImageResource(R.drawable.tread_noraml);
            }
        }
    }

    /**
     * Loads the video record and shows either the burnt state or the unseen state with a pay
     * dialog; it runs from onCreate and again after returning from the recharge screen.
     */
    private void initVideoView() {

        // Without an "id" extra the id comes from the Video extra, so one of the two has to be
        // present for the request to name a video.
        if (TextUtils.isEmpty(id)){
            if (video != null){
                id = video.getId()+"";
            }
        }
        String url = ApiUtils.getApiVideoView("&expand=price&id=" + id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // When showErrorCode reports an error for the response, the else branch only adds
                // the not-found toast for err_code "404".
                if (!MySingleton.showErrorCode(this, response)) {
                    if (response.has("video")) {
                        // This local Video shadows the field, so server values go into the string
                        // fields here while the field video keeps the caller's copy for the
                        // result.
                        Video video = JSONUtil.fromJSON(response.optString("video"), Video.class);
                        cover = video.getCover();
                        filename = video.getFilename();
                        videoCover = video.getCover_filename();
                        price = String.valueOf(video.getPrice());
                        is_seen = video.getIs_seen();
                        // showCover runs before the seen check so both branches start from the
                        // cover with the player hidden.
                        showCover();
                        if (TextUtils.equals("1", is_seen)) {
                            iv_fen.setImageResource(R.drawable.fen_xiaohui);
                            tv_fen.setText("已焚毁");
                            String seen_text = response.optString("seen_text");
                            tv_review.setText(seen_text);
                            tv_review.setVisibility(View.VISIBLE);
                            btn_review.setVisibility(View.VISIBLE);
                        } else {
                            iv_fen.setImageResource(R.drawable.fen_huo);
                            tv_fen.setText("阅后即焚");
                            tv_review.setVisibility(View.GONE);
                            btn_review.setVisibility(View.GONE);
                            // The pay dialog only appears for an unseen video and only when the
                            // server sends a "dialog" object; outside taps cannot close it, so the
                            // user must pick a button.
                            if (response.has("dialog")) {
                                JSONObject dialog = response.optJSONObject("dialog");
                                String title = dialog.optString("title");
                                String vipText = dialog.optString("vip_text");
                                    PromptPayView promptPayView = PromptPayView.Builder(this)
                                            .setTitle("温馨提示")
                                            .setMessage(title)
                                            .setNoLongerCheckBoxStatus(false, false)
                                            .setVipMessage(vipText)
                                            .setOnOpenVipListener(() -> {
                                                Intent intent = new Intent(PrivateVideoPlayerActivity.this, RechargeActivity.class);
                                                intent.putExtra("pagerPosition", 1);
                                                // Request code 1 makes onActivityResult call
                                                // initVideoView again, so after the recharge screen
                                                // the record is refetched and the pay dialog shows
                                                // again if the video is still unseen.
                                                startActivityForResult(intent, 1);
                                            })
                                            .setOnSelectedListener((which, isChecked) -> {
                                                // Choice 0 leaves the screen without paying; any
                                                // other choice tries to buy the view through
                                                // consume.
                                                if (which == 0) {
                                                    onBackPressed();
                                                } else {
                                                    consume();
                                                }
                                            }).build();
                                    promptPayView.setCanceledOnTouchOutside(false);
                                    promptPayView.show();
                            }
                        }
                    } else {
                        // A reply without a "video" key is treated as not found and closes the
                        // screen.
                        ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                        onBackPressed();
                    }
                } else {
                    String errCode = response.optString("err_code");
                    if ("404".equals(errCode))
                        ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
        });
        // Volley adds the current timeout times the multiplier on each retry, so with 5 s, 3
        // retries and a multiplier of 1 the attempts wait 5, 10, 20 and 40 seconds, four tries at
        // most.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //阅后时重新赋值给控件
    private void updateVideoView() {
        String url = ApiUtils.getApiVideoView("&expand=price&id=" + id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(this, response)) {
                    if (response.has("video")) {
                        Video video = JSONUtil.fromJSON(response.optString("video"), Video.class);
                        cover = video.getCover();
                        filename = video.getFilename();
                        videoCover = video.getCover_filename();
                        price = String.valueOf(video.getPrice());
                        is_seen = video.getIs_seen();
                        showCover();
                        if (TextUtils.equals("1", is_seen)) {
                            iv_fen.setImageResource(R.drawable.fen_xiaohui);
                            tv_fen.setText("已焚毁");
                            String seen_text = response.optString("seen_text");
                            tv_review.setText(seen_text);
                            tv_review.setVisibility(View.VISIBLE);
                            btn_review.setVisibility(View.VISIBLE);
                        } else {
                            iv_fen.setImageResource(R.drawable.fen_huo);
                            tv_fen.setText("阅后即焚");
                            tv_review.setVisibility(View.GONE);
                            btn_review.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                    }
                } else {
                    String errCode = response.optString("err_code");
                    if ("404".equals(errCode))
                        ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Handles the review button. It shows a loading popup, refetches the record and opens the pay
     * dialog whenever the server sends one, even for a video already marked as seen, so the user
     * can pay to watch again.
     */
    private void reviewVideoView() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiVideoView("&expand=price&id=" + id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // The popup is hidden first, before any parsing, so an exception below still
                // leaves it closed; the error listener hides it too.
                PopLoading.getInstance().hide(this);
                if (!MySingleton.showErrorCode(this, response)) {
                    if (response.has("video")) {
                        Video video = JSONUtil.fromJSON(response.optString("video"), Video.class);
                        cover = video.getCover();
                        filename = video.getFilename();
                        videoCover = video.getCover_filename();
                        price = String.valueOf(video.getPrice());
                        is_seen = video.getIs_seen();
                        showCover();
                        if (TextUtils.equals("1", is_seen)) {
                            iv_fen.setImageResource(R.drawable.fen_xiaohui);
                            tv_fen.setText("已焚毁");
                            String seen_text = response.optString("seen_text");
                            tv_review.setText(seen_text);
                            tv_review.setVisibility(View.VISIBLE);
                            btn_review.setVisibility(View.VISIBLE);
                        } else {
                            iv_fen.setImageResource(R.drawable.fen_huo);
                            tv_fen.setText("阅后即焚");
                            tv_review.setVisibility(View.GONE);
                            btn_review.setVisibility(View.GONE);
                        }

                        JSONObject dialog = response.optJSONObject("dialog");
                        if (dialog != null) {
                            String title = dialog.optString("title");
                            String vipText = dialog.optString("vip_text");
                                PromptPayView promptPayView = PromptPayView.Builder(this)
                                        .setTitle("温馨提示")
                                        .setMessage(title)
                                        .setNoLongerCheckBoxStatus(false, false)
                                        .setVipMessage(vipText)
                                        .setOnOpenVipListener(() -> {
                                            Intent intent = new Intent(PrivateVideoPlayerActivity.this, RechargeActivity.class);
                                            intent.putExtra("pagerPosition", 1);
                                            startActivityForResult(intent, 1);
                                        })
                                        .setOnSelectedListener((which, isChecked) -> {
                                            // Here choice 0 only closes the dialog and the user
                                            // stays on the burnt cover, while initVideoView's
                                            // dialog leaves the screen on that choice.
                                            if (which != 0) {
                                                consume();
                                            }
                                        }).build();
                                promptPayView.setCanceledOnTouchOutside(false);
                                promptPayView.show();
                        }
                    } else {
                        ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                    }
                } else {
                    String errCode = response.optString("err_code");
                    if ("404".equals(errCode))
                        ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Switches to the burn layout: the player and buffering indicator are hidden and the still
     * cover is loaded into coverView.
     */
    private void showCover() {
        fenLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        ImageLoader imageLoader = new ImageLoader.Builder().url(OtherUtils.getFileUrl(cover)).imgView(coverView).build();
        ImageLoaderUtil.getInstance().loadImage(this, imageLoader);
    }

    /**
     * Buys one view of the video. The query always has the id and adds chat_text_id only when it
     * is non-empty, e.g. "&id=42&chat_text_id=7" before getApiVideoMai wraps it.
     */
    private void consume() {
        String url = "&id=" + id;
        if (!TextUtils.isEmpty(chat_text_id)) {
            url += "&chat_text_id=" + chat_text_id;
        }
        url = ApiUtils.getApiVideoMai(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // Only status "ok" counts as success; the coin log goes to the listener, and the
                // video is marked seen in both the field and the Video object so onBackPressed
                // reports "1" to the caller.
                if (response.has("status") && response.getString("status").equals("ok")) {
                    Coin_log coin_log = JSON.parseObject(response.getJSONObject("coin_log").toString(), Coin_log.class);
                    if (onCallBack != null)
                        onCallBack.onCallBack(coin_log);
                    video.is_seen = "1";
                    is_seen = "1";
                    fenLayout.setVisibility(View.GONE);
                    // The frame is loaded into the player's cover view before playback, so it
                    // shows until the first frame renders.
                    ImageLoader videoCoverLoader = new ImageLoader.Builder().url(OtherUtils.getFileUrl(videoCover)).imgView(videoCoverView).build();
                    ImageLoaderUtil.getInstance().loadImage(this, videoCoverLoader);
                    showVideo(filename);
                } else if (response.getString("err_code").equals("no_coin")) {
                    String tag = CreateInType.VIDEO_LIST_ACTIVITY.getValue();
                    if (!TextUtils.isEmpty(chat_text_id)) {
                        tag = CreateInType.VIDEO_CHAT.getValue();
                    }
                    OnekeyRechargeView.getInstance().setTitle("查看视频需要" + price + "金币")
                            .show(PrivateVideoPlayerActivity.this, tag);
                } else if (response.has("err_msg") && !response.getString("err_msg").isEmpty()) {
                    ToastUtils.getInstance().showToast(PrivateVideoPlayerActivity.this, response.getString("err_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
        });
        // Same retry policy as the read requests, so a slow purchase reply can lead to up to four
        // sends of the same request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds the play URL with getFileDomainUrl rather than getFileUrl, which the images use, and
     * starts playback; the countdown starts later, from the rendering-start event.
     */
    private void showVideo(String filename) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(OtherUtils.getFileDomainUrl(filename));
        // 开始播放视频
        videoView.start();
    }

    //开始倒计时
    private void startCountDown(int time) {
        if (tv_count_down == null) {
            return;
        }
        tv_count_down.setText(String.valueOf(time));
        tv_count_down.setVisibility(View.VISIBLE);
        tv_count_down.setTimeMillis(time * 1000);
        tv_count_down.reStart();
        // Listener id 0 is the only one registered. When progress reaches 0 the video is hidden
        // behind the cover and updateVideoView fetches the record again so the burnt state
        // appears.
        tv_count_down.setCountdownProgressListener(0, (what, progress) -> {
            if (progress == 0) {
                if (tv_count_down != null) {
                    tv_count_down.stop();
                    tv_count_down.setVisibility(View.GONE);
                    videoView.stopPlayback();
                    showCover();
                    updateVideoView();
                }
            }
        });
    }

    //停止倒计时
    private void stopCountDown() {
        if (tv_count_down != null) {
            tv_count_down.stop();
            tv_count_down.resetProgress();
        }
    }

    /**
     * Created once in initView and passed to the player before any video path is set.
     */
    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 0);
        options.setInteger("mediacodec", 0);
        options.setInteger("prefer-format", 2);
        options.setInteger("log-level", 5);
        return options;
    }

    @Override
    public void onClick(View v) {
        // The back button goes through onBackPressed so the back key and this button share the
        // same cleanup and result.
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.btn_review:
                reviewVideoView();
                break;

            case R.id.likeClickView:
                like();
                break;
            case R.id.dislikeClickView:
                dislike();
                break;

        }
    }

    /**
     * Sends a like toggle for video.id and shows the new state from the reply; on an error
     * response the views are left unchanged but the loading popup is still hidden.
     */
    private void like(){
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiVideoLike("&id=" + video.id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this,response)){
                // Each optInt falls back to the current value, so a reply missing a key keeps that
                // count or state.
                video.like_count = response.optInt("like_count", video.like_count);
                video.dislike_count = response.optInt("dislike_count",video.dislike_count);
                video.like = response.optInt("like",video.like);
                if (video.like == 1){//点赞
                    // Plays the like animation from a res: URI whose path is the drawable id;
                    // passing the old controller lets Fresco reuse it.
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setUri(new Uri.Builder()
                                    .scheme("res")
                                    .path(String.valueOf(R.drawable.like_animation)) // 直接硬编码了
                                    .build())
                            .setAutoPlayAnimations(true)
                            .setOldController(likeStatusView.getController())
                            .build();
                    likeStatusView.setController(draweeController);
                }else {//取消点赞
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setUri(new Uri.Builder()
                                    .scheme("res")
                                    .path(String.valueOf(R.drawable.cancel_like_animation)) // 直接硬编码了
                                    .build())
                            .setAutoPlayAnimations(true)
                            .setOldController(likeStatusView.getController())
                            .build();
                    likeStatusView.setController(draweeController);
                }
                // After a like toggle the dislike icon is always reset to normal, whatever the
                // server returns.
                dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                likeCountView.setText(String.valueOf(video.like_count));
                dislikeCountView.setText(String.valueOf(video.dislike_count));
            }
            PopLoading.getInstance().hide(this);
        }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this,error);
        });
        // Zero retries: each toggle is sent once, and a timeout is shown as an error instead of
        // being sent again like the read requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Mirror of like(): sets the dislike icon from the returned state and resets the like icon to
     * its static normal image, clearing any animation controller.
     */
    private void dislike(){
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = ApiUtils.getApiVideoDislike("&id=" + video.id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this,response)){
                video.like_count = response.optInt("like_count", video.like_count);
                video.dislike_count = response.optInt("dislike_count",video.dislike_count);
                video.like = response.optInt("like",video.like);
                if (video.like == 2){//点踩
                    dislikeStatusView.setImageResource(R.drawable.tread_press);
                }else {//取消点踩
                    dislikeStatusView.setImageResource(R.drawable.tread_noraml);
                }
                likeStatusView.setController(null);
                likeStatusView.setImageResource(R.drawable.fabulous_normal);
                likeCountView.setText(String.valueOf(video.like_count));
                dislikeCountView.setText(String.valueOf(video.dislike_count));
            }
            PopLoading.getInstance().hide(this);
        }, error -> {
            PopLoading.getInstance().hide(this);
            MySingleton.showVolleyError(this,error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        stopCountDown();
        videoView.stopPlayback();
        if (onCallBack != null) {
            onCallBack.onIsSeen(is_seen);
        }

        Intent intent = new Intent();
        intent.putExtra("video", video);
        intent.putExtra("position",position);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            initVideoView();
        }
    }

    /**
     * onCallBack gets the coin log after a successful purchase; onIsSeen gets the seen flag when
     * the screen is left through onBackPressed.
     */
    public interface OnCallBack {
        void onCallBack(Coin_log coin_log);

        void onIsSeen(String is_seen);
    }

}
