/*
 * Shows a user's private photos in a three-column, paged grid and lets the viewer open, unlock,
 * pick, upload or delete them. getDataFromServer fills the shared datas list one page at a time,
 * tracked by pageIndex. The inner adapter binds that same list and stores each cell's position in
 * the thumbnail's tag, which the click and long-click listeners read back. When the uid extra
 * matches the signed-in user, cells show unblurred thumbnails and allow upload and delete;
 * otherwise thumbnails are blurred and a tap goes through a viewer, a server check or a paid
 * unlock. A non-null "type" extra turns the screen into a picker that returns one photo id as the
 * activity result.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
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
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PhotoListActivity extends BaseActivity {
    /**
     * Request code used only when starting PrivatePhotoViewerActivity; onActivityResult reads the
     * returned photo only for this code.
     */
    private static final int TO_PHOTO_VIEWER_ACTIVITY_REQUEST_CODE = 512;
    SwipeRefreshLayout refreshLayout;
    LoadMoreRecyclerView recyclerView;
    /**
     * 1-based page of the current request. Refresh and upload reset it to 1, load-more increments
     * it, and a failed load past page 1 steps it back.
     */
    int pageIndex = 1;
    /**
     * One square cell, a third of the screen width on each side, shared by every view holder.
     */
    private RecyclerView.LayoutParams itemParams;
    /**
     * Query suffixes appended to a photo's filename: blurSuffix for other users' photos,
     * noBlurSuffix (resize only) for the user's own.
     */
    private String blurSuffix;
    private String noBlurSuffix;
    /**
     * Backing list of the adapter. Every position used by the listeners and network callbacks is
     * an index into this list.
     */
    private List<Photo> datas = new ArrayList<>();
    private PrivatePhotoAdapter adapter;
    private View addButton;
    private String uid;
    private User user;
    /**
     * Value of the "type" extra. When non-null the screen is a picker: the add button is hidden,
     * the title changes and a tap returns the photo id instead of opening it.
     */
    private String type;
    private Typeface typeface;
    /**
     * True when the uid extra equals the signed-in user's id. It decides blur, the lock icon, the
     * burn badge, the tap route, the add button and long-press delete.
     */
    private boolean isMyPhotoList;

    @Override
    protected void initStatusBar() { //不初始化状态栏

    }

    /**
     * These empty overrides turn off the base class's status-bar handling; initView sizes topLine
     * to the status bar height instead.
     */
    @Override
    public void setStatusBarColor(int color) { }

    @Override
    public void setStatusBarStyle(int color, boolean isTranslucent, boolean isDrakMode) { }

    @Override
    public void hideStatusBar() { }

    @Override
    public void showStatusBar() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any read of it during the base class's onCreate
        // already sees false.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //设置不能截屏
        // With fitsSystemWindows off, content draws under the status bar, and topLine supplies
        // that gap.
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();
        setContentView(R.layout.activity_photo_list2);

        // Loaded once here and applied to the like and dislike counts in every view holder.
        typeface = Typeface.createFromAsset(getAssets(),"DINCondensedBold.woff.ttf");
        initView();

        Intent intent = getIntent();
        // The uid can arrive as a long, int or String extra, tried in that order, with 0 meaning
        // absent. An Integer extra 42 gives 0 from getLongExtra, then 42 from getIntExtra, so uid
        // becomes "42". A String extra "42" falls through both numeric reads to getStringExtra.
        long uid = 0;
        try {
            uid = intent.getLongExtra("uid", 0);
        } catch (Exception e) {
        }
        if (uid == 0) {
            try {
                uid = intent.getIntExtra("uid", 0);
            } catch (Exception e) {
            }
        }
        if (uid != 0) {
            this.uid = String.valueOf(uid);
        } else {
            this.uid = intent.getStringExtra("uid");
        }


        // With no uid there is nothing to query, so the screen closes; the return keeps the code
        // below from using a null uid.
        if (this.uid == null || "".equals(this.uid)) {
            supportFinishAfterTransition();
            return;
        }

        this.isMyPhotoList = this.uid.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
        type = getIntent().getStringExtra("type");

        // Upload is offered only on the user's own list and only outside picker mode.
        addButton.setVisibility(isMyPhotoList && type == null ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(com.lihang.R.id.title)).setText(type == null ? R.string.private_photo : R.string.select_private_photo);

        // Shows the spinner for the first load, with the footer in STATUS_NONE until the first
        // page sets a status.
        refreshLayout.setRefreshing(true);
        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        getDataFromServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent means the viewer closed without returning a result.
        if (requestCode == TO_PHOTO_VIEWER_ACTIVITY_REQUEST_CODE && data != null) {
            Photo photo = (Photo) data.getSerializableExtra("photo");
            if (photo == null) {
                return;
            }
            // The viewer sends back the position it was opened with. The list may have been
            // reloaded in the meantime, so an index outside it is ignored.
            int position = data.getIntExtra("position", -1);
            if (position < 0 || position >= datas.size()) {
                return;
            }
            // Only the like state, the counts and the seen flag are copied onto the existing item,
            // so its other fields stay as loaded.
            Photo p = datas.get(position);
            p.like = photo.like;
            p.like_count = photo.like_count;
            p.dislike_count = photo.dislike_count;
            p.is_seen = photo.is_seen;
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Fetches page pageIndex for uid. Page 1 replaces datas; later pages are appended. Both the
     * refresh spinner and the load-more footer are cleared on every outcome.
     */
    final void getDataFromServer() {
        // Example: page 2 for uid 42 gives "photo_list&page=2&uid=42" before ApiUtils turns it
        // into the full URL.
        String url = "photo_list&page=" + this.pageIndex;
        if (uid != null && !uid.isEmpty()) {
            url += "&uid=" + uid;
        }
        url = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    // A true result from showErrorCode sends the response to the else branch,
                    // where the page step is undone.
                    if (!MySingleton.showErrorCode(this, response)) {
                        // The whole response is parsed as a User, and the photos come from its
                        // photo_list.
                        user = JSON.parseObject(response.toString(), User.class);
                        // Only the first load, a refresh or an upload uses pageIndex 1, so only
                        // those replace the list. Every other page is appended to what is already shown.
                        if (pageIndex == 1) {
                            datas.clear();
                        }
                        LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                        List<Photo> photos = user.getPhoto_list();
                        if (photos != null) {
                            datas.addAll(photos);
                            // Pages are taken to hold 20 items. A full page of 20 keeps load-more
                            // enabled; 12 photos, or a missing list, set STATUS_NO_MORE_DATA so
                            // the footer stops asking.
                            if (photos.size() < 20) {
                                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                            }
                        } else {
                            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        }
                        recyclerView.setStatus(status);
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                        // A full notify covers both cases: page 1 replaced every row and later
                        // pages added rows at the end.
                        adapter.notifyDataSetChanged();
                    } else {
                        // Undoes the increment from load-more so the same page is asked for again.
                        // If page 3 fails, pageIndex goes back to 2 and the next scroll requests 3
                        // again; page 1 stays 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                    }
                }, error -> {
            // A network error gets the same rollback and cleanup as an error response.
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // 5000 ms initial timeout and up to 3 retries. Volley grows the timeout by the 1.0
        // multiplier on each retry, so attempts wait 5, 10, 20 and 40 seconds. The other requests
        // in this class use the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Handles a tap outside picker mode. The user's own photos open the full viewer directly.
     * Another user's photos open the private viewer when seen_burn_switch is on, and otherwise go
     * through the server check in photoView.
     */
    private void click(int position) {
        if (isMyPhotoList) {
            startPhotoViewerActivity(position);
        } else {
            if (MyApplication.seen_burn_switch) {
                startViewPrivatePhotoActivity(position);
            }else {
                photoView(position);
            }
        }

    }

    private void startPhotoViewerActivity(int position) {
        // The viewer gets the full URL of every loaded photo, with no resize suffix, so it can
        // page through the whole list starting at index position.
        ArrayList<String> photoList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            photoList.add(OtherUtils.getFileUrl(datas.get(i).getFilename()));
        }

        Intent intent = new Intent(this, PhotoViewerActivity.class);
        intent.putExtra("id", position);
        // The signed-in user's id is passed here even when this path is reached through photoView
        // or consume for another user's photo.
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        intent.putStringArrayListExtra("photo_list", photoList);
        startActivity(intent);
    }

    private void startViewPrivatePhotoActivity(int position ){
        Photo photo = datas.get(position);
        String id = String.valueOf(photo.getId());
        Intent intent = new Intent(this,PrivatePhotoViewerActivity.class);
        intent.putExtra("id",id);
        // The whole Photo and its position go to the viewer, which sends an updated copy back to
        // onActivityResult.
        intent.putExtra("photo",photo);
        intent.putExtra("position",position);
        intent.putExtra("showLikeLayout",true);
        // Shared-element transition from the tapped cell's thumbnail under the name "thumb". The
        // holder is looked up by adapter position, so the tapped cell must still be laid out at
        // that position.
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,((PrivatePhotoViewHolder) recyclerView.findViewHolderForAdapterPosition(position)).thumbView,"thumb");
        Bundle bundle = activityOptionsCompat.toBundle();
        startActivityForResult(intent,TO_PHOTO_VIEWER_ACTIVITY_REQUEST_CODE,bundle);
    }

    /**
     * Asks the photo-view endpoint about this photo before opening it. A response where is_seen is
     * "1" opens the viewer; otherwise the server's dialog, if there is one, offers to unlock
     * through consume.
     */
    private void photoView(int position) {
        // The loading popup is hidden in both the response callback and the error callback.
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = "&from=old&expand=price&id=" + datas.get(position).getId();
        url = ApiUtils.getApiPhotoView(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        PopLoading.getInstance().hide(PhotoListActivity.this);
                        if (!MySingleton.showErrorCode(PhotoListActivity.this, response)) {
                            if (response.has("photo")) {
                                Photo photo = JSONUtil.fromJSON(response.optString("photo"), Photo.class);
                                String is_seen = photo.getIs_seen();
                                // is_seen "1" opens the viewer right away; any other value,
                                // including null, falls to the dialog built from the server's
                                // title and vip_text.
                                if (TextUtils.equals("1",is_seen)){
                                    startPhotoViewerActivity(position);
                                }else{
                                    JSONObject dialog = response.optJSONObject("dialog");
                                    if (dialog != null) {
                                        String title = dialog.optString("title");
                                        String vip_text = dialog.optString("vip_text");
                                        PromptPayView.Builder(this)
                                                .setTitle("温馨提示")
                                                .setMessage(title)
                                                .setNoLongerCheckBoxStatus(false, false)
                                                .setVipMessage(vip_text)
                                                .setOnOpenVipListener(() -> {
                                                    // Opens RechargeActivity on its second page
                                                    // (pagerPosition 1).
                                                    Intent intent = new Intent(this, RechargeActivity.class);
                                                    intent.putExtra("pagerPosition", 1);
                                                    startActivity(intent);
                                                })
                                                .setOnSelectedListener((which, isNoLongerReminder) -> {
                                                    // Choice 0 closes the dialog without doing anything;
                                                    // any other choice calls consume for this position.
                                                    if (which == 0) {
                                                        return;
                                                    }
                                                    consume(position);
                                                }).build().show();
                                    }
                                }

                            } else {
                                // Same dialog flow when the response has no photo object. Without
                                // a dialog object nothing is shown at all.
                                JSONObject dialog = response.optJSONObject("dialog");
                                if (dialog != null) {
                                    String title = dialog.optString("title");
                                    String vip_text = dialog.optString("vip_text");
                                    PromptPayView.Builder(this)
                                            .setTitle("温馨提示")
                                            .setMessage(title)
                                            .setNoLongerCheckBoxStatus(false, false)
                                            .setVipMessage(vip_text)
                                            .setOnOpenVipListener(() -> {
                                                Intent intent = new Intent(this, RechargeActivity.class);
                                                intent.putExtra("pagerPosition", 1);
                                                startActivity(intent);
                                            })
                                            .setOnSelectedListener((which, isNoLongerReminder) -> {
                                                if (which == 0) {
                                                    return;
                                                }
                                                consume(position);
                                            }).build().show();
                                }
                            }
                        } else {
                            // Only err_code "404" gets its own toast here; this method adds no
                            // message for other error codes.
                            String err_code = response.optString("err_code");
                            if ("404".equals(err_code)) {
                                ToastUtils.getInstance().showToast(this, getString(R.string.photo_404));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> PopLoading.getInstance().hide(PhotoListActivity.this));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Calls the endpoint from ApiUtils.getApiPhotoMai for this photo id. On success it marks the
     * item paid, rebinds its cell and opens the viewer.
     */
    private void consume(int position) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);
        String url = "&from=old&id=" + datas.get(position).getId();
        url = ApiUtils.getApiPhotoMai(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(this);

                if (!MySingleton.showErrorCode(this, response)) {
                    // The flag is changed on the local item, so the cell updates without reloading
                    // the list.
                    datas.get(position).setPay(1);
                    adapter.notifyItemChanged(position);
                    startPhotoViewerActivity(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(PhotoListActivity.this));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void initView() {
        // topLine is made as tall as the status bar so the header starts below it, since the
        // window does not fit system windows. Below KitKat the line keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topLine = findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            params.height = OtherUtils.getStatusBarHeight(this);
            topLine.setLayoutParams(params);
        }

        findViewById(R.id.backButton).setOnClickListener((view) -> onBackPressed());

        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener((view) -> {
            // When SpeedDatingState is non-zero, endDating runs first and receives uploadPhoto as
            // its callback.
            if (MyApplication.SpeedDatingState == 0) {
                uploadPhoto();
            } else {
                SpeedDatingConstants.endDating(PhotoListActivity.this, PhotoListActivity.this::uploadPhoto);

            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // ARGB colours the refresh spinner cycles through.
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Pull-to-refresh restarts at page 1, so the response replaces the list instead of adding
        // to it.
        refreshLayout.setOnRefreshListener(() -> {
            this.pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });

        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerView);
        // Three columns; the position % 3 in onBindViewHolder must match this count.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        {
            // getItemViewType always returns 0, so this pool keeps up to 32 recycled cells of that
            // single type.
            RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
            pool.setMaxRecycledViews(0, 32);
            recyclerView.setRecycledViewPool(pool);
        }

        // Example: on a 1080 px wide screen w is 360, and noBlurSuffix becomes
        // "?x-oss-process=image/resize,w_360".
        int w = getResources().getDisplayMetrics().widthPixels / 3;
        this.itemParams = new RecyclerView.LayoutParams(w, w);
        // Asks the image server for a copy resized to the cell width and blurred, in progressive
        // JPEG format.
        this.blurSuffix = "?x-oss-process=image/resize,w_" + this.itemParams.width + "/blur,r_50,s_24/format,jpg/interlace,1";
        this.noBlurSuffix = "?x-oss-process=image/resize,w_" + this.itemParams.width;
        this.adapter = new PrivatePhotoAdapter();
        recyclerView.setAdapter(adapter);
        // Load-more moves to the next page; getDataFromServer appends it because pageIndex is now
        // above 1.
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getDataFromServer();
        });
    }

    /**
     * Picks photos, uploads the files, then registers them with the photo-create endpoint and
     * reloads page 1.
     */
    private void uploadPhoto() {
        // At most 10 photos can be picked. An empty or null selection returns before any popup is
        // shown.
        AppHelper.pickPhotos(this, 10, true, false, (paths, isOriginalPhoto) -> {
            if (paths == null || paths.isEmpty()) {
                return;
            }
            PopLoading.getInstance().setText("正在上传").show(this);
            // The files upload first. Only onSuccess with a non-empty list goes on to post their
            // names.
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(paths), new IUploadCallback() {
                @Override
                public void onSuccess(int total, ArrayList<UploadFile> uploadFiles) {
                    if (uploadFiles == null || uploadFiles.isEmpty()) {
                        PopLoading.getInstance().hide(PhotoListActivity.this);
                        ToastUtils.getInstance().showToast(PhotoListActivity.this, "上传文件失败");
                        return;
                    }

                    Map<String, String> params = new HashMap<>();

                    // Names are joined with a trailing "|", for example "a.jpg|b.jpg|".
                    StringBuilder stringBuilder = new StringBuilder();
                    for (UploadFile uploadFile : uploadFiles) {
                        stringBuilder.append(uploadFile.getFile_name()).append("|");
                    }
                    params.put("photos", stringBuilder.toString());

                    // created_in marks the request with this screen's CreateInType value.
                    params.put("created_in", CreateInType.PHOTO_LIST_ACTIVITY.getValue());
                    String url = ApiUtils.getApiPhotoCreate();

                    NormalPostRequest normalPostRequest = new NormalPostRequest(
                            url,
                            response -> {
                                PopLoading.getInstance().hide(PhotoListActivity.this);
                                if (!MySingleton.showErrorCode(PhotoListActivity.this, response)) {
                                    // Once the server accepts the photos, the list reloads from
                                    // page 1 with the spinner showing, so the new photos appear.
                                    refreshLayout.setRefreshing(true);
                                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                                    pageIndex = 1;
                                    getDataFromServer();
                                    ToastUtils.getInstance().showToast(PhotoListActivity.this, "上传成功");
                                }
                            },
                            error -> {
                                PopLoading.getInstance().hide(PhotoListActivity.this);
                                MySingleton.showVolleyError(PhotoListActivity.this, error);
                            },
                            params);
                    normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                    MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
                }

                @Override
                public void onFailure(int total, int index, int result) {
                    PopLoading.getInstance().hide(PhotoListActivity.this);
                    ToastUtils.getInstance().showToast(PhotoListActivity.this, "图片上传失败，请重新尝试");
                }
            });
        });
    }

    /**
     * Deletes the photo on the server first; datas and the adapter change only after a successful
     * response.
     */
    private void deletePhoto(int position) {
        // position comes from the thumbnail tag set at bind time and captured when the long press
        // opened the sheet.
        Photo photo = datas.get(position);

        PopLoading.getInstance().setText("正在删除").show(this);
        String url = "&id=" + photo.id;
        url = ApiUtils.getApiPhotoDelete(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    PopLoading.getInstance().hide(PhotoListActivity.this);
                    if (!MySingleton.showErrorCode(this, response)) {
                        datas.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Later cells each move back one slot, so they are rebound to refresh
                        // their tags and column padding. Deleting position 4 of 9 moves old item 5
                        // to position 4, and 4 % 3 = 1 gives it middle-column padding.
                        if (position < datas.size()) {
                            adapter.notifyItemRangeChanged(position, datas.size());
                        } else {
                            adapter.notifyItemChanged(position);
                        }
                        ToastUtils.getInstance().showToast(this, "删除成功");
                    }
                }, error -> {
            // The error is shown first, then the popup is hidden.
            MySingleton.showVolleyError(PhotoListActivity.this, error);
            PopLoading.getInstance().hide(PhotoListActivity.this);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Both listeners are attached to the thumbnail once, when the holder is created; the photo
     * they act on comes from thumbView's tag, which onBindViewHolder updates.
     */
    private class PrivatePhotoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbView;
        TextView likeCountView;
        TextView dislikeCountView;
        View checkingFlagView;
        View lockView;
        View fenLayout;
        TextView tv_fen;
        ImageView iv_fen;

        PrivatePhotoViewHolder(View itemView) {
            super(itemView);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.thumb);
            thumbView.setOnClickListener(onItemClickListener);
            thumbView.setOnLongClickListener(onItemLongClickListener);
            fenLayout = itemView.findViewById(R.id.fenLayout);
            iv_fen = itemView.findViewById(R.id.iv_fen);
            tv_fen = itemView.findViewById(R.id.tv_fen);
            likeCountView = (TextView) itemView.findViewById(R.id.likeCount);
            likeCountView.setTypeface(typeface);
            dislikeCountView = (TextView) itemView.findViewById(R.id.dislikeCount);
            dislikeCountView.setTypeface(typeface);
            checkingFlagView = itemView.findViewById(R.id.checkingFlag);
            lockView = itemView.findViewById(R.id.lock);
            // Fixes each cell to the shared square size from initView.
            itemView.setLayoutParams(itemParams);
        }
    }

    private class PrivatePhotoAdapter extends RecyclerView.Adapter<PrivatePhotoViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(PhotoListActivity.this);
        /**
         * 1 dp converted to pixels and rounded: density 3.0 gives 3 px, density 1.5 gives 2 px.
         */
        private int itemPadding = (int) (1.0f * getResources().getDisplayMetrics().density + 0.5f);
        private Drawable likeDrawableNormal;
        private Drawable likeDrawablePressed;
        private Drawable dislikeDrawableNormal;
        private Drawable dislikeDrawablePressed;

        /**
         * setCompoundDrawables draws each drawable with the bounds it already has, so every one is
         * given its minimum size here once. Without bounds it would have zero size.
         */
        PrivatePhotoAdapter() {
            likeDrawableNormal = ContextCompat.getDrawable(PhotoListActivity.this, R.drawable.good_mini_normal);
            likeDrawableNormal.setBounds(0, 0, likeDrawableNormal.getMinimumWidth(), likeDrawableNormal.getMinimumHeight());
            likeDrawablePressed = ContextCompat.getDrawable(PhotoListActivity.this, R.drawable.good_mini_press);
            likeDrawablePressed.setBounds(0, 0, likeDrawablePressed.getMinimumWidth(), likeDrawablePressed.getMinimumHeight());

            dislikeDrawableNormal = ContextCompat.getDrawable(PhotoListActivity.this, R.drawable.dislike_normal);
            dislikeDrawableNormal.setBounds(0, 0, dislikeDrawableNormal.getMinimumWidth(), dislikeDrawableNormal.getMinimumHeight());
            dislikeDrawablePressed = ContextCompat.getDrawable(PhotoListActivity.this, R.drawable.dislike_press);
            dislikeDrawablePressed.setBounds(0, 0, dislikeDrawablePressed.getMinimumWidth(), dislikeDrawablePressed.getMinimumHeight());
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public PrivatePhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PrivatePhotoViewHolder(inflater.inflate(R.layout.private_photo_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PrivatePhotoViewHolder holder, int position) {
            // Picks the column from the position. The left column gets no left padding, the right
            // column no right padding, and the middle gets all four. Position 5 gives 5 % 3 = 2,
            // the right column.
            switch (position % 3) {
                case 0:
                    holder.itemView.setPadding(0, itemPadding, itemPadding, itemPadding);
                    break;
                case 1:
                    holder.itemView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                    break;
                case 2:
                    holder.itemView.setPadding(itemPadding, itemPadding, 0, itemPadding);
                    break;
            }
            Photo photo = datas.get(position);
            // Own photos load unblurred with no lock; other users' photos load blurred with the
            // lock icon showing.
            if (isMyPhotoList) {
                holder.thumbView.setImageURI(OtherUtils.getFileUrl(photo.getFilename() + noBlurSuffix));
                holder.lockView.setVisibility(View.GONE);
            } else {
                holder.thumbView.setImageURI(OtherUtils.getFileUrl(photo.getFilename() + blurSuffix));
                holder.lockView.setVisibility(View.VISIBLE);
            }
            // The burn badge appears only on other users' photos while seen_burn_switch is on, and
            // is_seen "1" selects the burned icon and label.
            if (MyApplication.seen_burn_switch) {
                if (isMyPhotoList) {
                    holder.fenLayout.setVisibility(View.GONE);
                }else {
                    holder.fenLayout.setVisibility(View.VISIBLE);
                    String is_seen = photo.getIs_seen();
                    if (TextUtils.equals("1",is_seen)){
                        holder.iv_fen.setImageResource(R.drawable.fen_xiaohui);
                        holder.tv_fen.setText("已焚毁");
                    }else { //否则显示未阅读
                        holder.iv_fen.setImageResource(R.drawable.fen_huo);
                        holder.tv_fen.setText("阅后即焚");
                    }
                }
            }else {
                holder.fenLayout.setVisibility(View.GONE);
            }
            // Counts are shown only when public_at > 0. Otherwise they are made INVISIBLE, which
            // keeps their space, and the checking flag is shown. The picker accepts only photos
            // with public_at > 0.
            if (photo.public_at > 0) {
                holder.likeCountView.setText(String.valueOf(photo.like_count));
                holder.dislikeCountView.setText(String.valueOf(photo.dislike_count));

                // like 0 leaves both icons normal, 1 presses the like icon, and any other value
                // presses the dislike icon.
                if (photo.like == 0) {
                    holder.likeCountView.setCompoundDrawables(likeDrawableNormal, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawableNormal, null, null, null);
                } else if (photo.like == 1) {
                    holder.likeCountView.setCompoundDrawables(likeDrawablePressed, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawableNormal, null, null, null);
                } else {
                    holder.likeCountView.setCompoundDrawables(likeDrawableNormal, null, null, null);
                    holder.dislikeCountView.setCompoundDrawables(dislikeDrawablePressed, null, null, null);
                }

                holder.likeCountView.setVisibility(View.VISIBLE);
                holder.dislikeCountView.setVisibility(View.VISIBLE);
                holder.checkingFlagView.setVisibility(View.GONE);
            } else {
                holder.likeCountView.setVisibility(View.INVISIBLE);
                holder.dislikeCountView.setVisibility(View.INVISIBLE);
                holder.checkingFlagView.setVisibility(View.VISIBLE);

            }

            // Both item listeners read this tag to know which item was touched.
            holder.thumbView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * In picker mode a tap returns a one-element int array under "ids" with RESULT_OK and closes
     * the screen, but only for photos with public_at > 0.
     */
    private View.OnClickListener onItemClickListener = (view) -> {
        int position = (int) view.getTag();
        if (type != null) {
            Photo photo = datas.get(position);
            if (photo.getPublic_at() > 0) {
                int[] id = {photo.getId()};
                Intent intent = new Intent();
                intent.putExtra("ids", id);
                setResult(RESULT_OK, intent);
                supportFinishAfterTransition();
            } else {
                ToastUtils.getInstance().showToast(this, "请选择已审核通过的照片");
            }
        } else {
            click(position);
        }
    };

    /**
     * Offers delete only on the user's own list. It returns true in every case, so the long press
     * is consumed and no click follows it.
     */
    private View.OnLongClickListener onItemLongClickListener = (view) -> {
        if (isMyPhotoList) {
            int position = (int) view.getTag();
            BSheetDialog.Builder(this)
                    .addItem(1, R.string.delete)
                    .setOnItemClickListener((id) -> deletePhoto(position))
                    .build()
                    .show();
        }
        return true;
    };
}
