package com.pelvonor.chat.modules.me;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.bumptech.glide.Glide;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.model.event.UpdateVideoCoverEvent;
import com.pelvonor.chat.modules.me.adapter.VideoSetCoverAdapter;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a cover frame for a recorded video ("local_path" or "path"), uploads cover and video,
 * then hands them on by the caller's flag: "is_report" posts an UpdateVideoCoverEvent,
 * "is_add_question" returns filename, cover_filename and length, EXTRA_DATA_FROM "dynamic" posts
 * a video dynamic, and otherwise the video goes to my video list ("is_video_show" for the public
 * video show).
 */
public class VideoSetCoverActivity extends BaseActivity {
    private static final int FRAME_COUNT = 8;

    private String mVideoPath;
    private long mDurationMs;
    private final List<Image> mFrames = new ArrayList<>();
    private int mSelected;
    private ImageView mIvCover;
    private VideoSetCoverAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_set_cover_activity);
        mVideoPath = getIntent().getStringExtra("local_path");
        if (TextUtils.isEmpty(mVideoPath)) mVideoPath = getIntent().getStringExtra("path");
        TitleBarLayout titleBar = findViewById(R.id.titlebarlayout);
        titleBar.setOnBarClickListener(this);
        titleBar.setBarTitle(getString(R.string.video_set_cover_title));
        titleBar.showRightButton(true, getString(R.string.video_set_cover_done));
        mIvCover = findViewById(R.id.iv_video_cover_big);
        RecyclerView recyclerView = findViewById(R.id.rv_video_cover_frames);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new VideoSetCoverAdapter(this, (parent, view, position, id) -> select(position), mFrames);
        recyclerView.setAdapter(mAdapter);
        extractFrames();
    }

    private void extractFrames() {
        if (TextUtils.isEmpty(mVideoPath) || !new File(mVideoPath).exists()) {
            ToastUtils.getInstance().showToast(this, "文件不存在或已被损坏");
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mDurationMs = d == null ? 0 : Long.parseLong(d);
            for (int i = 0; i < FRAME_COUNT; i++) {
                Bitmap frame = retriever.getFrameAtTime(mDurationMs * 1000 * i / FRAME_COUNT, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) continue;
                File file = new File(AppHelper.getLBImgCachePathDir(), "cover_" + System.currentTimeMillis() + "_" + i + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
                }
                mFrames.add(new Image(file.getAbsolutePath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (!mFrames.isEmpty()) select(0);
    }

    private void select(int position) {
        for (int i = 0; i < mFrames.size(); i++) mFrames.get(i).setSelected(i == position);
        mSelected = position;
        mAdapter.notifyDataSetChanged();
        Glide.with(this).load(new File(mFrames.get(position).getFilename())).into(mIvCover);
    }

    @Override
    public void onBarRightButtomClick() {
        if (mFrames.isEmpty()) {
            ToastUtils.getInstance().showToast(this, "无法读取视频画面");
            return;
        }
        PopLoading.getInstance().setText("正在上传").show(this);
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(mFrames.get(mSelected).getFilename()), new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> files) {
                if (files == null || files.isEmpty() || TextUtils.isEmpty(files.get(0).getFile_name())) {
                    onFailure(taskId, 0, 0);
                    return;
                }
                uploadVideo(files.get(0).getFile_name());
            }

            @Override
            public void onFailure(int taskId, int errorCode, int status) {
                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "上传文件失败");
            }
        });
    }

    private void uploadVideo(final String cover) {
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(mVideoPath, false), new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> files) {
                if (files == null || files.isEmpty() || TextUtils.isEmpty(files.get(0).getFile_name())) {
                    onFailure(taskId, 0, 0);
                    return;
                }
                done(cover, files.get(0).getFile_name());
            }

            @Override
            public void onFailure(int taskId, int errorCode, int status) {
                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "上传文件失败");
            }
        });
    }

    private void done(String cover, String video) {
        String length = String.valueOf(mDurationMs);
        if (getIntent().getBooleanExtra("is_report", false)) {
            PopLoading.getInstance().hide(this);
            EventBus.getDefault().post(new UpdateVideoCoverEvent(cover, video, length));
            finish();
        } else if (getIntent().getBooleanExtra("is_add_question", false)) {
            PopLoading.getInstance().hide(this);
            setResult(RESULT_OK, getIntent().putExtra("filename", video).putExtra("cover_filename", cover).putExtra("length", length));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("video_cover", cover);
            String url;
            if ("dynamic".equals(getIntent().getStringExtra("EXTRA_DATA_FROM"))) {
                params.put("video_url", video);
                params.put("video_length", length);
                url = ApiUtils.getApiDynamicCreate("");
            } else {
                params.put("filename", video);
                params.put("length", length);
                params.put("is_public", getIntent().getBooleanExtra("is_video_show", false) ? "1" : "0");
                url = ApiUtils.getApiVideoCreate();
            }
            NormalPostRequest request = new NormalPostRequest(url, response -> {
                PopLoading.getInstance().hide(this);
                if (!MySingleton.showErrorCode(this, response)) {
                    ToastUtils.getInstance().showToast(this, "上传成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }, error -> {
                PopLoading.getInstance().hide(this);
                MySingleton.showVolleyError(this, error);
            }, params);
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }
}
