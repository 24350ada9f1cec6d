/*
 * Collects a question from the user, with optional photos or one recorded video and, when a
 * preference flag is set, a zipped log file, and posts it to the ticket API. The submit button
 * leads through submitLog and postFile to onSendClick when the log flag is set, and straight to
 * onSendClick otherwise. onSendClick then uploads any picked images with uploadPicture before
 * calling submit, or calls submit directly. Video goes through a capture screen and then a cover
 * screen, whose result fills the three video fields. The adapter type tracks the grid's mode (1
 * for photos, 2 for video) and decides which path runs on send, long-press and delete.
 */
package com.pelvonor.chat.modules.me;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.LogCollect;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.adapter.AddQuestionGvAdapter;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class AddQuestionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Request code for the cover-setting screen; its result is handled in onActivityResult.
     */
    public static final int SET_COVER_REQ_CODE = 0x6f;

    /**
     * Request code for the video capture screen started in uploadVideo.
     */
    public static final int VIDEO_RECORDER = 0x6e;

    /**
     * Permissions checked with request code 8 before the log is zipped and uploaded.
     */
    private String[] permissionMustNeedManifest = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private TitleBarLayout mTitleBar;
    private EditText mEtContent;
    private EditText mEtContact;
    private GridView mGridView;
    private AddQuestionGvAdapter mAdapter;

    /**
     * Picked images in the same order as the grid cells, so delete(position) removes the matching
     * entry; null until the first pick.
     */
    private List<ImageItem> imageItems;
    /**
     * Server file name of the uploaded log; set to empty on every failed upload, and sent by
     * submit only when non-empty.
     */
    private String logfile;
    /**
     * Set together with videoPath and videoLength from the cover screen's result, and cleared
     * together in delete.
     */
    private String videoCoverPath;
    private String videoPath;
    private String videoLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_question_activity);
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("提问");
        mTitleBar.setOnBarClickListener(this);
        mEtContent = findViewById(R.id.et_content);
        mEtContact = findViewById(R.id.et_phone);
        mGridView = findViewById(R.id.gridview);
        mAdapter = new AddQuestionGvAdapter(this, new ArrayList<String>());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (PreferenceManager.getInstance().isUploadingLog()) {
                    // submitLog runs here only when permissionCheck returns true; the same action
                    // is also handed to permissionCheck as a lambda.
                    if (permissionCheck(permissionMustNeedManifest, 8, () -> submitLog())) {
                        submitLog();
                    }
                } else {
                    onSendClick();
                }

            }
        });
    }


    /**
     * Checks the text first so no log is zipped or uploaded for an empty question. Whether zipping
     * yields no file or fails, the ticket is still sent without a log.
     */
    private void submitLog() {
        if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
            ToastUtils.getInstance().showToast("请输入问题");
            return;
        }
        // Shown here and hidden only in submit's callbacks or on a picture upload failure.
        PopLoading.getInstance().setText("正在提交").show(this);
        LogCollect.uploadTheLog(new LogCollect.OnZipListener() {
            @Override
            public void onZipListener(File logFile) {
                if (logFile != null && logFile.exists()) {
                    postFile("liveLog", logFile);
                } else {
                    onSendClick();
                }
            }

            @Override
            public void onFail() {
                onSendClick();
            }
        });
    }

    /**
     * Uploads the zipped log as a multipart file under the field name "upload_file". Every outcome
     * ends in onSendClick, so a failed log upload never blocks the ticket; logfile is simply left
     * empty.
     */
    private void postFile(String filename, File logFile) {
        String apiName =  ApiUtils.getApiUploadFile("&upload_type=file");
        OkHttpUtils.post().url(apiName).addFile("upload_file", filename, logFile).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                logfile = "";
                onSendClick();
                LogUtil.log("上传失败");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // showErrorCode is treated as returning false when the response carries no
                    // error.
                    if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), json)) {
                        // If "file_list" is missing, getString throws and the catch below falls
                        // back to sending without a log.
                        List<String> file_list = JSON.parseArray(json.getString("file_list"), String.class);
                        if (file_list.size() > 0 && !TextUtils.isEmpty(file_list.get(0))) {
                            logfile = file_list.get(0);
                            // The local zip is deleted only after the server has returned a file
                            // name for it.
                            LogCollect.delZipLiveLog();
                            onSendClick();
                            LogUtil.log("上传成功 " + file_list.get(0));
                        } else {
                            logfile = "";
                            onSendClick();
                            LogUtil.log("上传失败");
                        }
                    } else {
                        logfile = "";
                        onSendClick();
                        LogUtil.log("上传失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logfile = "";
                    onSendClick();
                    LogUtil.log("上传失败");
                }
            }
        });
    }

    /**
     * Builds the form and adds each optional field only when it is non-empty. For example, a
     * question with no contact, media or log sends only "title". photos is the comma-joined list
     * of uploaded names built in uploadPicture.
     */
    private void submit(String photos) {
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast("请输入问题");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("title", content);
        if (!TextUtils.isEmpty(logfile)) {
            params.put("logfile", logfile);
        }
        String phone = mEtContact.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            params.put("contact_content", phone);
        }
        if (!TextUtils.isEmpty(photos)) {
            params.put("photos", photos);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            params.put("video_url", videoPath);
        }
        if (!TextUtils.isEmpty(videoCoverPath)) {
            params.put("video_cover", videoCoverPath);
        }
        if (!TextUtils.isEmpty(videoLength)) {
            params.put("video_length", videoLength);
        }
        String apiName = ApiUtils.getApiTicketSumbit();
        OkHttpUtils.post().url(apiName)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    public void onError(Call call, Exception e, int id) {
                        PopLoading.getInstance().hide(AddQuestionActivity.this);
                        ToastUtils.getInstance().showToast(AddQuestionActivity.this, getResources().getString(R.string.no_network_tips));
                    }

                    public void onResponse(String response, int id) {
                        PopLoading.getInstance().hide(AddQuestionActivity.this);
                        try {
                            JSONObject json = new JSONObject(response);
                            // On success the activity returns RESULT_OK and closes; on a server
                            // error it stays open so the user can retry.
                            if (!MySingleton.showErrorCode(AddQuestionActivity.this, json)) {
                                ToastUtils.getInstance().showToast(AddQuestionActivity.this, "提交成功");
                                setResult(RESULT_OK);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the data size is the cell just past the last item, and only that
        // cell opens the add menu.
        if (position == mAdapter.getDataSize()) {
            addMenu();
        }
    }


    private void onSendClick() {
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast("请输入问题");
            return;
        }
        // In photo mode with picks, the images are uploaded first and submit is called later with
        // their server names. In every other case submit sends the stored video fields, if any.
        if (mAdapter.getType() == 1 && imageItems != null && imageItems.size() > 0) {
            uploadPicture();
            return;
        }
        submit("");
    }

    private void addMenu() {
        BSheetDialog.Builder builder = BSheetDialog.Builder(this);
        builder.addItem(1, "添加照片");
        // Video is offered only while the grid is empty, so a video never joins existing photos.
        if (mAdapter.getDataSize() == 0) {
            builder.addItem(2, "添加视频");
        }
        builder.setOnItemClickListener(which -> {
            switch (which) {
                case 1:
                    addPicture();
                    break;
                case 2:
                    addVideo();
                    break;
            }
        });

        builder.build().show();
    }

    private void addPicture() {
        // Caps the total at nine photos; with 3 already in the grid, at most 6 more can be picked.
        AppHelper.pickPhotos(this, 9 - mAdapter.getDataSize(), true, true, imagePickCompleteListener);
    }

    private void addVideo() {
        // Recording is allowed only while SpeedDatingState is 0.
        if(MyApplication.SpeedDatingState == 0) {
            uploadVideo();
        } else {
            ToastUtils.getInstance().showToast("请先结束速配");
        }
    }

    private void uploadVideo() {
        try {
            // createTempFile gives a unique recording*.mp4 name in the video cache directory; if
            // it throws, the error is printed and no capture screen opens.
            String destFile = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir())).getAbsolutePath();
            CaptureVideoActivity.start(this, destFile, VIDEO_RECORDER, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VIDEO_RECORDER) {
            if (data != null && data.getExtras() != null) {
                // A result with "local_path" goes through uploadFile, which checks that the file
                // exists; otherwise the "path" extra is passed to the cover screen unchecked.
                if (data.getExtras().getString("local_path") != null) {
                    uploadFile(data.getExtras().getString("local_path"));
                } else {
                    Intent intent = new Intent(this, VideoSetCoverActivity.class);
                    intent.putExtra("path", data.getExtras().getString("path"));
                    intent.putExtra("is_add_question", true);
                    startActivityForResult(intent, SET_COVER_REQ_CODE);
                }
            }
        } else if (requestCode == SET_COVER_REQ_CODE) {
            if (resultCode == RESULT_OK) {
                videoPath = data.getStringExtra("filename");
                videoCoverPath = data.getStringExtra("cover_filename");
                videoLength = data.getStringExtra("length");
                List<String> paths = new ArrayList<>();
                paths.add(videoCoverPath);
                // Video mode shows a single cell holding the cover path.
                mAdapter.setType(2);
                mAdapter.refresh(paths);
            } else {
                ToastUtils.getInstance().showToast("获取视频信息错误，请重新尝试");
            }
        }
    }

    private void uploadFile(String path) {
        if (!new File(path).exists()) {
            ToastUtils.getInstance().showToast(this, "文件不存在或已被损坏");
            return;
        }
        Intent intent = new Intent(this, VideoSetCoverActivity.class);
        intent.putExtra("local_path", path);
        intent.putExtra("is_add_question", true);
        startActivityForResult(intent, SET_COVER_REQ_CODE);
    }


    private AndroidImagePicker.OnImagePickCompleteListener imagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(List<ImageItem> items, List<Photo> selectebdPics) {
            if (items == null || items.size() == 0) {
                return;
            }
            mAdapter.setType(1);
            // This pick is added after the earlier picks, matching the grid.
            if (imageItems == null) {
                imageItems = new ArrayList<>();
            }
            // New picks are appended, so the list keeps the grid's order.
            imageItems.addAll(items);
            List<String> paths = new ArrayList<>();
            for (ImageItem item : items) {
                paths.add(item.path);
            }
            mAdapter.refresh(false, paths);
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BSheetDialog.Builder builder = BSheetDialog.Builder(this);
        builder.addItem(1, "删除");
        builder.setOnItemClickListener(which -> {
            if (which == 1) {
                delete(position);
            }
        });
        // In photo mode a long press on the add cell (position at or past the data size) shows no
        // menu; in video mode any cell shows it.
        if (mAdapter.getType() == 1) {
            if (position < mAdapter.getDataSize()) {
                builder.build().show();
            }
        } else {
            builder.build().show();
        }

        return false;
    }


    /**
     * In video mode the three video fields are emptied so submit stops sending them, and the grid
     * returns to photo mode. In photo mode the matching picked image is removed so the upload list
     * stays in step with the grid.
     */
    private void delete(int position) {
        if (mAdapter.getType() == 2) {
            videoLength = "";
            videoCoverPath = "";
            videoPath = "";
            mAdapter.setType(1);
        } else {
            mAdapter.setType(1);
            imageItems.remove(position);
        }
        mAdapter.delete(position);
    }

    /**
     * Uploads every picked image, then calls submit with the joined server names. The callbacks
     * wrap their work in runOnUiThread so toasts, the loading dialog and submit run on the main
     * thread.
     */
    private void uploadPicture() {
        PopLoading.getInstance().setText("照片上传中").show(this);
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(imageItems), new IUploadCallback() {
            @Override
            public void onSuccess(int taskType, ArrayList<UploadFile> uploadFiles) {
                runOnUiThread(() -> {
                    // An empty or null result counts as a failure and the ticket is not sent.
                    if (uploadFiles == null || uploadFiles.isEmpty()) {
                        PopLoading.getInstance().hide(AddQuestionActivity.this);
                        ToastUtils.getInstance().showToast(AddQuestionActivity.this, "上传文件失败");
                        return;
                    }
                    // Each name gets a trailing comma; for two files a.jpg and b.jpg this gives
                    // "a.jpg,b.jpg,".
                    String names = "";
                    for (UploadFile uploadFile : uploadFiles) {
                        names += uploadFile.getFile_name() + ",";
                    }
                    submit(names);
                });

            }

            @Override
            public void onFailure(int taskType, int errorEvent, int statusCode) {
                runOnUiThread(() -> {
                    PopLoading.getInstance().hide(AddQuestionActivity.this);
                    ToastUtils.getInstance().showToast(AddQuestionActivity.this, "图片上传失败，请重新尝试");
                });

            }
        });
    }

}
