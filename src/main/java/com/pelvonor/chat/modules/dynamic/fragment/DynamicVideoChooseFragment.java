/*
 * Lists local videos in a four-column grid and loads them only the first time the page becomes
 * visible. Tapping a video shows a loading popup and starts a worker thread. The thread reads the
 * duration and file size with FFmpegMediaMetadataRetriever, rejects videos outside the limits,
 * grabs a frame, rotates it and writes it as a JPEG thumbnail. The thread reports back through
 * MyHandler, which on the main thread either hides the popup and shows the failure text in a
 * toast, or opens the preview screen with the VideoItem and the for_result flag. mHandler is set
 * in onCreateView, so a tap can only be handled after the view exists.
 */
package com.pelvonor.chat.modules.dynamic.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.bean.ImageSet;
import com.pizidea.imagepicker.bean.VideoItem;
import com.pizidea.imagepicker.data.OnImagesLoadedListener;
import com.pizidea.imagepicker.data.impl.LocalDataSource;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.modules.dynamic.DynamicAddVideoPreviewActivity;
import com.pelvonor.chat.modules.dynamic.adapter.LocalVideoAdapter;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class DynamicVideoChooseFragment extends BaseFragment implements OnImagesLoadedListener, LocalVideoAdapter.OnLocalVideoItemClickListener {

    /**
     * MyHandler tests only for MSG_GET_COVER_FAIL, whose obj is the message text. Any other what
     * value, including the 0 sent by saveThumbBitmap, is treated as success with a VideoItem in
     * obj.
     */
    private static final int MSG_GET_COVER_FAIL = 1;
    private static final int MSG_GET_COVER_SUCCEED = 2;

    /**
     * Read from the arguments in onCreate and forwarded unchanged to the preview activity.
     */
    private boolean mIsForResult;
    /**
     * Ensures the media query runs at most once per fragment instance.
     */
    private boolean mIsLoaded = false;

    private MyHandler mHandler;

    private View mContentView;
    private RecyclerView mRecyclerView;
    private LocalVideoAdapter mAdapter;

    public static DynamicVideoChooseFragment newInstance(boolean isForResult) {
        Bundle args = new Bundle();
        args.putBoolean("for_result", isForResult);
        DynamicVideoChooseFragment fragment = new DynamicVideoChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsForResult = getArguments().getBoolean("for_result", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new handler is made on every view creation. The worker reads the mHandler field when
        // it sends, so it posts to the latest handler.
        mHandler = new MyHandler(this);
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dynamic_video_choose_fragment, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is set before the query starts, so later visibility changes never start another
        // load.
        if (isVisibleToUser && !mIsLoaded) {
            mIsLoaded = true;
            LocalDataSource localDataSource   = new LocalDataSource(getActivity());
            // Results for this fragment come back through onVideoLoaded; onImagesLoaded is left
            // empty.
            localDataSource.restartProvideMediaItems(this,1);
        }
    }

    private void setupView() {
        mRecyclerView = mContentView.findViewById(R.id.rv_video);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new GridSpaceItemDecoration(4, OtherUtils.dpToPx(2)));

        mAdapter = new LocalVideoAdapter(getContext(), new ArrayList<ImageItem>());
        mAdapter.setOnLocalVideoItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onImagesLoaded(List<ImageSet> imageSets) {
    }

    @Override
    public void onVideoLoaded(List<ImageItem> imageList) {
        // A null or empty list keeps whatever the grid already shows.
        if (imageList == null || imageList.size() <= 0){
            return;
        }
        mAdapter.refresh(imageList);
    }

    @Override
    public void onLocalVideoItemClick(ImageItem item) {
        // The popup is hidden again in toPreview or showGetCoverFailed, which are both reached
        // through MyHandler.
        PopLoading.getInstance().show(getActivity());
        // The item must be a VideoItem or the cast throws. Each tap starts its own thread.
        new Thread(new GetVideoCoverRunnable((VideoItem) item)).start();
    }

    /**
     * Runs on the handler's thread after the thumbnail path and cover size have been written into
     * the VideoItem.
     */
    private void toPreview(VideoItem video) {
        PopLoading.getInstance().hide(getActivity());
        Intent intent = new Intent(getContext(), DynamicAddVideoPreviewActivity.class);
        intent.putExtra("for_result", mIsForResult);
        intent.putExtra("video", video);
        startActivity(intent);
    }

    private void showGetCoverFailed(String msg) {
        PopLoading.getInstance().hide(getActivity());
        ToastUtils.getInstance().showToast(getContext(), msg, 1).show();
    }

    private void saveThumbBitmap(Bitmap bitmap, VideoItem videoItem) {
        // The thumbnail is named by the current time in milliseconds inside the app's image cache
        // directory. The path is stored on the VideoItem, so the preview receives it with the
        // video.
        videoItem.thumb = AppHelper.getLBImgCachePathDir() + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(videoItem.thumb);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            fileOutputStream.flush();
        } catch (IOException e){
            e.printStackTrace();
        }
        try {
            fileOutputStream.close();
        } catch (IOException e){
            e.printStackTrace();
        }
        // A new Message has what 0, which is not MSG_GET_COVER_FAIL, so MyHandler takes the
        // preview branch. This runs on the worker thread, and sendMessage moves the work to the
        // handler's looper.
        Message message = new Message();
        message.obj = videoItem;
        mHandler.sendMessage(message);
    }

    /**
     * Static, holding the fragment only weakly, so queued messages do not keep a destroyed
     * fragment alive. If the fragment has been collected, the message is dropped.
     */
    static class MyHandler extends Handler {

        WeakReference<DynamicVideoChooseFragment> weak;

        public MyHandler(DynamicVideoChooseFragment fragment) {
            weak = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weak.get() == null) {
                return;
            }
            if (msg.what == MSG_GET_COVER_FAIL) {
                weak.get().showGetCoverFailed(msg.obj.toString());
            } else {
                weak.get().toPreview((VideoItem) msg.obj);
            }
        }
    }

    /**
     * An inner class so the worker can reach mHandler and saveThumbBitmap on the outer fragment.
     */
    class GetVideoCoverRunnable implements Runnable {

        private VideoItem videoItem;

        public GetVideoCoverRunnable(VideoItem videoItem) {
            this.videoItem = videoItem;
        }

        @Override
        public void run() {
            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(videoItem.path);
            // The duration is in milliseconds and the size in bytes, both parsed from the
            // retriever's metadata strings.
            int duration = Integer.valueOf(mmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
            long size = Long.valueOf(mmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_FILESIZE));
            // The message is created once with the failure code and sent by at most one of the
            // early returns below.
            Message message = mHandler.obtainMessage(MSG_GET_COVER_FAIL);

            // Accepted durations run from 5000 to 30000 ms inclusive. For example, 4999 ms is
            // rejected here and 30000 ms passes the next check.
            if (duration < 5000) {
                message.obj = "视频长度不能小于5秒";
                mHandler.sendMessage(message);
                mmr.release();
                return;
            }
            if (duration > 30000) {
                message.obj = "视频长度不能大于30秒";
                mHandler.sendMessage(message);
                mmr.release();
                return;
            }
            // 1024 * 1024 * 50 is 52,428,800 bytes, so anything larger is rejected.
            if (size > 1024 * 1024 * 50) {
                message.obj = "视频大小不能大于50M";
                mHandler.sendMessage(message);
                mmr.release();
                return;
            }
            // The rotation is read before release, while the retriever is still usable. A null
            // value is treated as 0 further down.
            String rotation = mmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Bitmap bitmap = mmr.getFrameAtTime();
            // No frame means no cover, so the user gets a failure message instead of a preview.
            if (bitmap == null) {
                message.obj = "视频封面获取失败";
                mHandler.sendMessage(message);
                mmr.release();
                return;
            }
            mmr.release();
            // The cover size is taken from the frame before photoRotation is applied, so it
            // describes the unrotated frame.
            videoItem.cover_h = bitmap.getHeight();
            videoItem.cover_w = bitmap.getWidth();

            //处理方向
            Bitmap rotatedBitmap = ImageUtils.photoRotation(bitmap, rotation == null ? 0 : Integer.valueOf(rotation));
            // Writing the file and sending the success message both happen on this worker thread.
            saveThumbBitmap(rotatedBitmap, videoItem);
            // Both bitmaps are recycled only after the thumbnail has been written to disk.
            rotatedBitmap.recycle();
            bitmap.recycle();
        }
    }

    class SaveBitmap implements Runnable {

        private String path;
        private Bitmap bitmap;

        public SaveBitmap(String path, Bitmap bitmap) {
            this.path = path;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            saveBitmapToFile(bitmap);
        }

        private void saveBitmapToFile(Bitmap bitmap) {

        }
    }
}
