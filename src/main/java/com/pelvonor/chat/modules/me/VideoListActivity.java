/*
 * Shows a user's videos in a three-column grid, either the private list or the public "video show"
 * list, loaded page by page from the user-info endpoint. onCreate resolves the target uid and
 * ownership, and initView wires the grid, pull-to-refresh and load-more. Every load goes through
 * getDataFromServer, which fills the shared datas list read by the adapter, the click handlers and
 * onActivityResult. pageIndex is shared state: it is reset to 1 on refresh, incremented on
 * load-more and rolled back when a request fails. The owner can record and upload a new video or
 * delete one with a long press, and tapping a cell opens a player with a shared-element
 * transition. When the "type" extra is present, tapping an approved video returns its id as the
 * activity result instead of playing it.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity {
    /**
     * Request code for the capture screen. Its result either goes to a server duplicate check
     * (local_path) or straight to the cover screen (path).
     */
    public final static int VIDEO_RECORDER = 110;
    /**
     * Request code for the cover screen. The cover screen is started with the literal 111, which
     * equals this value, so its result reaches the branch that reloads page 1.
     */
    public final static int SET_COVER_REQ_CODE = 111;
    /**
     * Request code for the player screens; their result carries the updated video and its list
     * position.
     */
    private final static int TO_VIDEO_PLAYER_ACTIVITY_REQUEST_CODE = 512;

    /**
     * Target user id as a string; comparing it with the logged-in id decides ownership.
     */
    private String uid;
    private User user;
    /**
     * One-based page number sent to the server. Only a successful page 1 clears datas; later pages
     * append.
     */
    private int pageIndex;

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private Typeface typeface;
    private PrivateVideoAdapter adapter;
    /**
     * One square layout shared by every cell, a third of the screen width on each side.
     */
    private RecyclerView.LayoutParams itemParams;
    private View addButton;
    /**
     * Image-processing query strings appended to cover file names. The blurred one is used for
     * other users' lists and the plain one for the owner.
     */
    private String blurSuffix;
    private String noBlurSuffix;

    /**
     * Controls the add button, the long-press delete, cover blurring and the showLikeLayout flag
     * sent to the player.
     */
    private boolean isMyVideoList;//是否是我的视频列表
    /**
     * Backing list for the adapter. Positions in it are the same positions stored in cell tags and
     * sent to the player.
     */
    private List<Video> datas = new ArrayList<>();

    /**
     * Selects public_video_list over video_list in the request and the response, changes the
     * title, hides the counters and caps uploads at 6.
     */
    private boolean mIsVideoShow;
    /**
     * When non-null, the add button is hidden too.
     */
    private String type;//非空时为选择已审核通过的视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_video_list);

        // Loaded before initView creates the adapter, because each view holder applies this
        // typeface in its constructor.
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");
        initView();

        Intent intent = getIntent();
        mIsVideoShow = intent.getBooleanExtra("is_video_show", false);


        // The uid extra may arrive as a long, an int or a string. A getter for the wrong type
        // yields the default 0. An int 42 gives 0 from getLongExtra, then 42 from getIntExtra, so
        // uid becomes "42"; a string extra falls through to getStringExtra.
        long temp_uid = 0;
        try {
            temp_uid = intent.getLongExtra("uid", 0);
        } catch (Exception e) {
        }
        if (temp_uid == 0) {
            try {
                temp_uid = intent.getIntExtra("uid", 0);
            } catch (Exception e) {
            }
        }
        if (temp_uid != 0) {
            uid = temp_uid + "";
        } else {
            uid = intent.getStringExtra("uid");
        }

        // Without a uid nothing can be requested, so the screen closes at once.
        if (uid == null || "".equals(uid)) {
            supportFinishAfterTransition();
        } else {
            isMyVideoList = uid.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
            type = getIntent().getStringExtra("type");
            // The add button appears only for the owner in normal browsing mode, never in
            // selection mode.
            addButton.setVisibility(isMyVideoList && type == null ? View.VISIBLE : View.GONE);
            TextView titleTextView = findViewById(com.lihang.R.id.title);
            titleTextView.setText(type == null ? R.string.private_video : R.string.select_private_video);
            // Final title: the select title in selection mode, otherwise the video show or private
            // title.
            if (type == null) {
                titleTextView.setText(mIsVideoShow ? R.string.video_show : R.string.private_video);
            } else {
                titleTextView.setText(R.string.select_private_video);
            }
            // The first load shows the refresh spinner and clears the load-more footer state
            // before requesting page 1.
            pageIndex = 1;
            refreshLayout.setRefreshing(true);
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies back only the like and seen fields the player may change. The bounds check guards
        // against a list that was refreshed or shortened while the player was open.
        if (requestCode == TO_VIDEO_PLAYER_ACTIVITY_REQUEST_CODE) {
            if(data!=null) {
                Video video = (Video) data.getSerializableExtra("video");
                if(video!=null) {
                    int position = data.getIntExtra("position",-1);
                    if(position>=0&&position<datas.size()){
                        Video video_item = datas.get(position);
                        video_item.like = video.like;
                        video_item.like_count = video.like_count;
                        video_item.dislike_count = video.dislike_count;
                        video_item.is_seen = video.is_seen;
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        } else if (requestCode == VIDEO_RECORDER) {
            // A local_path result is a file already on the device, so the server is first asked
            // whether it was uploaded before; otherwise the recorded path goes straight to the
            // cover screen.
            if(data != null && data.getExtras() != null){
                if(data.getExtras().getString("local_path") != null){
                    String local_path = data.getExtras().getString("local_path");
                    uploadFile(local_path);
                }else{
                    String path = data.getExtras().getString("path");
                    Intent intent = new Intent(this, VideoSetCoverActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("is_video_show", mIsVideoShow);

                    startActivityForResult(intent, 111);
                }
            }
        } else if (requestCode == SET_COVER_REQ_CODE) {
            // After a cover is set, the list is reloaded from page 1 so the new video appears.
            pageIndex = 1;
            refreshLayout.setRefreshing(true);
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        }
    }

    /**
     * Opens the cover screen only if the file exists locally and the server reports exist == 0. A
     * duplicate shows a toast, and a response without an "exist" key does nothing.
     */
    private void uploadFile(final String path) {
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.getInstance().showToast(this,"文件不存在或已被损坏");
            return;
        }
        // The name the server checks is built by UploadFileTask2.getFileName from the "user"
        // folder and the local path.
        String info = "&path=" + UploadFileTask2.getFileName("user", path);
        String apiUrl = ApiUtils.getApiFileCheck(info);
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, null,
                response -> {
                    if (MySingleton.showErrorCode(VideoListActivity.this, response))
                        return;
                    if (response.has("exist")) {
                        int exist = response.optInt("exist");
                        if (exist == 0) {
                            Intent intent = new Intent(VideoListActivity.this, VideoSetCoverActivity.class);
                            intent.putExtra("local_path", path);
                            intent.putExtra("is_video_show", mIsVideoShow);
                            startActivityForResult(intent, 111);
                        } else {
                            ToastUtils.getInstance().showToast(VideoListActivity.this,"已经上传过了，请勿重复上传");
                        }
                    }
                },
                error -> MySingleton.showVolleyError(VideoListActivity.this, error));
        // Volley starts with a 5000 ms timeout, allows 3 retries and adds timeout times the
        // multiplier after each one. With 1f the attempts wait 5000, 10000, 20000 and 40000 ms.
        // The other requests in this class use the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    /**
     * Builds the fields to fetch plus the page and uid. For example, page 2 of video show for uid
     * 42 gives "gender|coins|public_video_list&page=2&uid=42".
     */
    private void getDataFromServer() {
        String info = "gender|coins|" + (mIsVideoShow ? "public_video_list" : "video_list");
        info += "&page=" + pageIndex;

        if (uid != null && !uid.isEmpty()) {
            info += "&uid=" + uid;
        }


        String url = ApiUtils.getApiUserInfo(info);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    // On a server error the page counter is stepped back, so the next load-more
                    // asks for the same page again. Page 1 never drops below 1.
                    if (MySingleton.showErrorCode(VideoListActivity.this, response)) {
                        if (pageIndex > 1)
                            pageIndex--;
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                        return;
                    }

                    // The whole response is parsed as a User; its list field is read below, and
                    // buyVideo later updates its coins.
                    user = JSON.parseObject(response.toString(), User.class);
                    // Clearing only after a successful page 1 keeps the old items visible when a
                    // refresh fails.
                    if (pageIndex == 1) {
                        datas.clear();
                    }
                    LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    List<Video> video_list = mIsVideoShow ? user.getPublic_video_list() : user.getVideo_list();
                    if (video_list != null) {
                        datas.addAll(video_list);
                        // Fewer than 20 items is taken as the last page. A full page of 20 keeps
                        // load-more enabled; if the next page comes back empty, the size check
                        // then marks no more data.
                        if (video_list.size() < 20) {
                            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        }
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                    recyclerView.setStatus(status);
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                    // A full refresh is needed because page 1 replaces the whole list.
                    adapter.notifyDataSetChanged();
                },
                error -> {
                    // A network failure rolls the page back just like a server error code.
                    if (pageIndex > 1)
                        pageIndex--;
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                });
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void viewVideo(final int position) {
        toVideoViewerActivity(position);
    }

    /**
     * Pays for the video, stores the remaining coins from coin_log in user, marks the video paid,
     * redraws its cell and then opens the viewer. toVideoViewerActivity shows the loading popup
     * again and hides it when the cover is ready.
     */
    private void buyVideo(final int position) {
        final Video video = datas.get(position);
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String info = "&id=" + video.getId();
        String url = ApiUtils.getApiVideoPay(info);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    if (MySingleton.showErrorCode(VideoListActivity.this, response)) {
                        PopLoading.getInstance().hide(VideoListActivity.this);
                        return;
                    }
                    Coin_log coin_log = JSON.parseObject(response.opt("coin_log").toString(), Coin_log.class);
                    if (coin_log == null)
                        return;
                    user.setCoins(coin_log.getHas_coins());
                    video.setPay(1);
                    adapter.notifyItemChanged(position);
                    toVideoViewerActivity(position);
                },
                error -> {
                    MySingleton.showVolleyError(VideoListActivity.this, error);
                    PopLoading.getInstance().hide(VideoListActivity.this);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Preloads the unsuffixed cover through ImageLoader, so the cover image is available for the
     * shared-element transition. It opens the player only after the load completes and shows a
     * toast if the load fails.
     */
    private void toVideoViewerActivity(final int position) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        Video video = datas.get(position);
        ImageLoader.getInstance().loadImage(OtherUtils.getFileUrl(video.getCover_filename()), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                PopLoading.getInstance().hide(VideoListActivity.this);
                ToastUtils.getInstance().showToast(VideoListActivity.this,"图片加载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                PopLoading.getInstance().hide(VideoListActivity.this);
                // The transition starts from the tapped cell's thumbnail under the shared name
                // "cover".
                PrivateVideoViewHolder holder = (PrivateVideoViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                Bundle bundle = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(VideoListActivity.this, holder.thumbView, "cover").toBundle();
                Intent intent;
                boolean canSeeCaoGao = TextUtils.equals(uid, "" + PreferenceManager.getInstance().getUserId());
                // PrivateVideoPlayerActivity is used only for another user's private list. The
                // owner's lists and any video show list open VideoPlayerActivity.
                if (!mIsVideoShow && !canSeeCaoGao) {//非视频秀&&非我自己
                    intent = new Intent(VideoListActivity.this, PrivateVideoPlayerActivity.class);
                }else{
                    intent = new Intent(VideoListActivity.this, VideoPlayerActivity.class);
                }

                intent.putExtra("video", video);
                intent.putExtra("position",position);
                // The like layout is requested only when viewing someone else's videos.
                intent.putExtra("showLikeLayout",!isMyVideoList);
                // The player's result comes back through the TO_VIDEO_PLAYER_ACTIVITY_REQUEST_CODE
                // branch of onActivityResult, with this same position.
                startActivityForResult(intent, TO_VIDEO_PLAYER_ACTIVITY_REQUEST_CODE, bundle);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * These status-bar hooks are left empty; instead initView sizes the topLine view to the status
     * bar height.
     */
    @Override
    protected void initStatusBar() {

    }

    @Override
    public void hideStatusBar() {

    }

    @Override
    public void showStatusBar() {

    }

    @Override
    public void setStatusBarColor(int color) {

    }

    @Override
    public void setStatusBarStyle(int type, boolean show_icon, boolean full_screen) {

    }

    private void initView() {
        // Because the root view does not fit system windows, the topLine spacer is set to the
        // status bar height so the header starts below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topLineView = findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams topLineLayoutParams = (ConstraintLayout.LayoutParams) topLineView.getLayoutParams();
            topLineLayoutParams.height = OtherUtils.getStatusBarHeight(this);
            topLineView.setLayoutParams(topLineLayoutParams);
        }

        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());

        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(v -> {
            // With SpeedDatingState at 0 recording starts directly. Otherwise
            // SpeedDatingConstants.endDating runs first and gets uploadVideo as its callback.
            if (MyApplication.SpeedDatingState == 0) {
                if (mIsVideoShow) {
                    // Video show is limited to 6 videos, counted from the items currently loaded
                    // in datas.
                    if (datas.size() == 6) {
                        ToastUtils.getInstance().showToast("最多可以上传6个视频");
                        return;
                    }
                    uploadVideo();
                } else {
                    uploadVideo();
                }
            } else {
                SpeedDatingConstants.endDating(VideoListActivity.this, () -> uploadVideo());
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        refreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh restarts from page 1 and clears the footer state; the layout shows
            // its own spinner.
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });

        recyclerView = findViewById(R.id.recyclerView);
        // Three columns match the one-third item width and the padding chosen by position % 3 in
        // onBindViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        // The adapter uses only view type 0, so up to 32 cells of that type can be kept for reuse.
        recycledViewPool.setMaxRecycledViews(0, 32);
        recyclerView.setRecycledViewPool(recycledViewPool);
        // A 1080-pixel-wide screen gives 360-pixel cells, and that width also goes into both image
        // suffixes.
        int itemSize = getResources().getDisplayMetrics().widthPixels / 3;
        itemParams = new RecyclerView.LayoutParams(itemSize, itemSize);
        blurSuffix = "?x-oss-process=image/resize,w_" + itemParams.width + "/blur,r_50,s_24/format,jpg/interlace,1";
        noBlurSuffix = "?x-oss-process=image/resize,w_" + itemParams.width;
        adapter = new PrivateVideoAdapter();
        recyclerView.setAdapter(adapter);
        // Load-more increments the page before requesting it; the response and error handlers
        // decrement it again on failure.
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getDataFromServer();
        });
    }

    /**
     * Creates an empty temporary .mp4 in the video cache folder and passes its path to the capture
     * screen. If the file cannot be created, the exception is only printed and no screen opens.
     */
    private void uploadVideo() {
        try {
            File file = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            CaptureVideoActivity.start(VideoListActivity.this, file.getAbsolutePath(), VIDEO_RECORDER, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The position comes from the thumbnail tag set in onBindViewHolder. In selection mode only a
     * video with public_at > 0 is accepted, and it is returned as a one-element id array with
     * RESULT_OK.
     */
    private View.OnClickListener onItemClickListener = v -> {
        int position = (int) v.getTag();
        if (type != null) {
            Video select_video = datas.get(position);
            if (select_video.getPublic_at() > 0) {
                int[] ids = {select_video.getId()};
                Intent intent = new Intent();
                intent.putExtra("ids", ids);
                setResult(RESULT_OK, intent);
                supportFinishAfterTransition();
            } else {
                ToastUtils.getInstance().showToast(this,"请选择已审核通过的私密视频");
            }
        } else {
            viewVideo(position);
        }
    };

    /**
     * Only the owner gets the delete sheet. Returning true consumes the long press either way, so
     * no click follows it.
     */
    private View.OnLongClickListener onItemLongClickListener = v -> {
        if (isMyVideoList) {
            int position = (int) v.getTag();

            BSheetDialog.Builder(VideoListActivity.this)
                    .addItem(1, R.string.delete)
                    .setOnItemClickListener(item -> deleteVideo(position))
                    .build()
                    .show();
        }
        return true;
    };

    /**
     * Deletes on the server first and removes the item locally only on success, using the position
     * captured when the sheet was opened.
     */
    private void deleteVideo(int position) {
        final Video cur = datas.get(position);
        PopLoading.getInstance().setText("正在删除").show(this);
        String info = "&id=" + cur.id;
        String apiUrl = ApiUtils.getApiVideoDelete(info);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null,
                response -> {
                    PopLoading.getInstance().hide(VideoListActivity.this);
                    if (MySingleton.showErrorCode(VideoListActivity.this, response)) {
                        return;
                    }
                    datas.remove(position);
                    adapter.notifyItemRemoved(position);
                    // Cells after the removed one shift down, so they are rebound to refresh their
                    // position tags and column padding. Removing position 1 of 5 leaves 4 items
                    // and rebinds from 1 onward.
                    if (position < datas.size()) {
                        adapter.notifyItemRangeChanged(position, datas.size());
                    }else{
                        adapter.notifyItemChanged(position);
                    }
                    ToastUtils.getInstance().showToast(VideoListActivity.this,"删除成功");
                },
                error -> {
                    MySingleton.showVolleyError(VideoListActivity.this, error);
                    PopLoading.getInstance().hide(VideoListActivity.this);
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Binds each Video to a square cell showing the cover, duration, burn badge and like counters
     * or review flag.
     */
    private class PrivateVideoAdapter extends RecyclerView.Adapter<PrivateVideoViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(VideoListActivity.this);
        private Drawable likeDrawableNormal;
        private Drawable likeDrawablePressed;
        private Drawable dislikeDrawableNormal;
        private Drawable dislikeDrawablePressed;

        /**
         * One density-independent pixel rounded to pixels: density 3 gives 3, density 1.5 gives 2.
         */
        private int itemPadding;

        PrivateVideoAdapter() {
            itemPadding = (int) (1.0f * getResources().getDisplayMetrics().density + 0.5f);

            // Bounds are set by hand because setCompoundDrawables draws with the drawable's own
            // bounds; without them the icons would have zero size.
            likeDrawableNormal = ContextCompat.getDrawable(VideoListActivity.this, R.drawable.good_mini_normal);
            likeDrawableNormal.setBounds(0, 0, likeDrawableNormal.getMinimumWidth(), likeDrawableNormal.getMinimumHeight());
            likeDrawablePressed = ContextCompat.getDrawable(VideoListActivity.this, R.drawable.good_mini_press);
            likeDrawablePressed.setBounds(0, 0, likeDrawablePressed.getMinimumWidth(), likeDrawablePressed.getMinimumHeight());

            dislikeDrawableNormal = ContextCompat.getDrawable(VideoListActivity.this, R.drawable.dislike_normal);
            dislikeDrawableNormal.setBounds(0, 0, dislikeDrawableNormal.getMinimumWidth(), dislikeDrawableNormal.getMinimumHeight());
            dislikeDrawablePressed = ContextCompat.getDrawable(VideoListActivity.this, R.drawable.dislike_press);
            dislikeDrawablePressed.setBounds(0, 0, dislikeDrawablePressed.getMinimumWidth(), dislikeDrawablePressed.getMinimumHeight());
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public PrivateVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PrivateVideoViewHolder(inflater.inflate(R.layout.private_video_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PrivateVideoViewHolder holder, int position) {
            // The left column drops left padding and the right column drops right padding, so the
            // outer edges are flush and inner gaps are two paddings wide. Position 4 gives m = 1,
            // the middle column, with padding on all sides.
            int m = position % 3;
            if (m == 0) {
                holder.itemView.setPadding(0, itemPadding, itemPadding, itemPadding);
            } else if (m == 2) {
                holder.itemView.setPadding(itemPadding, itemPadding, 0, itemPadding);
            } else {
                holder.itemView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            }

            Video video = datas.get(position);
            if (isMyVideoList) {
                // The owner sees sharp covers; other users see blurred ones.
                holder.thumbView.setImageURI(OtherUtils.getFileUrl(video.getCover_filename() + noBlurSuffix));
            } else {
                holder.thumbView.setImageURI(OtherUtils.getFileUrl(video.getCover_filename() + blurSuffix));
            }
            // Length is in milliseconds and is passed as seconds: 65000 becomes 65. Zero or less
            // shows "00:00".
            holder.timeView.setText(video.getLength() > 0 ? OtherUtils.getTimeStr2(video.getLength() / 1000) : "00:00");

            // The burn badge appears only when the global switch is on and the list belongs to
            // someone else. is_seen "1" selects the burned icon and text.
            if (MyApplication.seen_burn_switch) {
                if (isMyVideoList) {
                    holder.fenLayout.setVisibility(View.GONE);
                } else {
                    holder.fenLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.equals("1", video.getIs_seen())) {
                        holder.iv_fen.setImageResource(R.drawable.fen_xiaohui);
                        holder.tv_fen.setText("已焚毁");
                    } else {
                        holder.iv_fen.setImageResource(R.drawable.fen_huo);
                        holder.tv_fen.setText("阅后即焚");
                    }
                }
            } else {
                holder.fenLayout.setVisibility(View.GONE);
            }

            // A video with public_at > 0 is treated as approved and shows its counters. Otherwise
            // the counters are hidden and the checking flag is shown.
            if (video.getPublic_at() > 0) {
                holder.likeCountView.setText(String.valueOf(video.like_count));
                holder.dislikeCountView.setText(String.valueOf(video.dislike_count));

                // like 0 is neutral, 1 highlights the like icon, and any other value highlights
                // the dislike icon.
                if (video.like == 0) {
                    holder.likeCountView.setCompoundDrawables(likeDrawableNormal, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawableNormal, null, null, null);
                } else if (video.like == 1) {
                    holder.likeCountView.setCompoundDrawables(likeDrawablePressed, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawableNormal, null, null, null);
                } else {
                    holder.likeCountView.setCompoundDrawables(likeDrawableNormal, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawablePressed, null, null, null);
                }

                holder.likeCountView.setVisibility(View.VISIBLE);
                holder.dislikeCountView.setVisibility(View.VISIBLE);
                holder.checkingFlagView.setVisibility(View.GONE);
                // The background behind the counters is hidden as well.
                if (mIsVideoShow) {//视频秀不显示点赞数目
                    holder.likeCountView.setVisibility(View.INVISIBLE);
                    holder.dislikeCountView.setVisibility(View.INVISIBLE);
                    holder.liveBg.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.likeCountView.setVisibility(View.INVISIBLE);
                holder.dislikeCountView.setVisibility(View.INVISIBLE);
                holder.checkingFlagView.setVisibility(View.VISIBLE);
            }

            // The click and long-click listeners read this tag to find the item, so it must be
            // refreshed on every bind.
            holder.thumbView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * The listeners are attached once per holder, and because they read the tag at click time, a
     * recycled holder still reports its current position.
     */
    private class PrivateVideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbView;
        TextView timeView;
        TextView likeCountView;
        TextView dislikeCountView;
        View liveBg;
        View checkingFlagView;
        View fenLayout;
        ImageView iv_fen;
        TextView tv_fen;

        PrivateVideoViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb);
            thumbView.setOnClickListener(onItemClickListener);
            thumbView.setOnLongClickListener(onItemLongClickListener);

            timeView = itemView.findViewById(com.lihang.R.id.time);

            likeCountView = itemView.findViewById(R.id.likeCount);
            likeCountView.setTypeface(typeface);
            dislikeCountView = itemView.findViewById(R.id.dislikeCount);
            dislikeCountView.setTypeface(typeface);

            liveBg = itemView.findViewById(R.id.live_bg);
            checkingFlagView = itemView.findViewById(R.id.checkingFlag);
            fenLayout = itemView.findViewById(R.id.fenLayout);
            iv_fen = itemView.findViewById(R.id.iv_fen);
            tv_fen = itemView.findViewById(R.id.tv_fen);

            // Every cell shares the square layout built in initView.
            itemView.setLayoutParams(itemParams);
        }
    }
}
