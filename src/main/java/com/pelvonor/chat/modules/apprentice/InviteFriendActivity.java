/*
 * Fetches the user's invitation data, then fills an invite screen with the invitation code, a list
 * of HTML method descriptions and a pager of poster fragments. mResponse and mAdapter are set only
 * after that load succeeds. Most share and save taps first run showShareDialog, which captures the
 * current poster's bitmap and writes it as a PNG, setting mBitmap, mPosterSavePath and
 * mPosterSaved for the share or save code that follows. Page changes move the selected mark
 * between poster fragments. A dialog posts a WeChat id to the server and stores it locally when
 * the server accepts it.
 */
package com.pelvonor.chat.modules.apprentice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.BindWechatDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.InvitationData;
import com.pelvonor.chat.model.InvitationInfoResponse;
import com.pelvonor.chat.model.Poster;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.model.ShareMethod;
import com.pelvonor.chat.modules.apprentice.adapter.PosterFragmentAdapter;
import com.pelvonor.chat.modules.apprentice.fragment.PosterFragment;
import com.pelvonor.chat.modules.moment.MomentsActivity;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, BindWechatDialog.OnSaveWechatClickListener, PosterFragment.HeightListener {
    /**
     * Request code that onActivityResult matches, together with RESULT_OK, before hiding the
     * no-WeChat layout.
     */
    private static final int RC_ADD_WECHAT = 100;
    private ImageView mIvIcon;
    private LinearLayout mLayoutNoWechat;
    private ViewPager mViewPager;
    private TextView mTvDesc;
    private TextView mTvInvitationCode, mTvDescClick;
    private PosterFragmentAdapter mAdapter;
    private BindWechatDialog mBindWechatDialog;
    /**
     * Page whose fragment is marked selected, so onPageSelected can unmark it; starts at 0, the
     * pager's default page.
     */
    private int mLastSelectedPosition = 0;
    private BottomSheetDialog mShareDialog;
    private View mViewContent, mViewBottom;
    private InvitationInfoResponse mResponse;
    private String appName;
    private QQLoginHelper qqLoginHelper;
    /**
     * Bitmap of the poster that was current when showShareDialog last ran; read by SaveBitmap and
     * passed to the WeChat shares.
     */
    private Bitmap mBitmap;
    /**
     * File the last poster PNG was written to; the QQ shares and the save branch use it.
     */
    private String mPosterSavePath;
    /**
     * Reset to false at the start of every showShareDialog call; true only if compress returned
     * true and neither flush nor close threw.
     */
    private boolean mPosterSaved;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_invite_friend);
        // The status bar is hidden, so this placeholder is sized to the status bar height to keep
        // the content below it.
        findViewById(R.id.view_statusbar_holder).getLayoutParams().height = OtherUtils.getStatusBarHeight(this);
        findViewById(R.id.iv_back_titlebar).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to five pages on each side of the current one instantiated while paging.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setPageMargin(OtherUtils.dpToPx(20));
        mViewPager.addOnPageChangeListener(this);
        mLayoutNoWechat = (LinearLayout) findViewById(R.id.ll_no_wechat_layout);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvDescClick = (TextView) findViewById(R.id.tv_add_wechat);
        mTvDescClick.setOnClickListener(this);
        findViewById(R.id.ll_copy_sharelink).setOnClickListener(this);
        findViewById(R.id.ll_share_save).setOnClickListener(this);
        findViewById(R.id.ll_share_to_moments).setOnClickListener(this);
        findViewById(R.id.ll_share_to_wechat).setOnClickListener(this);
        mTvInvitationCode = (TextView) findViewById(R.id.tv_invitation_code);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        mViewBottom = findViewById(R.id.ll_bottom);
        mViewContent = findViewById(R.id.nsv_content);
        qqLoginHelper = new QQLoginHelper(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadData();
    }

    /**
     * Requests the invite info. A response that showErrorCode does not flag is parsed into
     * mResponse and drawn by setContent. Any exception in parsing or drawing is logged and a retry
     * toast is shown. The progress bar is hidden on success and on error alike.
     */
    private void loadData() {
        String url = ApiUtils.getApiUserInviteInfo("");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            mProgressBar.setVisibility(View.GONE);
            try {
                if (!MySingleton.showErrorCode(this, response)) {
                    mResponse = JSON.parseObject(response.toString(), InvitationInfoResponse.class);
                    setContent();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.getInstance().showToast("数据解析，请重新尝试");
            }
        }, error -> {
            error.printStackTrace();
            mProgressBar.setVisibility(View.GONE);
            MySingleton.showVolleyError(this, error);
        });
        // Volley adds timeout × multiplier to the timeout after each retry, so the four attempts
        // time out at 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Needs a loaded mResponse. The stored WeChat id picks the prompt: empty shows the WeChat icon
     * and a fill-in prompt, non-empty shows the moments icon and a link to more material. The same
     * tv_add_wechat tap runs bindWechat, which checks the stored id again to decide between the
     * dialog and MomentsActivity.
     */
    private void setContent() {
        if (null == mResponse) {
            return;
        }
        String userWechet = PreferenceManager.getInstance().getUserWechet();
        mLayoutNoWechat.setVisibility(View.GONE);
        if (TextUtils.isEmpty(userWechet)) {
            mIvIcon.setImageResource(R.drawable.icon_wechat_small);
            mTvDesc.setText("填写微信号，让徒弟联系我");
            mTvDescClick.setText("立即填写");
        } else {
            mIvIcon.setImageResource(R.drawable.ic_c_circlefriends);
            mTvDesc.setText("更多朋友圈推广素材");
            mTvDescClick.setText("马上查看");
        }
        mViewContent.setVisibility(View.VISIBLE);
        InvitationData data = mResponse.getData();
        mTvInvitationCode.setText(data.getInviter_code());
        ShareMethod methods = data.getMethods();
        //填充分享描述
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_way_desc);
        // Each head entry adds one row whose description is rendered from HTML.
        for (int i = 0; i < methods.getHead().size(); i++) {
            ShareMethod.Head head = methods.getHead().get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.invite_text_item, null);
            ((TextView) view.findViewById(R.id.tv_way_desc)).setText(Html.fromHtml(head.getDesc()));
            linearLayout.addView(view);
        }
        // If getFragment caught an exception, the adapter gets an empty list and no posters are
        // shown.
        mAdapter = new PosterFragmentAdapter(getSupportFragmentManager(), getFragment(data.getPosters()));
        mViewPager.setAdapter(mAdapter);
        // ViewPager clamps the index to the last page, so with a single poster page 0 is shown.
        mViewPager.setCurrentItem(1, false);
        mViewContent.setVisibility(View.VISIBLE);
        mViewBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one PosterFragment per poster, each with the same share link and this activity as its
     * height listener. Any exception, for example from a null poster list, is logged and an empty
     * list is returned in place of a partial one.
     */
    private List<Fragment> getFragment(List<Poster> posters) {
        List<Fragment> fragments = new ArrayList<>();
        try {
            for (int i = 0; i < posters.size(); i++) {
                Poster poster = posters.get(i);
                String shareLink = mResponse.getData().getShare_link();
                // Index 1 starts marked as selected, matching setCurrentItem(1) in setContent, or
                // index 0 when there is only one poster.
                fragments.add(PosterFragment.newInstance(poster, shareLink, i == Math.min(1, posters.size() - 1)).setHeightListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return fragments;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_titlebar:
                finish();
                break;
            case R.id.tv_add_wechat:
                // showShareDialog runs first, so the current poster is captured and saved before
                // the WeChat prompt or MomentsActivity opens.
                showShareDialog();
                bindWechat();
                break;
            case R.id.ll_copy_sharelink:
                if (null != mResponse) {
                    OtherUtils.copyToClipboard(this, mResponse.getData().getShare_text());
                    ToastUtils.getInstance().showToast("分享链接已复制");
                }
                break;
            case R.id.tv_copy:
                if (null != mResponse) {
                    OtherUtils.copyToClipboard(this, mResponse.getData().getInviter_code());
                    ToastUtils.getInstance().showToast(getString(R.string.copied_succeed));
                }
                break;
            case R.id.share_to_qq:
                showShareDialog();
                // The QQ shares get the saved file path, while the WeChat shares below get the
                // in-memory bitmap. The fourth argument is 0 here and 1 in the Qzone case.
                ShareHelper.shareBitmapToQQ(this, getQqLoginHelper(), PreferenceManager.getInstance().getUserId(), 0, appName, getShareInfo(false), mPosterSavePath);
                if (null != mShareDialog) {
                    mShareDialog.dismiss();
                }
                break;
            case R.id.share_to_qzone:
                showShareDialog();
                ShareHelper.shareBitmapToQQ(this, getQqLoginHelper(), PreferenceManager.getInstance().getUserId(), 1, appName, getShareInfo(false), mPosterSavePath);
                if (null != mShareDialog) {
                    mShareDialog.dismiss();
                }
                break;
            case R.id.share_to_wechat:
            case R.id.ll_share_to_wechat:
                showShareDialog();
                // Same as the moments case except that the second argument is 0 instead of 1.
                ShareHelper.shareBitmapToWechat(this, 0, getShareInfo(false), mBitmap);
                if (null != mShareDialog) {
                    mShareDialog.dismiss();
                }
                break;
            case R.id.share_to_moments:
            case R.id.ll_share_to_moments:
                showShareDialog();
                ShareHelper.shareBitmapToWechat(this, 1, getShareInfo(false), mBitmap);
                if (null != mShareDialog) {
                    mShareDialog.dismiss();
                }
                break;
            case R.id.tv_cancel:
                if (null != mShareDialog) {
                    mShareDialog.dismiss();
                }
                break;
            case R.id.ll_share_save:
            case R.id.share_save:
                showShareDialog();
                // The PNG was already written by showShareDialog. On success the path is shown and
                // a media scan is broadcast so the gallery picks up the file. With no posters,
                // showShareDialog returns before saving, so its "no posters" toast is followed by
                // the save-failed toast.
                if (mPosterSaved) {
                    ToastUtils.getInstance().showToast("图片保存在" + mPosterSavePath);
                    galleryAddPic(mPosterSavePath);
                } else {
                    ToastUtils.getInstance().showToast("图片保存失败");
                }
                if (null != mShareDialog) {
                    mShareDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no stored WeChat id, shows a dialog that is created once and then reused; its save
     * button reaches onSaveWechatClick. Otherwise opens MomentsActivity.
     */
    private void bindWechat() {
        if (TextUtils.isEmpty(PreferenceManager.getInstance().getUserWechet())) {
            if (null == mBindWechatDialog) {
                mBindWechatDialog = new BindWechatDialog(this, R.style.AddBroadcastDialogStyle);
                mBindWechatDialog.setOnSaveWechatClickListener(this);
            }
            mBindWechatDialog.show();
        } else {
            startActivity(new Intent(this, MomentsActivity.class));
        }
    }

    /**
     * Returns null before the data has loaded. Otherwise title and intro are fixed, the link is
     * the server's share link, and the image is the poster URL of the page currently shown.
     */
    private ShareInfo getShareInfo(boolean isQQ) {
        if (null == mResponse) {
            return null;
        }
        InvitationData data = mResponse.getData();
        ShareInfo.ShareInfoBean bean = new ShareInfo.ShareInfoBean();
        bean.setTitle("花灯app");
        bean.setIntro("为你点亮爱的花灯");
        bean.setLink(data.getShare_link());
        bean.setImage(((PosterFragment) mAdapter.getItem(mViewPager.getCurrentItem())).getPosterUrl());
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShare_info(bean);
        return shareInfo;
    }


    public QQLoginHelper getQqLoginHelper() {
        return qqLoginHelper;
    }

    /**
     * Dereferences mResponse without a null check, so it needs the data to be loaded. mPosterSaved
     * is cleared first, so a skipped or failed save is never reported as a success. For current
     * page 2, the file is the save directory plus huadeng_share_2.png, which overwrites any
     * earlier save of that page.
     */
    private void showShareDialog() {
        mPosterSaved = false;
        if (TextUtils.isEmpty(appName)) {
            // The app name is read from resources once and cached for the QQ shares.
            appName = getResources().getString(com.lihang.R.string.app_name);
        }
        InvitationData data = mResponse.getData();
        if (null == data || data.getPosters().size() == 0) {
            ToastUtils.getInstance().showToast("暂无海报分享");
            return;
        }
        mBitmap = ((PosterFragment) mAdapter.getItem(mViewPager.getCurrentItem())).getBitmap();
        mPosterSavePath = AppHelper.getSaveImagePathDir() + "huadeng_share_" + mViewPager.getCurrentItem() + ".png";
        // The PNG is written on this thread, so the file is complete when the callers in onClick
        // use it.
        new SaveBitmap( mPosterSavePath ).run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == RC_ADD_WECHAT) {
            mLayoutNoWechat.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Called before the adapter exists when the listener fires early, hence the guard. Moving
        // from page 1 to page 2 marks fragment 2 selected, unmarks fragment 1 and records 2.
        if (null == mAdapter)
            return;
        ((PosterFragment) mAdapter.getItem(i)).changeSelected(true);
        ((PosterFragment) mAdapter.getItem(mLastSelectedPosition)).changeSelected(false);
        mLastSelectedPosition = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }


    /**
     * Writes the outer mBitmap to the given path and records the result in the outer mPosterSaved.
     */
    class SaveBitmap implements Runnable{
        private String path;

        public SaveBitmap(String savePath){
            this.path = savePath;
        }
        @Override
        public void run() {
            // mBitmap is read when run is called, not when SaveBitmap is built.
            saveBitmapToFile(mBitmap);
        }

        /**
         * A failure in createNewFile is only logged, because FileOutputStream creates or truncates
         * the file itself.
         */
        private void saveBitmapToFile(Bitmap bitmap) {
            File file = new File(path);//将要保存图片的路径
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the stream cannot be opened, nothing is written and the poster stays marked unsaved.
            if (fos == null) {
                return;
            }
            try {
                // PNG is lossless, so the quality value 100 has no effect. A null bitmap throws
                // here, is logged, and leaves the poster marked unsaved.
                mPosterSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failure in flush or close clears the flag even when compress had succeeded, since
            // the file may be incomplete.
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                mPosterSaved = false;
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                mPosterSaved = false;
            }
        }
    }


    @Override
    public void onSaveWechatClick(final String wechat) {
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", "wechat");
        params.put("value", wechat);

        PopLoading.getInstance().setText("正在保存").show(this);

        String url = ApiUtils.getApiUserSet();
        NormalPostRequest jsObjectRequest2 = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                PopLoading.getInstance().hide(InviteFriendActivity.this);
                if (!MySingleton.showErrorCode(InviteFriendActivity.this, jsonObject)) {
                    ToastUtils.getInstance().showToast(InviteFriendActivity.this, "微信保存成功");
                    mLayoutNoWechat.setVisibility(View.GONE);
                    PreferenceManager.getInstance().setUserWechat(wechat);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(InviteFriendActivity.this);
                MySingleton.showVolleyError(InviteFriendActivity.this, volleyError);
            }
        }, params);

        // Same retry schedule as loadData: 5, 10, 20 and 40 second timeouts.
        jsObjectRequest2.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsObjectRequest2);
    }

    /**
     * On API 19 and up, scans the single file and, once the scan completes, broadcasts a scan
     * intent with the URI the scanner returned. Below 19, broadcasts ACTION_MEDIA_MOUNTED for the
     * file's parent directory.
     */
    private void refreshGallery(String fileName) {
        File file = new File(fileName);
        if(Build.VERSION.SDK_INT >=19){
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            sendBroadcast(mediaScanIntent);
                        }
                    });
        }else{
            String relationDir = file.getParent();
            File file1 = new File(relationDir);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile())));
        }
    }

    private void galleryAddPic(String filePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(filePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onHeightChange(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        if (height > params.height) {
            params.height = height;
            mViewPager.setLayoutParams(params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the poster bitmap reference when the activity is destroyed.
        mBitmap = null;
    }

    //获取sd卡图片保存路径
    private String getPath(){
        // Builds external storage/huadeng/img/ with a trailing separator, so a file name can be
        // appended directly, and creates the directories if they are missing.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(path);
        stringBuffer.append(File.separator);
        stringBuffer.append("huadeng");
        stringBuffer.append(File.separator);
        stringBuffer.append("img");
        stringBuffer.append(File.separator);
        File file = new File(stringBuffer.toString());
        if(!file.exists()){
            file.mkdirs();
        }
        return stringBuffer.toString();
    }
}
