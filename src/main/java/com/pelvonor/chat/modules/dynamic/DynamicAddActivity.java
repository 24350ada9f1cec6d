/*
 * Composes and publishes a post made of text plus either a set of images or a single video, with a
 * comment-permission choice. Images or a video arrive through the launch intent, `onNewIntent` or
 * `onActivityResult`, and whether `mVideo` is set decides which publish path `send()` takes. For
 * images, `sendPhoto` uploads the files through `UploadTaskManager` and then `post` submits the
 * server file names with the text. For video, `uploadFile` uploads the cover and the video file as
 * two separate tasks, and `isCompleted` counts their successes so `sendVideo` runs only after both
 * have stored their server names. Both paths append the current `permission` to the create URL and
 * close the activity with `RESULT_OK` when the server reports no error.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.bean.VideoItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollGridView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.CaptureVideoActivity;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.modules.me.adapter.DynamicAddPhotoListAdaper;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 添加动态.
 */
public class DynamicAddActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = DynamicAddActivity.class.getSimpleName();
    /**
     * Request code for the photo/video chooser; its result replaces the image grid contents.
     */
    public static final int RC_ADD = 100;
    /**
     * Request code for the video preview; an OK result from it removes the selected video.
     */
    public static final int RC_VIDEO_PREVIEW = 200;
    /**
     * True only while an image upload task is in flight, so a second tap on send is refused;
     * cleared in both upload callbacks.
     */
    public boolean isSending = false;
    /**
     * Counts successful uploads of the video cover and the video file; `uploadFile` resets it to 0
     * and `sendVideo` runs when it reaches exactly 2.
     */
    private int isCompleted = 0;
    /**
     * Set true when a video extra is received and false when an images extra is received.
     */
    private boolean mIsVideo;
    private VideoItem mVideo;
    /**
     * Server file names returned by the two video uploads; `sendVideo` requires both to be
     * non-empty.
     */
    private String mVideoCoverUrl; // 封面url
    private String mVideoUrl; // 视频url
    /**
     * Comment permission as 0, 1 or 2, matching the sheet items; it is appended to the create URL
     * on every publish.
     */
    private int permission; //评论权限
    /**
     * Time in milliseconds of the last accepted send; starting at 0 lets the first tap through.
     */
    private long mLastSendTime;

    // 照片视频选择
    private View iv_add;

    // 照片列表
    private DynamicAddPhotoListAdaper myGridViewAdaper;
    private NoScrollGridView gridView_dynamic_photo;

    // 视频预览
    private ImageView iv_video_cover;
    private View play_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_add_activity);
        // Loaded before `initView` because `initView` uses it to label the permission button.
        permission = PreferenceManager.getInstance().getCommentPermission();
        mLastSendTime = 0;
        initView();

        // Location tracking starts only when `permissionCheck` with request code 3 returns true.
        if (permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, 3)) {
            MyApplication.locHelper.start();
        }
        // Runs after `initView` because showing images or a video needs the views and the adapter
        // it creates.
        getDataFromIntent();
    }

    /**
     * 接收重新选择的图片或视频
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Video is checked before images here, while `getDataFromIntent` checks images first, so
        // an intent carrying both extras is read differently in the two places.
        if (intent.hasExtra("video")) { // video
            mIsVideo = true;
            mVideo = (VideoItem)intent.getSerializableExtra("video");
            showVideoView();
        } else if (intent.hasExtra("images")) { // image
            mIsVideo = false;
            List<ImageItem> images = (List<ImageItem>) intent.getSerializableExtra("images");
            showCurrentSelectedImage(images);
        }
    }

    /**
     * A null or empty list shows the add button and hides the grid; otherwise the adapter is
     * refreshed, and the grid is shown only if the adapter then holds at least one item.
     */
    private void showCurrentSelectedImage(List<ImageItem> images) {
        if (images != null && images.size() > 0) {
            myGridViewAdaper.refresh(images);
            if (myGridViewAdaper.getImageItems().size() > 0) {
                iv_add.setVisibility(View.GONE);
                gridView_dynamic_photo.setVisibility(View.VISIBLE);
            }
        } else {
            iv_add.setVisibility(View.VISIBLE);
            gridView_dynamic_photo.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the launch intent once; images take precedence over video when both extras are
     * present.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("images")) {
            mIsVideo = false;
            List<ImageItem> images = (List<ImageItem>) intent.getSerializableExtra("images");
            showCurrentSelectedImage(images);
        } else if (intent.hasExtra("video")) {
            mIsVideo = true;
            mVideo = (VideoItem)intent.getSerializableExtra("video");
            showVideoView();
        }
    }

    private void initView() {
        findViewById(R.id.view_back).setOnClickListener(this);
        findViewById(R.id.view_send).setOnClickListener(this);
        iv_add = findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        iv_video_cover = (ImageView)findViewById(R.id.iv_video_cover);
        play_icon = findViewById(R.id.play_icon);
        iv_video_cover.setOnClickListener(this);
        myGridViewAdaper = new DynamicAddPhotoListAdaper(this);
        gridView_dynamic_photo = (NoScrollGridView) findViewById(R.id.gridView_dynamic_photo);
        gridView_dynamic_photo.setAdapter(myGridViewAdaper);
        ((EditText) findViewById(com.lihang.R.id.content)).addTextChangedListener(new TextWatcher() {
            // Holds the text reference passed to `beforeTextChanged`; the counter and the 250
            // limit are measured on it in `afterTextChanged`.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = ((EditText) findViewById(com.lihang.R.id.content)).getSelectionStart();
                selectionEnd = ((EditText) findViewById(com.lihang.R.id.content)).getSelectionEnd();
                TextView textView = (TextView) findViewById(R.id.strNum);
                // Shows the current length against the 250-character limit, e.g. "12/250".
                textView.setText(temp.length() + "/250");
                if (temp.length() > 250) {
                    ToastUtils.getInstance().showToast(DynamicAddActivity.this, "最多只能输入250个字符");
                    // Removes the character just before the cursor through the selection end; with
                    // the cursor at 251 after typing the 251st character, `delete(250, 251)` drops
                    // that character.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    ((EditText) findViewById(com.lihang.R.id.content)).setText(s);
                    ((EditText) findViewById(com.lihang.R.id.content)).setSelection(tempSelection);
                }
            }
        });

        // The label starts from the stored preference so it matches `permission`.
        TextView view = findViewById(R.id.permissionButton);
        setCommentPermissionText(view, permission);

        // 评论权限
        view.setOnClickListener(v -> {
            // Item keys 0–2 are the values stored, and the chosen value updates both the field for
            // this post and the preference used as the default next time.
            BSheetDialog.Builder(DynamicAddActivity.this)
                    .addItem(0, R.string.comment_permission_1)
                    .addItem(1, R.string.comment_permission_2)
                    .addItem(2, R.string.comment_permission_3)
                    .setOnItemClickListener(value -> {
                        permission = value;
                        PreferenceManager.getInstance().setCommentPermission(value);
                        setCommentPermissionText(view, value);
                    })
                    .build().show();
        });
    }

    /**
     * Values outside 0–2 leave the button text unchanged.
     */
    private void setCommentPermissionText(TextView view, int value) {
        switch (value) {
            case 0:
                view.setText(R.string.comment_permission_1);
                break;
            case 1:
                view.setText(R.string.comment_permission_2);
                break;
            case 2:
                view.setText(R.string.comment_permission_3);
                break;
        }
    }

    /**
     * Re-syncs the add button and the grid with the adapter's current item count, showing the grid
     * only when at least one image remains.
     */
    public void updateImages(){
        if (myGridViewAdaper.getImageItems().size() > 0) {
            iv_add.setVisibility(View.GONE);
            gridView_dynamic_photo.setVisibility(View.VISIBLE);
        } else {
            iv_add.setVisibility(View.VISIBLE);
            gridView_dynamic_photo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // Passes the currently selected images so the chooser starts from them; the result
                // comes back under `RC_ADD`.
                Intent intent = new Intent(this, DynamicPhotoVideoChooseActivity.class);
                intent.putExtra("for_result", true);
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", (Serializable) myGridViewAdaper.getImageItems());
                intent.putExtras(bundle);
                startActivityForResult(intent, RC_ADD);
                break;
            case R.id.view_back:
                // `false` makes `close` finish with `RESULT_OK` rather than going through the
                // default back handling.
                back(false);
                break;
            case R.id.view_send:
                send();
                break;
            case R.id.iv_video_cover:
                playVideo();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back(true);
    }

    /**
     * Asks for confirmation before leaving if the post has text, a video or any image; otherwise
     * it closes at once.
     */
    private void back(final boolean isOnBackPressed) {
        boolean hasContent = !((EditText) findViewById(com.lihang.R.id.content)).getText().toString().isEmpty();
        if (mVideo != null) {
            hasContent = true;
        }
        String s = "";
        // The joined path string is built only to test whether any image is selected.
        for (int i = 0; i < myGridViewAdaper.getImageItems().size(); i++) {
            s += myGridViewAdaper.getImageItems().get(i).path + "|";
        }
        if (!s.isEmpty() || hasContent) {
            PopConfirmView.getInstance().setTitle("取消提示")
                    .setText("您确定要放弃发布动态吗？")
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close(isOnBackPressed);
                        }
                    }).show(this);
        } else {
            close(isOnBackPressed);
        }
    }

    /**
     * System back goes through the default `onBackPressed`; the back button sets `RESULT_OK` and
     * then finishes.
     */
    private void close(boolean isOnBackPressed) {
        if (isOnBackPressed) {
            super.onBackPressed();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Hides the add button and shows the cover and play icon, resizing the cover only when both
     * cover dimensions are positive.
     */
    private void showVideoView() {
        iv_add.setVisibility(View.GONE);
        setVideoViewVisible(true);
        if (mVideo.cover_h > 0 && mVideo.cover_w > 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iv_video_cover.getLayoutParams();
            // Base width is 170dp in pixels; the branches below compare cover pixel sizes against
            // it.
            int width = OtherUtils.dpToPx(170);
            // 宽高比
            double ratio = (double) mVideo.cover_w / (double) mVideo.cover_h;
            int height;
            // A portrait cover gets a 100dp width and a height of width divided by the ratio; with
            // a 720x1280 cover, ratio 0.5625, so a 300px width gives a height of 533.
            if (mVideo.cover_w < mVideo.cover_h) {
                width = OtherUtils.dpToPx(100);
                height = (int)(width / ratio);
            } else if (mVideo.cover_w < width) {
                width = mVideo.cover_w;
                height = mVideo.cover_h;
            } else {
                // A wider landscape cover is scaled to the base width; with a 1920x1080 cover,
                // ratio about 1.78, a 510px width gives a height of 286.
                height = (int)(width / ratio);
            }
            params.height = height;
            params.width = width;
        }
        // The thumbnail is loaded whether or not the size was adjusted.
        Glide.with(this).load(mVideo.thumb).into(iv_video_cover);
    }

    private void setVideoViewVisible(boolean isVisible) {
        if (isVisible) {
            iv_video_cover.setVisibility(View.VISIBLE);
            play_icon.setVisibility(View.VISIBLE);
        } else {
            iv_video_cover.setVisibility(View.GONE);
            play_icon.setVisibility(View.GONE);
        }
    }

    /**
     * 视频预览
     */
    private void playVideo() {
        // Opens the preview in preview mode; an OK result under `RC_VIDEO_PREVIEW` clears the
        // selected video.
        Intent intent = new Intent(this, DynamicAddVideoPreviewActivity.class);
        intent.putExtra("is_preview", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("video", mVideo);
        intent.putExtras(bundle);
        startActivityForResult(intent, RC_VIDEO_PREVIEW);
    }

    /**
     * Builds a popup menu whose two entries call `pickPhotos` and `uploadVideo`.
     */
    private void addPhotosVideo() {
        PopMenuView.getInstance()
                .addMenu("添加照片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickPhotos();
                    }
                })
                .addMenu("添加视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadVideo();
                    }
                })
                .show(this);
    }

    private void pickPhotos() {
    }

    /**
     * 添加视频
     */
    public void uploadVideo() {
        try {
            // Creates a temporary .mp4 path in the video cache directory for the capture screen
            // and uses request code 110, which `onActivityResult` handles; if creating the file
            // throws, the stack trace is printed and capture is not started.
            CaptureVideoActivity.start(this, File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir())).getAbsolutePath(), 110, "dynamic");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void send() {
        long curTime = System.currentTimeMillis();
        // Integer division means any tap within 1999 ms of the last accepted one is dropped; 1500
        // ms gives 1 and is ignored, while 2000 ms gives 2 and passes.
        if ((curTime - mLastSendTime) / 1000 <= 1) {
            return;
        }
        mLastSendTime = curTime;
        // A selected video takes the two-upload video path; otherwise the image path runs.
        if (mVideo != null) { // 发送视频
            uploadFile();
        } else { // 发送图片
            sendPhoto();
        }
    }

    /**
     * Runs from `uploadCompleted` once both the cover and the video have uploaded, and submits
     * their server names together with the text.
     */
    private void sendVideo() {
        Map<String, String> param = new HashMap<>();
        String content = ((EditText) findViewById(com.lihang.R.id.content)).getText().toString();
        if (!content.isEmpty()) {
            param.put("content", content);
        }
        // `video_url` is added only when both upload names are present, so the check below rejects
        // a post where either one is missing.
        if (!TextUtils.isEmpty(mVideoCoverUrl) && !TextUtils.isEmpty(mVideoUrl)) {
            param.put("video_cover", mVideoCoverUrl); // 封面图片
            param.put("video_url", mVideoUrl); // 视频文件
            param.put("video_length", String.valueOf(mVideo.duration));
        }
        if (!param.containsKey("video_url")) {
            showToast("请添加图片或视频");
            return;
        }

        // The permission travels as a query fragment on the create URL, while the content and
        // video fields go in the form body.
        String url = ApiUtils.getApiDynamicCreate("&comment_permission=" + permission);
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(param);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                PopLoading.getInstance().hide(DynamicAddActivity.this);
                ToastUtils.getInstance().showToast("发送失败，请重新尝试");
            }

            @Override
            public void onResponse(String response, int id) {
                PopLoading.getInstance().hide(DynamicAddActivity.this);
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    // Publishing counts as a success only when `showErrorCode` returns false; a
                    // parse exception is only printed, and the loading popup is already hidden.
                    boolean isShowError = MySingleton.showErrorCode(DynamicAddActivity.this, json);
                    if (!isShowError) {
                        ToastUtils.getInstance().showToast(MyApplication.applicationContext, "发布成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendPhoto() {
        // Refuses a second publish while image uploads are still running.
        if (isSending) {
            ToastUtils.getInstance().showToast(this, "正在上传文件，不可重复操作");
            return;
        }

        Map<String, String> param = new HashMap<>();
        String content = ((EditText) findViewById(com.lihang.R.id.content)).getText().toString();
        if (!content.isEmpty()) {
            param.put("content", content);
        }
        List<ImageItem> images = myGridViewAdaper.getImageItems();
        String s = "";
        // Local paths are joined with a trailing '|', e.g. "a.jpg|b.jpg|"; an empty result means
        // no image is selected.
        for (int i = 0; i < images.size(); i++) {
            s += images.get(i).path + "|";
        }
        boolean uploadImages = false;
        String hint = "正在发布";
        if (!s.isEmpty()) {
            hint = "正在上传图片";
            uploadImages = true;
            param.put("photos", s);
        }
        // A post with no images is rejected here, even if it has text.
        if (!param.containsKey("photos")) {
            ToastUtils.getInstance().showToast(this, "请添加图片或视频");
            return;
        }
        PopLoading.getInstance().setText(hint).show(this);
        if (uploadImages) { //先将图片上传
            isSending = true;
            // Uploads the selected images first; on success the local paths are replaced by the
            // server file names before posting.
            UploadFileTask2 task2 = new UploadFileTask2(images);
            UploadTaskManager.getInstance().addTask(task2, new IUploadCallback() {

                @Override
                public void onSuccess(int tag, ArrayList<UploadFile> list) {
                    // Cleared before the checks so any outcome allows another attempt.
                    isSending = false;
                    if (list == null || list.isEmpty()) {
                        PopLoading.getInstance().hide(DynamicAddActivity.this);
                        ToastUtils.getInstance().showToast(DynamicAddActivity.this, "上传文件失败");
                        return;
                    }

                    Map<String, String> param = new HashMap<>();
                    // The text is read again at callback time, so edits made during the upload are
                    // included.
                    String content = ((EditText) findViewById(com.lihang.R.id.content)).getText().toString();
                    if (!content.isEmpty()) {
                        param.put("content", content);
                    }
                    String s = "";
                    for (UploadFile file : list) {
                        // Joins the server file names in list order with a trailing '|', e.g.
                        // "x|y|".
                        s += file.getFile_name() + "|";
                    }
                    if (!s.isEmpty()) {
                        param.put("photos", s);
                    }
                    if (param.isEmpty()) {
                        ToastUtils.getInstance().showToast(DynamicAddActivity.this, "图片或文字不能都为空");
                        return;
                    }
                    post(param);
                }

                @Override
                public void onFailure(int tag, int state, int task_num) {
                    // Clears the guard and the loading popup so the user can retry.
                    isSending = false;
                    PopLoading.getInstance().hide(DynamicAddActivity.this);
                    ToastUtils.getInstance().showToast(DynamicAddActivity.this, "图片上传失败，请重新尝试");
                }
            });
        } else {
            post(param);
        }
    }

    /**
     * Submits the image post; the loading popup is hidden on network error, after parsing, or on a
     * parse failure, each of which other than success shows a failure toast.
     */
    private void post(Map<String, String> param) {
        String url = ApiUtils.getApiDynamicCreate("&comment_permission=" + permission);
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(param);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.getInstance().showToast("发送失败，请重新尝试");
                PopLoading.getInstance().hide(DynamicAddActivity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    PopLoading.getInstance().hide(DynamicAddActivity.this);
                    boolean isShowError = MySingleton.showErrorCode(DynamicAddActivity.this, json);
                    if (!isShowError) {
                        ToastUtils.getInstance().showToast(MyApplication.applicationContext, "发布成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    PopLoading.getInstance().hide(DynamicAddActivity.this);
                    ToastUtils.getInstance().showToast("发送失败，请重新尝试");
                }
            }
        });
    }

    /**
     * Exposes the in-flight image upload flag.
     */
    public boolean getIsSending() {
        return isSending;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than `RESULT_OK` are ignored, so cancelling the preview keeps the video.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Capture result: a `local_path` extra is checked and then sent to the cover setter;
        // otherwise the `path` extra is forwarded to the cover setter, both using request code
        // 111.
        if (requestCode == 110) {
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().getString("local_path") != null) {
                    // 检查视频文件
                    checkFile(intent.getExtras().getString("local_path"));
                } else {
                    // 视频封面设置
                    Intent intentExtra = new Intent(this, VideoSetCoverActivity.class);
                    intentExtra.putExtra("EXTRA_DATA_FROM", "dynamic");
                    intentExtra.putExtra("path", intent.getExtras().getString("path"));
                    startActivityForResult(intentExtra, 111);
                }
            }
        } else if (requestCode == 111) {
            if (intent != null) {
                intent.getExtras();
            }
        } else if (requestCode == RC_ADD) { // 照片视频选择
            // The chooser's image list replaces the grid contents; a null list shows the add
            // button again.
            List<ImageItem> images = (List<ImageItem>) intent.getSerializableExtra("images");
            showCurrentSelectedImage(images);
        } else if (requestCode == RC_VIDEO_PREVIEW) {
            // Clears the video and both upload names so `send()` falls back to the image path,
            // then restores the add button.
            mVideo = null;
            mVideoCoverUrl = null;
            mVideoUrl = null;
            // 移除已选视频
            setVideoViewVisible(false);
            iv_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing file shows a long toast and is logged; an existing one is passed to the cover
     * setter under request code 111.
     */
    private void checkFile(String filePath){
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.getInstance().showToast(this, "文件不存在或已被损坏", Toast.LENGTH_LONG).show();
            Log.e("UploadTask", "file:" + filePath + "not exists!");
            return;
        }

        Intent intent = new Intent(this, VideoSetCoverActivity.class);
        intent.putExtra("EXTRA_DATA_FROM", "dynamic");
        intent.putExtra("local_path", filePath);
        startActivityForResult(intent, 111);
    }

    /**
     * Starts two independent uploads, the cover thumbnail and the video file, and each success
     * stores its server name and calls `uploadCompleted`. Either one may finish first. A failure
     * hides the loading popup, and the counter then stays below 2, so `sendVideo` does not run for
     * this attempt.
     */
    private void uploadFile() {
        // Reset so counts from an earlier failed attempt do not trigger an early `sendVideo`.
        isCompleted = 0;
        PopLoading.getInstance().setText("正在发布").show(this);
        // 上传封面图
        UploadFileTask2 task2 = new UploadFileTask2(mVideo.thumb);
        UploadTaskManager.getInstance().addTask(task2, new IUploadCallback() {
            @Override
            public void onSuccess(int tag, ArrayList<UploadFile> list) {
                // Treats a null or empty list, a null first entry, or a missing or empty file name
                // as a failed upload.
                if (list == null || list.isEmpty() || list.get(0) == null || (list.get(0).getFile_name() == null || list.get(0).getFile_name().isEmpty())) {
                    PopLoading.getInstance().hide(DynamicAddActivity.this);
                    showToast("上传文件失败");
                    return;
                }

                UploadFile uploadFile = list.get(0);
                mVideoCoverUrl = uploadFile.getFile_name();
                uploadCompleted();
            }

            @Override
            public void onFailure(int tag, int state, int task_num) {
                PopLoading.getInstance().hide(DynamicAddActivity.this);
                showToast("请稍后重新尝试");
            }
        });

        // 上传视频
        UploadFileTask2 task3 = new UploadFileTask2(mVideo.path, false);
        UploadTaskManager.getInstance().addTask(task3, new IUploadCallback() {
            @Override
            public void onSuccess(int tag, ArrayList<UploadFile> list) {
                if (list == null || list.isEmpty() || list.get(0) == null || (list.get(0).getFile_name() == null || list.get(0).getFile_name().isEmpty())) {
                    PopLoading.getInstance().hide(DynamicAddActivity.this);
                    showToast("上传文件失败");
                    return;
                }

                UploadFile uploadFile = list.get(0);
                mVideoUrl = uploadFile.getFile_name();

                uploadCompleted();
            }

            @Override
            public void onFailure(int tag, int state, int task_num) {
                PopLoading.getInstance().hide(DynamicAddActivity.this);
                showToast("图片上传失败，请重新尝试");
            }
        });
    }

    /**
     * Posts the toast with `runOnUiThread`, so it can be called from upload and network callbacks.
     */
    private void showToast(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance().showToast(tips);
            }
        });
    }

    /**
     * The second success triggers the post; for example, the cover finishing gives 1 and the video
     * finishing gives 2, which calls `sendVideo`. Because the check is for exactly 2, a later
     * third call would not post again.
     */
    private void uploadCompleted() {
        isCompleted++;
        if (isCompleted == 2) {
            sendVideo();
        }
    }
}
