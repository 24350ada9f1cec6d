/*
 * Lists the current user's verification videos and lets them record one when none exist. onCreate
 * wires the title bar, the empty-state container and a RecyclerView adapter, then requestData
 * fetches the user's info and shows either the list or the empty state. Tapping the empty state
 * asks the server whether an upload is allowed, ends any speed dating session if needed, and after
 * room and dating checks creates a temporary mp4 file and starts the recorder on it. Tapping a
 * list item plays that video.
 */
package com.pelvonor.chat.modules.videoauth;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.adapter.VideoListAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AuthVideoListActivity extends BaseActivity implements View.OnClickListener, VideoListAdapter.OnVideoListItemClickListener {
    /**
     * Request code passed along when the recording screen is launched.
     */
    private static final int VIDEO_RECORDER = 110;

    private VideoListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TitleBarLayout mTitleBar;
    /**
     * True until the first response or error arrives; onResume skips reloading while it is set, so
     * creation sends only one request.
     */
    private boolean mIsFirst = true;
    private View mViewNoAuthVideoContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authvideo_list_activity);
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("真实视频认证");
        mTitleBar.setOnBarClickListener(this);

        mViewNoAuthVideoContainer = findViewById(R.id.no_auth_video_container);
        mViewNoAuthVideoContainer.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AuthVideoListActivity.this));

        mAdapter = new VideoListAdapter(AuthVideoListActivity.this);
        mAdapter.setOnVideoListItemClickListener(this);
        mAdapter.showLayer(false);
        mRecyclerView.setAdapter(mAdapter);

        requestData();
    }

    private void requestData() {
        // The uid query parameter is appended to the action name before the API helper builds the
        // full URL.
        String url = ApiUtils.getApiUserInfo("auth_video_list&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            // Cleared on both success and error, so every later resume reloads even after a failed
            // first attempt.
            mIsFirst = false;
            if (!MySingleton.showErrorCode(AuthVideoListActivity.this, jsonObject)) {
                // Stores the parsed user in the inherited user field.
                user = JSON.parseObject(jsonObject.toString(), User.class);
                List<Video> list = user.getAuth_video_list();
                // A null or empty list shows the empty-state container, the only tap target that
                // starts recording; the adapter is refreshed with the list either way, null
                // included.
                if (list == null || list.size() == 0) {
                    mViewNoAuthVideoContainer.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mViewNoAuthVideoContainer.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

                mAdapter.refresh(list);
            }
        }, volleyError -> {
            mIsFirst = false;
        });

        // A 5000 ms timeout with up to 3 retries; with a multiplier of 1.0 Volley adds the current
        // timeout on each retry, so attempts wait 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // The title bar also reports clicks here, but only the empty-state container is handled.
        switch (v.getId()) {
            case R.id.no_auth_video_container:
                checkIfCanUploadAuthVideo();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsFirst) {
            requestData();
        }
    }

    private void checkIfCanUploadAuthVideo() {
        // The loading popup is hidden in both callbacks, so it closes whether the request succeeds
        // or fails.
        PopLoading.getInstance().setText("请求中...").show(AuthVideoListActivity.this);
        String url = ApiUtils.getCanUpAuthVideo();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            PopLoading.getInstance().hide(AuthVideoListActivity.this);
            try {
                // A true result means the server returned an error code, which is shown and stops
                // the flow; any exception while handling the response is only printed.
                if (MySingleton.showErrorCode(AuthVideoListActivity.this, jsonObject)) {
                    return;
                } else {
                    addVideoAuth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            MySingleton.showVolleyError(AuthVideoListActivity.this, volleyError);
            PopLoading.getInstance().hide(AuthVideoListActivity.this);
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 进入真实认证录制
     */
    private void addVideoAuth() {
        // State 0 records at once; any other state first ends the speed dating session and records
        // from its callback.
        if (MyApplication.SpeedDatingState == 0) {
            recordVideo();
        } else {
            SpeedDatingConstants.endDating(AuthVideoListActivity.this, () -> {
                recordVideo();
            });

        }
    }

    private void recordVideo() {
        // Recording is refused while in a room or while the speed dating state is 3; a toast tells
        // the user what to end first.
        if (null != RoomController.getInstance() && RoomController.getInstance().isInRoom()) {
            ToastUtils.getInstance().showToast("请先退出房间");
            return;
        } else if (MyApplication.SpeedDatingState == 3) {
            ToastUtils.getInstance().showToast("请先结束速配");
            return;
        }

        try {
            // createTempFile makes a new, uniquely named, empty .mp4 file in the video cache
            // directory; if that fails, for example because the directory is missing or full, the
            // user gets a toast and recording does not start.
            File temp = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            RecordVideoActivity.start(this, temp.getAbsolutePath(), VIDEO_RECORDER, "auth_video");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast("无法创建录制文件，请检查存储空间");
        }
    }

    @Override
    public void onVideoItemClick(final Video v) {
        // 全局视频播放
        AuthVideoPlayActivity.play(this, String.valueOf(PreferenceManager.getInstance().getUserId()), v.filename);
    }
}
