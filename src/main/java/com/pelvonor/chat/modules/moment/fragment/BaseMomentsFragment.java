/*
 * Shows a paged list of moments fetched from the server and lets the user save or share a moment's
 * pictures. Arguments read in onCreate set the tag, group and optional banner code. The lazy load
 * fetches a banner first when a code is set, and then requests the list page in every case;
 * pull-to-refresh resets to page 1 and load-more moves to the next page. Sharing runs as a chain:
 * shareMoment opens a bottom sheet, and a click records the target in mShareTo. downloadPictures
 * then queues the image names, download fetches them one at a time from the end of the queue, and
 * pictureDownloadSuc scans the saved files into the gallery and passes the local paths to the
 * chosen share route. Subclasses supply the layout and any extra view setup.
 */
package com.pelvonor.chat.modules.moment.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.accessibility.share.WXShareMultiImageHelper;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoBigViewerActivity;
import com.pelvonor.chat.modules.moment.MomentClickListener;
import com.pelvonor.chat.modules.moment.adapter.MomentsAdapter;
import com.pelvonor.chat.modules.moment.model.Moment;
import com.pelvonor.chat.modules.moment.model.MomentResponse;
import com.pelvonor.chat.modules.moment.model.MomentTag;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as the click listener for the share sheet and as the adapter's MomentClickListener, so item
 * actions and share choices all land in this one instance's state.
 */
public abstract class BaseMomentsFragment extends BaseFragment implements MomentClickListener, View.OnClickListener {

    /**
     * Kept across view recreation so that onCreateView can return the same inflated tree instead
     * of inflating it again.
     */
    protected View mContentView;
    private MomentsAdapter mAdapter;
    private TextView mTvNoData;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    /**
     * Page number sent to the server, starting at 1. When a later page fails it is stepped back by
     * one, so the next load-more asks for that page again.
     */
    private int mCurrentPage = 1;
    private BottomSheetDialog mShareDialog;
    /**
     * Absolute paths of the pictures saved for the current share. The list is cleared at the start
     * of each share and handed to the share helpers.
     */
    private ArrayList<String> mLocalImgPaths;
    private Moment mShareMoment;
    /**
     * Counts consecutive failures for the photo at the end of the queue. The counter is shared by
     * all photos and reset to 0 whenever a photo is saved or dropped.
     */
    private int mDownloadFailTryCount = 0;
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Queue of image names for the current share, consumed from the end. Files are therefore
     * fetched in reverse of the moment's order, and mLocalImgPaths receives them in that reversed
     * order.
     */
    private List<String> mPhotosToDownload;
    private QQLoginHelper qqLoginHelper;
    /**
     * When true, initView calls lazyLoad as soon as the views exist.
     */
    private boolean mInitFirst = false;
    private MomentTag mMomentTag;
    private String mBannerCode;
    private String mDataGroup;

    private static final int SHARE_DOWNLOAD = 0;
    private static final int SHARE_TO_QQ = 1;
    private static final int SHARE_TO_QZONE = 2;
    private static final int SHARE_TO_WECHAT = 3;
    private static final int SHARE_TO_MOMENT = 4;
    /**
     * Target picked in the share sheet. downloadPictures reads it for the loading text, download
     * reads it to decide whether an existing file can be reused, and pictureDownloadSuc reads it
     * to pick the share route.
     */
    private int mShareTo = SHARE_DOWNLOAD;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("init_first")) {
                mInitFirst = bundle.getBoolean("init_first");
            }
            if (bundle.containsKey("tag")) {
                mMomentTag = (MomentTag) bundle.getSerializable("tag");
            }
            if (bundle.containsKey("banner_code")) {
                mBannerCode = bundle.getString("banner_code");
            }
            if (bundle.containsKey("data_group")) {
                mDataGroup = bundle.getString("data_group");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once. On later calls the cached tree is first detached from
        // its old parent, because a view that already has a parent cannot be added to a new
        // container.
        if (mContentView == null) {
            qqLoginHelper = new QQLoginHelper(getActivity());
            mContentView = inflater.inflate(getLayoutId(), container, false);
            mLocalImgPaths = new ArrayList<>();
            initView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void initView() {
        // Subclass setup runs first. The layout from getLayoutId must contain the four ids looked
        // up below, or the calls that follow fail on null.
        setupView();
        mTvNoData = mContentView.findViewById(R.id.tv_no_data);
        mProgressBar = mContentView.findViewById(R.id.progress_bar);
        mSwipeRefreshLayout = mContentView.findViewById(R.id.refreshlayout);
        mSwipeRefreshLayout.setColorSchemeColors(0XFFFF4D81, 0XFFFFA940, 0XFF00FFFF, 0XFF0000FF);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh restarts at page 1, which the response handler treats as the first page.
            mCurrentPage = 1;
            getDataFromServer();
        });
        mSwipeRefreshLayout.setEnabled(true);
        mRecyclerView = mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new MomentsAdapter(getContext(), new ArrayList<>(), null);
        mAdapter.setMomentClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoaMoreListener(() -> {
            // The page is advanced before the request is sent; the handlers step it back if the
            // request fails.
            mCurrentPage++;
            getDataFromServer();
        });

        if (mInitFirst) {
            lazyLoad();
        }
    }

    @Override
    protected void innerLazyLoad() {
        // With no banner code the list loads directly; otherwise the banner request chains into
        // the list request.
        if (TextUtils.isEmpty(mBannerCode)) {
            getDataFromServer();
        } else {
            getBannerFromServer();
        }
    }

    private void getBannerFromServer() {
        // This method is only reached with a non-empty code, so the code parameter is always
        // appended here.
        String url = ApiUtils.getApiUserInfo("ad_list" + (TextUtils.isEmpty(mBannerCode) ? "" : ("&code=" + mBannerCode)));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                Ad_list adList = JSONUtil.fromJSON(jsonObject, Ad_list.class);
                List<Ad_list.AdListBean> adListBeans = adList.getAd_list();
                // Only the first ad is used as the banner. An empty or missing list leaves the
                // banner unchanged.
                if (adListBeans != null && adListBeans.size() > 0) {
                    mAdapter.refreshBanner(adListBeans.get(0));
                }
            }
            // The list is requested after the banner reply whether or not that reply carried an
            // error code, and the error callback requests it too, so a banner failure never blocks
            // the list.
            getDataFromServer();
        }, volleyError -> {
            getDataFromServer();
        });
        // Uses a 5-second timeout with 3 retries, the same policy as the other requests here.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void getDataFromServer() {
        String params = "&page=" + mCurrentPage;
        if (mMomentTag != null) {
            params += ("&type_id=" + mMomentTag.getId());
        }
        if (!TextUtils.isEmpty(mDataGroup)) {
            params += ("&group=" + mDataGroup);
        }
        String url = ApiUtils.getMaterialContent(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            mRecyclerView.loadingComplete();
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
            mTvNoData.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            // The status starts at STATUS_NONE, is reassigned by the branches below and is applied
            // once at the end.
            LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NONE;
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                MomentResponse response = JSON.parseObject(jsonObject.toString(), MomentResponse.class);
                if (response != null) {
                    List<Moment> list = response.getInfo();
                    if (list != null && list.size() > 0) {
                        mAdapter.refresh(mCurrentPage == 1, list);
                        // More than 9 items counts as a full page. For example, 10 items sets
                        // STATUS_NORMAL, while 9 or fewer sets STATUS_NO_MORE_DATA.
                        status = list.size() > 9 ? LoadMoreRecyclerView.Status.STATUS_NORMAL : LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    } else {
                        // An empty later page keeps STATUS_NONE and keeps the page number it asked
                        // for. Only an empty first page shows the no-data text.
                        if (mCurrentPage == 1) {
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (mCurrentPage == 1) {
                        mTvNoData.setVisibility(View.VISIBLE);
                        status = LoadMoreRecyclerView.Status.STATUS_NONE;
                    } else {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                }
            } else {
                // When showErrorCode reports an error, a later page is stepped back so the next
                // load-more asks for it again. For example, a failed page 3 leaves mCurrentPage at
                // 2, and the next load-more requests 3.
                status = (mCurrentPage == 1 ? LoadMoreRecyclerView.Status.STATUS_NONE : LoadMoreRecyclerView.Status.STATUS_NORMAL);
                if (mCurrentPage > 1) {
                    mCurrentPage -= 1;
                }
            }
            mRecyclerView.setStatus(status);
        }, volleyError -> {
            // On a network failure the no-data text appears only if the first page failed and
            // nothing is listed yet, so a failed refresh keeps the old items on screen.
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
            if (mCurrentPage == 1 && mAdapter.getItemCount() == 0) {
                mTvNoData.setVisibility(View.VISIBLE);
            }
            if (mCurrentPage > 1) {
                mCurrentPage -= 1;
            }
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            mRecyclerView.loadingComplete();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // Each share choice records its target and closes the sheet; cancel only closes it.
        switch (v.getId()) {
            case R.id.share_to_wechat:
                mShareTo = SHARE_TO_WECHAT;
                mShareDialog.dismiss();
                break;
            case R.id.share_to_moments:
                mShareTo = SHARE_TO_MOMENT;
                mShareDialog.dismiss();
                break;
            case R.id.share_to_qq:
                mShareTo = SHARE_TO_QQ;
                mShareDialog.dismiss();
                break;
            case R.id.share_to_qzone:
                mShareTo = SHARE_TO_QZONE;
                mShareDialog.dismiss();
                break;
            case R.id.share_save:
                mShareTo = SHARE_DOWNLOAD;
                mShareDialog.dismiss();
                break;
            case R.id.tv_cancel:
                mShareDialog.dismiss();
                break;
        }
        // Any click other than cancel starts the download chain with the target just recorded.
        if (v.getId() != R.id.tv_cancel) {
            downloadPictures();
        }
    }

    private void downloadPictures() {
        // The list is cleared rather than replaced, so each share starts with no paths left over
        // from an earlier one.
        if (mLocalImgPaths == null) {
            mLocalImgPaths = new ArrayList<>();
        }
        mLocalImgPaths.clear();
        // A moment with no images does nothing: no loading popup, no download and no share.
        if (mShareMoment != null && mShareMoment.getImage() != null && mShareMoment.getImage().size() != 0) {
            PopLoading.getInstance().setText(mShareTo == SHARE_DOWNLOAD ? "图片保存中" : "加载中...").show(getActivity());
            if (mPhotosToDownload == null) {
                mPhotosToDownload = new ArrayList<>();
            }
            mPhotosToDownload.clear();
            // Copies the names so the queue can be consumed without touching the moment's own
            // list.
            for (int i = 0; i < mShareMoment.getImage().size(); i++) {
                mPhotosToDownload.add(mShareMoment.getImage().get(i));
            }
            download();
        }
    }

    private void download() {
        if (mPhotosToDownload == null || mPhotosToDownload.size() == 0) {
            return;
        }
        // Always works on the last queued name. The file name is the md5 of that name plus .jpg,
        // so the same image maps to the same file on every share.
        String photoName = mPhotosToDownload.get(mPhotosToDownload.size() - 1);
        String s = OtherUtils.md5_code(photoName);
        String fullName = AppHelper.getSaveImagePathDir() + s + ".jpg";
        // Reuse an already saved file, except when sharing to moments
        if (!(mShareTo == SHARE_TO_MOMENT) && new File(fullName).exists()) {
            downloadDone(fullName);
        } else {
            // The file is fetched into the save directory under the name computed above, so
            // fullName points at it on success.
            OkHttpUtils.get().url(OtherUtils.getFileUrl(photoName)).build().execute(new FileCallBack(AppHelper.getSaveImagePathDir(), s + ".jpg") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // The counter starts at 0 and is checked before it is incremented. A photo is
                    // therefore retried up to six times, seven attempts in all, before it is
                    // dropped from the queue.
                    if (mDownloadFailTryCount <= MAX_RETRY_COUNT) {
                        mDownloadFailTryCount++;
                        download();
                    } else {
                        mDownloadFailTryCount = 0;
                        // A dropped photo adds no path, so a share can go ahead with fewer files
                        // than the moment has, or with none.
                        mPhotosToDownload.remove(mPhotosToDownload.size() - 1);
                        if (mPhotosToDownload.size() == 0) {
                            pictureDownloadSuc();
                        } else {
                            download();
                        }
                    }
                }

                @Override
                public void onResponse(File response, int id) {
                    downloadDone(fullName);
                }
            });
        }
    }

    private void downloadDone(String fullName) {
        // Reset so the next photo gets its own full set of retries.
        mDownloadFailTryCount = 0;
        mLocalImgPaths.add(fullName);
        mPhotosToDownload.remove(mPhotosToDownload.size() - 1);
        if (mPhotosToDownload.size() == 0) {
            pictureDownloadSuc();
        } else {
            download();
        }
    }

    private void pictureDownloadSuc() {
        // Reached once the queue is empty, whether the photos were saved or dropped.
        PopLoading.getInstance().hide(getActivity());
        refreshGrally();
        // Only the save choice reports success or failure, judged by whether any path was
        // collected.
        if (mShareTo == SHARE_DOWNLOAD) {
            ToastUtils.getInstance().showToast(mLocalImgPaths.isEmpty() ? "图片保存失败" : "图片保存成功");
        }
        // SHARE_DOWNLOAD has no case here, so saving ends after the gallery scan and the toast.
        switch (mShareTo) {
            case SHARE_TO_QQ:
                shareToQQ();
                break;
            case SHARE_TO_QZONE:
                shareToQzon();
                break;
            case SHARE_TO_WECHAT:
                shareToWechat();
                break;
            case SHARE_TO_MOMENT:
                sharetToMoment();
                break;
        }
    }

    private void refreshGrally() {
        if (mLocalImgPaths != null) {
            for (String path : mLocalImgPaths) {
                // Sends one scan broadcast per file so that each saved picture shows up in the
                // gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(path));
                intent.setData(uri);
                getContext().sendBroadcast(intent);
            }
        }
    }

    private void showShareDialog() {
        // A new dialog is built on each share, and mShareDialog refers to the latest one, which
        // onClick dismisses.
        mShareDialog = new BottomSheetDialog(getContext());
        View shareView = LayoutInflater.from(getContext()).inflate(R.layout.share_layout, null);
        TextView tvSave = shareView.findViewById(R.id.tv_save);
        tvSave.setText("批量存图");
        mShareDialog.setContentView(shareView);
        shareView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        shareView.findViewById(R.id.share_to_wechat).setOnClickListener(this);
        shareView.findViewById(R.id.share_to_moments).setOnClickListener(this);
        shareView.findViewById(R.id.share_to_qq).setOnClickListener(this);
        shareView.findViewById(R.id.share_to_qzone).setOnClickListener(this);
        shareView.findViewById(R.id.share_save).setOnClickListener(this);
        // Clears the default background of the bottom sheet container so that only the inflated
        // layout's own background shows.
        mShareDialog.getWindow().findViewById(com.fy.tablayout.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mShareDialog.show();
    }

    protected abstract int getLayoutId();

    protected abstract void setupView();

    @Override
    public void shareMoment(Moment moment) {
        // Stored so that the later steps (download, share text and tick) act on this moment.
        mShareMoment = moment;
        showShareDialog();
    }

    /**
     * Reports one share of the chosen moment to the server, and does nothing if no moment was
     * chosen. The reply and any error are ignored.
     */
    public void tick() {
        if (mShareMoment == null) {
            return;
        }
        String params = "&material_id=" + mShareMoment.getId();
        String url = ApiUtils.getMaterialShareNumber(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {

        }, volleyError -> {

        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void copyComment(String comment) {
        OtherUtils.copyToClipboard(getContext(), comment);
        // Copies the comment, then offers to open the com.tencent.mm package so it can be pasted
        // there.
        PopConfirmView.getInstance()
                .setTitle("提示")
                .setText("评论复制成功")
                .setYesText("去微信粘贴")
                .setYesClickListener(view -> {
                    openWechat();
                })
                .setNoText("暂不粘贴")
                .show(getActivity());
    }

    @Override
    public void onPictureClick(View myview, final String url) {
        // The big viewer opens only after the image loads successfully. The loading popup is
        // hidden in both the failure and the completion callbacks.
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(getActivity());
        ImageLoader.getInstance().loadImage(OtherUtils.getFileUrl(url), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                PopLoading.getInstance().hide(getContext());
                ToastUtils.getInstance().showToast(getContext(), "图片加载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                PopLoading.getInstance().hide(getContext());
                Bundle bundle = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(), myview, "thumb")
                        .toBundle();

                Intent intent = new Intent(getContext(), PhotoBigViewerActivity.class);
                Photo photo = new Photo();
                photo.setFilename(url);
                intent.putExtra("photo", photo);
                intent.putExtra("showLikeLayout", false);
                intent.putExtra("public", true);
                intent.putExtra("can_download", true);
                // Falls back to a plain start if starting with the shared-element transition
                // throws.
                try {
                    startActivity(intent, bundle);
                } catch (Exception e) {
                    startActivity(intent);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void shareToQzon() {
        // Only this route copies the moment's text before sharing; shareToQQ and shareToWechat
        // show the same toast without copying it.
        OtherUtils.copyToClipboard(getContext(), mShareMoment.getText_content());
        ToastUtils.getInstance().showToast(getResources().getString(R.string.share_copied));
        ShareHelper.shareMultPictureToQzon(getQqLoginHelper(), mLocalImgPaths);
    }

    private void shareToQQ() {
        ToastUtils.getInstance().showToast(getResources().getString(R.string.share_copied));
        ShareHelper.shareMultPictureToQQFriend(getActivity(), mLocalImgPaths);
    }

    private void shareToWechat() {
        ToastUtils.getInstance().showToast(getResources().getString(R.string.share_copied));
        ShareHelper.shareMultPictureToWechatFriend(getActivity(), mLocalImgPaths);
    }

    private void sharetToMoment() {
        // Sets the shared flag that checkToReportShare reads; any value other than -1 makes it
        // report the share.
        ShareHelper.mShareTo = 1;
        WXShareMultiImageHelper.shareToTimeline(getActivity(), mLocalImgPaths, mShareMoment.getText_content(), true);
    }

    private void openWechat() {
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        startActivity(intent);
    }

    @Override
    protected void checkToReportShare() {
        // Counts a share only when ShareHelper.mShareTo is not -1, which sharetToMoment ensures by
        // setting it to 1.
        if (ShareHelper.mShareTo != -1) {
            tick();
        }
    }

    /**
     * Used by shareToQzon. The helper is created with the activity the first time the view is
     * inflated.
     */
    public QQLoginHelper getQqLoginHelper() {
        return qqLoginHelper;
    }

}
