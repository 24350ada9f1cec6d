/*
 * Panel that shows today's earned points, the dating rules as clickable HTML, and the room cover,
 * with a control to add or change that cover. Once the layout is inflated it requests today_stat,
 * room_cover and dating_rules from the API and binds the parsed User. Tapping the cover area opens
 * the image picker with cropping; the cropped bitmap is uploaded, its file name is saved as the
 * user's room_cover through a second request, and the cover views are updated. PopLoading is shown
 * during the save and hidden on each result path. The code casts its Context to Activity, so the
 * view must be hosted in an Activity.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.htmlcontent.HtmlSpannableStringBuilder;
import com.pelvonor.chat.customview.htmlcontent.HtmlUrlSpanClickListener;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class DatingPushWillStartRuleLayout extends LinearLayout implements View.OnClickListener, HtmlUrlSpanClickListener {
    /**
     * For example, a money value of "12.5" formats as 今日已赚取12.5积分.
     */
    private static final String SCORE_FORMAT = "今日已赚取%s积分";

    private ImageView mIvCameraIcon;
    private SimpleDraweeView mCoverView;
    private TextView mTvAddUpdateCover;
    private TextView mTvTip;
    private TextView mTvTodayScore;
    private ProgressBar mProgressBar;
    private View mViewRulesContainer;

    public DatingPushWillStartRuleLayout(Context context) {
        super(context);
        init();
    }

    public DatingPushWillStartRuleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DatingPushWillStartRuleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DatingPushWillStartRuleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Children are inflated into this layout itself, so the views found in onFinishInflate are
     * direct descendants.
     */
    private void init() {
        inflate(getContext(), R.layout.dating_push_rule_layout, this);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * View fields stay null until this runs, and the initial data load starts here once they
     * exist.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTip = (TextView) findViewById(R.id.tv_rule_tile);
        mTvTodayScore = (TextView) findViewById(R.id.tv_today_score);
        mTvAddUpdateCover = (TextView) findViewById(R.id.tv_addupdate_cover);
        mIvCameraIcon = (ImageView) findViewById(R.id.iv_icon);
        mCoverView = (SimpleDraweeView) findViewById(R.id.sdv_cover);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        findViewById(R.id.fl_addupdate_corver).setOnClickListener(this);
        findViewById(R.id.tv_addupdate_cover).setOnClickListener(this);
        mViewRulesContainer = findViewById(R.id.ll_rule_container);
        initData();
    }

    public void bindData(User user) {
        mViewRulesContainer.setVisibility(VISIBLE);
        String value = "0";
        // The amount falls back to "0" when today_stat is missing, empty, or the literal text
        // "null" in any case.
        if (user.getToday_stat() != null && !TextUtils.isEmpty(user.getToday_stat().getMoney()) && !"null".equalsIgnoreCase(user.getToday_stat().getMoney()))
            value = user.getToday_stat().getMoney();
        mTvTodayScore.setText(String.format(SCORE_FORMAT, value));
        // This view is passed as the link listener, so links in the rules HTML call onUrlClick.
        SpannableStringBuilder style = HtmlSpannableStringBuilder.translateToSpannableString(getContext(), user.getDating_rules(), this);
        mTvTip.setText(style);
        // LinkMovementMethod is needed for the spans to receive taps at all.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tapped link from leaving a colored background.
        mTvTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // The cover branches mirror each other: no cover shows the camera icon and add text, while
        // a set cover shows the image and change text, which matches uploadCoverSucced.
        if (TextUtils.isEmpty(user.getRoom_cover())) {
            // 还没有设置封面
            mCoverView.setVisibility(GONE);
            mIvCameraIcon.setVisibility(VISIBLE);
            mTvAddUpdateCover.setText("添加封面");
        } else {
            // 已设置封面
            mCoverView.setVisibility(VISIBLE);
            mIvCameraIcon.setVisibility(GONE);
            mCoverView.setImageURI(OtherUtils.getFileUrl(user.getRoom_cover()));
            mTvAddUpdateCover.setText("修改封面");
        }
    }

    private void requestTask() {
        String url = ApiUtils.getApiUserInfo("live_banner_index|gender");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                object -> MySingleton.showErrorCode(getContext(), object),
                error -> {
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The frame and the text label both start the same pick-and-upload flow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_addupdate_corver || id == R.id.tv_addupdate_cover) {
            uploadCover();
        }
    }

    /**
     * 裁剪完成后上传封面，并保存为房间封面
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteCoverListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        // Runs after the user crops an image; nothing is saved until the upload returns a file
        // name.
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(getContext());
            // The bitmap is uploaded first, and only the returned file name is stored as the
            // cover.
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int appId, ArrayList<UploadFile> uploadFiles) {
                    // A null list, an empty list, a null first entry, or an empty file name all
                    // count as a failed upload, and the flow ends here with the loader hidden.
                    if (uploadFiles == null || uploadFiles.isEmpty() || uploadFiles.get(0) == null || uploadFiles.get(0).getFile_name() == null || uploadFiles.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(getContext());
                        ToastUtils.getInstance().showToast(getContext(), "上传文件失败");
                        return;
                    }
                    UploadFile uploadFile = uploadFiles.get(0);
                    // Sends uid, key room_cover and the uploaded file name as query parameters;
                    // only the first uploaded file is used.
                    String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=room_cover&value=" + uploadFile.getFile_name());
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(getContext());
                                // A false result from MySingleton.showErrorCode is treated as
                                // success, and the views are updated on the UI thread through the
                                // host Activity.
                                if (!MySingleton.showErrorCode(getContext(), response)) {
                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PopLoading.getInstance().hide(getContext());
                                            uploadCoverSucced(uploadFile.getFile_name());
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Any exception leaves the cover views unchanged; the loader has
                                // already been hidden at the start of the try block.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(getContext());
                        }
                    });
                    // A 5000 ms timeout with 3 retries and a backoff multiplier of 1.0, so each
                    // retry also waits 5000 ms.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                }

                // A failed upload never sends the room_cover request.
                @Override
                public void onFailure(int appId, int statusCode, int status) {
                    PopLoading.getInstance().hide(getContext());
                    ToastUtils.getInstance().showToast(getContext(), "图片上传失败，请重新尝试");
                }
            });
        }
    };

    /**
     * Switches the views to the cover-set state for the newly uploaded file.
     */
    private void uploadCoverSucced(String name) {
        ToastUtils.getInstance().showToast("设置封面成功");
        mCoverView.setImageURI(OtherUtils.getFileUrl(name));
        mCoverView.setVisibility(VISIBLE);
        mIvCameraIcon.setVisibility(GONE);
        mTvAddUpdateCover.setText("修改封面");
    }

    /**
     * Needs an Activity context because the picker is started from one.
     */
    private void uploadCover() {
        AndroidImagePicker.getInstance().pickAndCrop((Activity) getContext(), true, 1024, onImageCropCompleteCoverListener, true);
    }

    /**
     * The URL is ignored, so every link in the rules shows the same toast.
     */
    @Override
    public void onUrlClick(String url) {
        ToastUtils.getInstance().showToast("领取任务");
    }

    /**
     * Fetches the three fields that bindData reads and binds them in a single pass.
     */
    private void initData() {
        // The field names are joined with '|' in one parameter.
        String url = ApiUtils.getApiUserInfo("today_stat|room_cover|dating_rules");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                mProgressBar.setVisibility(View.GONE);
                try {
                    // The User is parsed and bound only when showErrorCode returns false; parsing
                    // or binding errors are caught and printed.
                    if (!MySingleton.showErrorCode(getContext(), object)) {
                        User user = JSON.parseObject(object.toString(), User.class);
                        bindData(user);
                    } else {
                        ToastUtils.getInstance().showToast("加载失败，点此重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The progress bar is hidden on both success and error, so it never stays spinning
                // after a response.
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // Zero retries, so a single attempt with a 5000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
