/*
 * Shows a three-column grid of music entries fetched from the server, plays a preview of the
 * tapped entry, and returns a local file path for the chosen one to the caller. A tap looks for
 * the entry's audio in the app's audio cache, named by the md5 of its file field, and downloads it
 * first if it is absent. It then plays the file and hands the player's audio session to the bar
 * visualizer. mCurrentMusic and mMusicDownloadSucceed carry the selection from the tap to the use
 * button, which either returns the cached path at once or downloads the file and then returns it.
 */
package com.pelvonor.chat.modules.videoauth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.base.RootActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.videoauth.adapter.MusicListAdapter;
import com.pelvonor.chat.modules.videoauth.model.MusicEntity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.AudioPlayer;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MusicListActivity extends BaseActivity implements MusicListAdapter.OnMusicItemClickListener, View.OnClickListener {
    private TitleBarLayout mTitleBar;
    private LoadMoreRecyclerView mRecyclerView;
    private MusicListAdapter mAdapter;
    private GridLayoutManager mLayoutManager;

    private View mViewBottom;
    private TextView mTvTime;
    private SimpleDraweeView mSdvMusicCover;
    private TextView mTvDesc;

    private GiftEffectMusicManager mMusicManager;

    /**
     * Last tapped entry, set before any download starts so that late download callbacks can tell
     * whether they still belong to the current selection.
     */
    private MusicEntity mCurrentMusic;
    private MyBarVisualizer mBarVisualizer;
    private AudioPlayer mAudioPlayer;
    /**
     * True only once the current selection's file is known to be in the cache, which lets the use
     * button skip the download.
     */
    private boolean mMusicDownloadSucceed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        setStatusBarIconAndTextStyle(RootActivity.StatusBarIconAndTextStyle.LIGHT);
        setContentView(R.layout.music_list_activity);
        hideStatusBar();

        initView();

        // The shared gift-effect music manager is held here only so that onPause can stop it.
        mMusicManager = GiftEffectMusicManager.getInstance();
        request();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle("选择音乐");
        mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);
        mTitleBar.setBarTitleColor(ContextCompat.getColor(this, R.color.white));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(this);
            mTitleBar.setLayoutParams(layoutParams);
        }

        mRecyclerView = findViewById(R.id.rv_music);
        // Three spans, matching the column count given to the spacing decoration below, with 11 dp
        // between cells.
        mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        GridSpaceItemDecoration itemDecoration = new GridSpaceItemDecoration(3, OtherUtils.dpToPx(11));
        mRecyclerView.addItemDecoration(itemDecoration);
        mAdapter = new MusicListAdapter(this, new ArrayList<>());
        mAdapter.setOnMusicItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // The whole list comes from a single request, so load-more is switched off from the start.
        mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);

        ///下方按钮和缓存音乐播放的view
        initBottomView();
    }

    private void initBottomView() {
        mViewBottom = findViewById(R.id.cl_bottom);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvTime = findViewById(R.id.tv_time);
        mSdvMusicCover = findViewById(R.id.sdv_music_cover);
        findViewById(R.id.tv_use).setOnClickListener(this);
        mBarVisualizer = findViewById(R.id.barvisualizer);
        mAudioPlayer = new AudioPlayer();
    }

    @Override
    public void onMusicItemClick(int position, MusicEntity musicEntity) {
        // Reset before the cache check so that a tap on a new item never inherits the previous
        // item's success.
        mMusicDownloadSucceed = false;
        mCurrentMusic = musicEntity;
        mViewBottom.setVisibility(View.VISIBLE);
        mSdvMusicCover.setImageURI(OtherUtils.getFileUrl(musicEntity.getCover()));
        mTvDesc.setText(musicEntity.getName());
        // Cleared here and filled by onPrepared with the total play time once the player is ready.
        mTvTime.setText("");

        // The cache name is the md5 of the entry's file field, the same name the downloads below
        // write. A file downloaded once is therefore found here on later taps.
        String cacheFile = AppHelper.getLBAudioCachePathDir() + File.separator + OtherUtils.md5_code(musicEntity.getFile());
        File file = new File(cacheFile);
        if (file.exists()) {
            mMusicDownloadSucceed = true;
            startPlayingAudio(cacheFile);
        } else {
            PopLoading.getInstance().setText("下载中..").show(this);
            OkHttpUtils.get().url(OtherUtils.getFileUrl(musicEntity.getFile())).build().execute(new FileCallBack(AppHelper.getLBAudioCachePathDir(), OtherUtils.md5_code(musicEntity.getFile())) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    mMusicDownloadSucceed = false;
                    ToastUtils.getInstance().showToast("音乐下载失败，请重新尝试");
                    PopLoading.getInstance().hide(MusicListActivity.this);
                }

                @Override
                public void onResponse(File response, int id) {
                    // Skips playback if the user tapped another item while this download ran; the
                    // file still stays in the cache.
                    if (mCurrentMusic == musicEntity) {
                        mMusicDownloadSucceed = true;
                        startPlayingAudio(response.getAbsolutePath());
                    }
                    PopLoading.getInstance().hide(MusicListActivity.this);
                }
            });
        }
    }

    /**
     * Runs when the use button is pressed before the selection's file is known to be cached. On
     * success it returns straight to the caller instead of playing a preview.
     */
    private void downLoadMusic() {
        PopLoading.getInstance().setText("下载中..").show(this);
        OkHttpUtils.get().url(OtherUtils.getFileUrl(mCurrentMusic.getFile())).build().execute(new FileCallBack(AppHelper.getLBAudioCachePathDir(), OtherUtils.md5_code(mCurrentMusic.getFile())) {
            @Override
            public void onError(Call call, Exception e, int id) {
                PopLoading.getInstance().hide(MusicListActivity.this);
                ToastUtils.getInstance().showToast("音乐下载失败，请重新尝试");
            }

            @Override
            public void onResponse(File response, int id) {
                PopLoading.getInstance().hide(MusicListActivity.this);
                doUse(response.getAbsolutePath());
            }
        });
    }

    /**
     * Hands the path back under the music_path extra with RESULT_OK and closes the screen.
     */
    private void doUse(String path) {
        Intent intent = new Intent();
        intent.putExtra("music_path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void startPlayingAudio(String path) {
        mAudioPlayer.play(this, path, new AudioPlayer.AudioPlayerEvent() {
            @Override
            public void onPrepared(String totalTime) {
                if (mTvTime != null)
                    mTvTime.setText(totalTime);
            }

            @Override
            public void onCompleted() {
                if (mBarVisualizer != null)
                    mBarVisualizer.hide();
            }
        });
        // A session id of -1 means no usable session, and the visualizer is then left unbound.
        int audioSessionId = mAudioPlayer.getAudioSessionId();
        if (audioSessionId != -1) {
            mBarVisualizer.setAudioSessionId(audioSessionId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_use:
                if (mMusicDownloadSucceed) {
                    // Rebuilds the same cache path that the tap handler checked and the download
                    // wrote.
                    String path = AppHelper.getLBAudioCachePathDir() + File.separator + OtherUtils.md5_code(mCurrentMusic.getFile());
                    doUse(path);
                } else {
                    downLoadMusic();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both players are stopped so that no audio keeps playing after the screen leaves the
        // foreground.
        if (mMusicManager != null)
            mMusicManager.stop();
        if (mAudioPlayer != null)
            mAudioPlayer.stop();
    }

    private void request() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiUtils.getMusicListUrl(), null, response -> {
            try {
                if (!MySingleton.showErrorCode(MusicListActivity.this, response)) {
                    // Entries come from the response's list field. When showErrorCode returns
                    // true, the server reported an error and the adapter is left untouched.
                    List<MusicEntity> list = JSON.parseArray(response.optString("list"), MusicEntity.class);
                    mAdapter.refresh(true, list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            error.printStackTrace();
        });
        // Volley retry policy: a 5000 ms initial timeout, up to 3 retries, and a backoff
        // multiplier of 1, so the timeout never grows between tries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
