/*
 * Plays another user's (or the viewer's own) verification video full screen. The video is
 * downloaded into a local cache file and then looped from that file. For other users it also loads
 * profile data that drives a follow button, a chat button and a video-call button with its price
 * text. When the viewer's gender value is 2, playback waits until the locally stored verification
 * state is checked. For the viewer's own video, an update button starts re-recording; an EventBus
 * event then swaps in the new file on resume, and close() reports the new filename to the caller.
 */
package com.pelvonor.chat.modules.videoauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.videoauth.model.UpdateAuthVideoEvent;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 认证视频的播放
 */
public class AuthVideoPlayActivity extends BaseActivity implements View.OnClickListener {
    private static final int CHAT_UP_DISABLE_TIME = 500;
    private String mId;
    private String mVideoPath;
    private PLVideoTextureView videoView;
    private ProgressBar mProgressBar;
    private View mViewFav;
    private View mViewUpdateVideo;
    private View mViewBottom;
    public ConstraintLayout mAuthVideoLayout;
    private TextView mTvVideoChat;

    private long mLastChatUpTime = 0;
    /**
     * Set by onPause and cleared once playback starts or restarts, so onResume knows whether it
     * must re-check access and resume.
     */
    private boolean mIsPlayStop = false; // 不能播放了，在onResume中处理
    /**
     * Name of a newly uploaded video from UpdateAuthVideoEvent, or empty; onResume compares it
     * with mVideoPath to decide between re-downloading and plain resume.
     */
    private String mNewFileName;
    /**
     * Becomes true only after the viewer's own video was updated; close() then sets RESULT_OK with
     * the new filename.
     */
    private boolean mIsNeedToSendResult; // 界面要返回结果

    /**
     * Refuses to open while the viewer is in a room or SpeedDatingState is 3, showing a toast
     * instead; otherwise passes uid and video path as extras.
     */
    public static void play(Context context, String uid, String video_auth_path) {
        if (RoomController.getInstance() != null && RoomController.getInstance().isInRoom()) {
            ToastUtils.getInstance().showToast("请先退出房间");
            return;
        }

        if (MyApplication.SpeedDatingState == 3) {
            ToastUtils.getInstance().showToast("请先结束速配");
            return;
        }
        Intent intent = new Intent(context, AuthVideoPlayActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("video_path", video_auth_path);
        context.startActivity(intent);
    }

    /**
     * Same guards and extras as play, but started for a result so the caller receives the new
     * filename that close() sets after an update.
     */
    public static void playWithResult(Activity context, int requestCode, String uid, String video_auth_path) {
        if (RoomController.getInstance() != null && RoomController.getInstance().isInRoom()) {
            ToastUtils.getInstance().showToast("请先退出房间");
            return;
        }

        if (MyApplication.SpeedDatingState == 3) {
            ToastUtils.getInstance().showToast("请先结束速配");
            return;
        }

        Intent intent = new Intent(context, AuthVideoPlayActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("video_path", video_auth_path);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_video_play_activity);

        hideStatusBar();

        Intent intent = getIntent();
        mId = intent.getStringExtra("uid");
        mVideoPath = intent.getStringExtra("video_path");
        mNewFileName = "";
        // Reset here so that a result is only sent if an update event arrives during this screen's
        // life.
        mIsNeedToSendResult = false;

        initView();

        // Registered after initView; close() and onDestroy both unregister, and each checks
        // isRegistered first, so either order is fine.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    private void setData() {
        // The follow button shows only when is_fav is 0; a successful fav() hides it again.
        int state = user.getIs_fav();
        mViewFav.setVisibility(state == 0 ? View.VISIBLE : View.GONE);

        String desc = user.getVideo_chat_pric_desc();
        if (TextUtils.isEmpty(desc)) {
            mTvVideoChat.setText("视频聊");
        } else {
            mTvVideoChat.setText("视频聊 " + desc);
        }

    }

    // 拉取用户信息，isPlayVideo 为 true 时检查能否观看
    private void requestData(boolean isPlayVideo) {
        // Asks only for the three fields that setData and showPriceTipMenu read, for the profile
        // in mId.
        String userUrl = ApiUtils.getApiUserInfo("is_fav|video_chat_pric_desc|video_noble_price_text" + "&uid=" + mId);
        JsonObjectRequest userRequest = new JsonObjectRequest(userUrl, null, response -> {
            try {
                // A server error code is shown by showErrorCode, which ends the handler, so user
                // stays as it was and no playback starts.
                if (MySingleton.showErrorCode(this, response))
                    return;

                User newUser = JSON.parseObject(response.toString(), User.class);
                user = newUser;
                setData();

                // Only the gender-2 path passes true; playback then depends on the stored
                // verification state being 1, otherwise the blocking dialog appears.
                if (isPlayVideo) {
                    int photoAuthState = PreferenceManager.getInstance().getUserVideoAuthentication();
                    if (photoAuthState == 1) {
                        startPlay();
                    } else {
                        showNoAuthVideoDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
            // A network failure closes the screen, including for viewers whose playback already
            // started in initView.
            close();
        });

        // Volley timeout of 5000 ms with 3 retries and multiplier 1.0 doubles each wait: 5 s, 10
        // s, 20 s, 40 s, so up to four attempts.
        userRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(userRequest);
    }

    /**
     * Both buttons close this screen; confirming also opens AuthVideoListActivity. Passing false
     * to show appears to make the dialog non-cancelable.
     */
    private void showNoAuthVideoDialog() {
        PopConfirmView.getInstance().setTitle("无法查看")
                .setText("基于公平原则，必须通过视频认证后才能查看Ta的视频认证")
                .setYesText("确定").setYesClickListener(v -> {
            close();
            startActivity(new Intent(this, AuthVideoListActivity.class));
        }).setNoText("取消").setOnNoClickListener(v -> {
            close();
        }).show(this, false);
    }

    private void initView() {
        // The top spacer is sized to the status bar height, since hideStatusBar lets content draw
        // under it.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            View view_top = findViewById(R.id.view_top);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view_top.getLayoutParams();
            lp.height = ScreenUtil.getStatusBarHeight(this);
            view_top.setLayoutParams(lp);
        }

        mProgressBar = (ProgressBar) findViewById(R.id.loadingView);

        findViewById(R.id.iv_close).setOnClickListener(this);
        mViewBottom = findViewById(R.id.controlLayout);
        mAuthVideoLayout = findViewById(R.id.auth_video_layout);
        mViewFav = findViewById(R.id.ll_fav);
        mViewUpdateVideo = findViewById(R.id.tv_update_video);
        mTvVideoChat = findViewById(R.id.videoChatButton);

        mViewFav.setOnClickListener(this);
        mViewUpdateVideo.setOnClickListener(this);
        findViewById(R.id.chatButton).setOnClickListener(this);
        findViewById(R.id.videoChatContainer).setOnClickListener(this);

        setupVideoView();

        // Compares the stored user id as a string with the uid extra; a match means the viewer is
        // watching their own video.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(mId)) { // 跳转到本人就直接播放
            mViewBottom.setVisibility(View.GONE);
            mAuthVideoLayout.setVisibility(View.GONE);
            mViewFav.setVisibility(View.GONE);
            mViewUpdateVideo.setVisibility(View.VISIBLE);
            startPlay();
        } else {
            mViewBottom.setVisibility(View.VISIBLE);
            mViewUpdateVideo.setVisibility(View.INVISIBLE);
            mAuthVideoLayout.setVisibility(View.VISIBLE);

            int sex = PreferenceManager.getInstance().getUserGender();
            // Viewers whose gender value is not 2 start the download right away; requestData then
            // only fills in the profile UI.
            if (sex != 2) {
                startPlay();
            }

            // 拉取用户信息，需要时检测能不能看
            requestData(sex == 2);
        }
    }

    private void setupVideoView() {
        videoView = (PLVideoTextureView) findViewById(R.id.videoView);

        int screenHeight = 0;
        // On API 21+ getRealSize gives the full physical display height, including system bar
        // areas; older versions fall back to DisplayMetrics.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            screenHeight = point.y;
        } else {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = screenHeight;
        videoView.setLayoutParams(params);

        videoView.setAVOptions(createAVOptions());
        // Aspect ratio mode and codec values are passed to the player as given.
        videoView.setDisplayAspectRatio(2);
        videoView.setLooping(true);
        // Any player error stops playback and closes the screen; returning true marks the error as
        // handled.
        videoView.setOnErrorListener(errorCode -> {
            videoView.stopPlayback();
            close();
            ToastUtils.getInstance().showToast("视频播放失败");
            return true;
        });
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int i, int i1) {

            }
        });
    }

    /**
     * Downloads the remote file into the cache directory under getCacheVideoName, then plays the
     * local copy; the spinner covers the download.
     */
    private void startPlay() {
        mProgressBar.setVisibility(View.VISIBLE);
        OkHttpUtils
                .get()
                .url(OtherUtils.getFileUrl(mVideoPath))
                .build()
                .execute(new FileCallBack(AppHelper.getLBVideoCachePathDir(), getCacheVideoName()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The download can fail after the screen was closed, so the player is
                        // checked before stopping.
                        if (videoView != null) {
                            videoView.stopPlayback();
                        }
                        close();
                        ToastUtils.getInstance().showToast("视频播放失败");
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // The callback may arrive after close() or destruction; starting the
                        // player then would act on a finished activity.
                        if (!isFinishing() && !isDestroyed()) {
                            mProgressBar.setVisibility(View.GONE);
                            String fullUri = "file://" + response.getAbsolutePath();
                            videoView.setVideoPath(fullUri);
                            videoView.start();
                            // Cleared here as well, so a pause that happened during the download
                            // does not trigger a second start in onResume.
                            mIsPlayStop = false;
                        }
                    }
                });
    }

    private AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        // Timeout is given in milliseconds: 10 * 1000 = 10 s. Other keys are passed through
        // unchanged.
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 0);

        int codec = 2;
        options.setInteger("mediacodec", codec);
        options.setInteger("prefer-format", 2);
        options.setInteger("log-level", 5);

        return options;
    }


    private String getFullUri(String uri) {
        String uriPath = AppHelper.getLBVideoCachePathDir() + File.separator + uri;
        File file = new File(uriPath);
        if (file.exists()) {
            return "file://" + uriPath;
        } else {
            return ApiUtils.getFileDomain() + uri;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                close();
                break;
            case R.id.ll_fav:
                fav();
                break;
            case R.id.tv_update_video:
                checkIfCanUploadAuthVideo();
                break;
            case R.id.videoChatContainer:
                showPriceTipMenu();
                break;
            case R.id.chatButton:
                ChatActivity.navToChat(this, mId, user.getNickname(), user.getAvatar());
                break;
        }
    }

    /**
     * Every exit path goes through here: close button, back, bar back, errors and dialog buttons.
     * The result is set before finish so the caller receives it.
     */
    private void close() {
        if (mIsNeedToSendResult) {
            Intent data = new Intent();
            data.putExtra("new_auth_video_filename", mNewFileName);
            setResult(RESULT_OK, data);
        }

        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
        }

        // The cached download is deleted on a separate thread, keeping file I/O off the main
        // thread while the activity finishes.
        new Thread(this::deleteCacheVideo).start();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        finish();
    }



    /**
     * Asks the server whether a new verification video may be uploaded; the loading popup is
     * hidden on both success and error, and only a clean response proceeds.
     */
    private void checkIfCanUploadAuthVideo() {
        PopLoading.getInstance().setText("请求中...").show(this);

        String url = ApiUtils.getCanUpAuthVideo();
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            PopLoading.getInstance().hide(this);
            try {
                if (!MySingleton.showErrorCode(this, response)) {
                    updateVideo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);

            PopLoading.getInstance().hide(this);
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void updateVideo() {
        // Any non-zero SpeedDatingState first ends the dating session through endDating, which
        // runs uploadVideo in its callback.
        if (MyApplication.SpeedDatingState == 0) {
            uploadVideo();
        } else {
            SpeedDatingConstants.endDating(this, () -> uploadVideo());
        }
    }

    private void uploadVideo() {
        try {
            // createTempFile creates an empty uniquely named .mp4 in the video cache directory;
            // its path tells RecordVideoActivity where to write. An IOException is only logged,
            // and nothing opens.
            File tempFile = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            RecordVideoActivity.start(this, tempFile.getAbsolutePath(), 0, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void fav() {
        PopLoading.getInstance().setText("请求中").show(this);

        // Follows the profile in mId; on success the follow button is hidden and a toast is shown.
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + mId);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                mViewFav.setVisibility(View.GONE);
                ToastUtils.getInstance().showToast("关注成功");
            }
            PopLoading.getInstance().hide(this);
        }, error -> {
            MySingleton.showVolleyError(this, error);
            PopLoading.getInstance().hide(this);
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Without loaded profile data, or if either price text is empty, the call starts directly;
     * otherwise a bottom sheet offers item 1 (the call) and item 2 (noble upgrade).
     */
    private void showPriceTipMenu() {
        if (user == null
                || TextUtils.isEmpty(user.getVideo_chat_pric_desc())
                || TextUtils.isEmpty(user.getVideo_noble_price_text())) {
            videoChat();
            return;
        }
        BSheetDialog.Builder getInfoDialog = BSheetDialog.Builder(this);
        getInfoDialog.addItem(1, "视频通话：" + user.getVideo_chat_pric_desc());
        if (!TextUtils.isEmpty(user.getVideo_noble_price_text()))
            getInfoDialog.addItem(2, user.getVideo_noble_price_text());
        getInfoDialog.setOnItemClickListener(itemId -> {
            switch (itemId) {
                case 1:
                    videoChat();
                    break;
                case 2:
                    nobilityChat();
                    break;
            }
        });
        BSheetDialog dialog = getInfoDialog.build();
        dialog.show();
    }

    /**
     * Opens NobleActivity with a flag that asks it to show the upgrade item.
     */
    private void nobilityChat() {
        Intent intent = new Intent(this, NobleActivity.class);
        intent.putExtra("UPGRADE_NOBILITY_ITEM", true);
        startActivity(intent);
    }

    private void videoChat() {
        // Blocked while an AV chat is not idle, or while a room is floating or still exists, each
        // with its own toast; otherwise any speed dating is ended before calling.
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(AuthVideoPlayActivity.this, "您当前已经在一个视频速配中, 请结束了再操作吧！", 1).show();
            return;
        }

        if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(AuthVideoPlayActivity.this, getResources().getString(R.string.out_room_ann));
            return;
        }

        if (MyApplication.SpeedDatingState == 0) {
            startAVCall();
        } else {
            SpeedDatingConstants.endDating(this, () -> startAVCall());
        }
    }

    private void startAVCall() {
        // Starts the video call to mId and tags it with the HOME_PAGE create-in type value.
        AVChatController.getInstance().startVideoChat(this, mId, CreateInType.HOME_PAGE.getValue(), null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            // Flagged so onResume knows playback was interrupted, for example by recording a new
            // video or opening a chat.
            mIsPlayStop = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && mIsPlayStop) {
            // Undoes the hiding done by onUpdateVideoEvent so the replacement video is visible.
            if (videoView.getVisibility() == View.GONE)
                videoView.setVisibility(View.VISIBLE);

            int sex = PreferenceManager.getInstance().getUserGender();
            // Access is re-checked on every resume: gender value 1, the viewer's own video, or
            // gender value 2 with verification state 1 may continue; anyone else gets the blocking
            // dialog.
            if (sex == 1
                    || String.valueOf(PreferenceManager.getInstance().getUserId()).equals(mId) // 跳转到本人就直接播放
                    || (sex == 2 && PreferenceManager.getInstance().getUserVideoAuthentication() == 1)) {
                mIsPlayStop = false;

                // Deleting comes before reassigning mVideoPath because the cache name is derived
                // from mVideoPath; reversing the order would leave the old file behind.
                if (!TextUtils.isEmpty(mNewFileName) && !TextUtils.equals(mVideoPath, mNewFileName)) {
                    deleteCacheVideo();
                    mVideoPath = mNewFileName;
                    startPlay();
                } else {
                    videoView.start();
                }

                return;
            }

            showNoAuthVideoDialog();
        }

    }

    // 视频上传更新成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateVideoEvent(UpdateAuthVideoEvent event) {
        // Reacts only on the viewer's own video: stops playback, hides the view and records the
        // new path, which onResume then downloads and close() returns.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(mId)
                && videoView != null) {
            videoView.stopPlayback();
            mIsNeedToSendResult = true;
            mNewFileName = event.newVideoPath;
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onBarBackClick() {
        close();
    }

    private String getCacheVideoName() {
        // Hashes a fixed prefix plus the video path, so the same path always maps to the same
        // cache file; startPlay and deleteCacheVideo rely on this to agree on one name.
        return OtherUtils.md5_code("auth_videp" + mVideoPath) + ".mp4";
    }

    private String getCacheVideoPath() {
        return AppHelper.getLBVideoCachePathDir() + File.separator + getCacheVideoName();
    }

    private void deleteCacheVideo() { // 删除视频
        // Deletes nothing when the file was never downloaded; the result of delete is not checked.
        File file = new File(getCacheVideoPath());
        if (file.exists()) {
            file.delete();
        }
    }

}
