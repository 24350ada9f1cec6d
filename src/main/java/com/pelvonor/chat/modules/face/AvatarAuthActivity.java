/*
 * Shows the user's avatar-verification state and offers three actions: run face validation, pick a
 * new avatar, or ask for manual review. Face validation runs in FaceValidateActivity, started for
 * a result. That result comes back through onActivityResult, which calls validateResult to redraw
 * the panels. Picking an avatar goes through AndroidImagePicker into onImageCropCompleteListener.
 * That listener uploads the bitmap through UploadTaskManager and then registers the file name with
 * a Volley request. The start button's text doubles as state: after a failed validation it
 * changes, and the same button then opens the picker. back() passes the validation outcome to the
 * caller only if a result arrived during this visit.
 */
package com.pelvonor.chat.modules.face;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AvatarAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for FaceValidateActivity. It must match the case in onActivityResult, or
     * returned results are ignored.
     */
    private final static int RC_AVATAR_VALIDATE = 0x01;
    private TitleBarLayout mTitleBar;
    private TextView mTvStartAuth, mTvUpdateAvater, mTvValidateTip, mTvValidateTitle, mTvCustomerService;
    private SimpleDraweeView mSdvAvatar, mSdvUserAvatar;
    private ImageView mIvValidateSignet;
    /**
     * mIsValidate is read once from the intent and picks the initial layout. mIsValidateSucceed
     * holds the latest returned outcome, which back() sends to the caller.
     */
    private boolean mIsValidate, mIsValidateSucceed;
    private View mViewNoValidate, mViewValidateResult, mViewBottomBtn;
    /**
     * Becomes true only when a validation result carrying a "succeed" extra arrives. It decides
     * whether back() calls setResult.
     */
    private boolean doValidate;
    /**
     * Holds either the avatar passed in the intent or the file name of the latest upload. When it
     * is empty, the stored user avatar is shown instead.
     */
    private String mAvatar;
    /**
     * permissionCheck is given this array with request code 1. Validation starts only when that
     * call returns true.
     */
    private String[] permissionMustNeedManifest = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_auth);
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("头像认证");
        mTitleBar.setOnBarClickListener(this);
        // Without the extra this defaults to false, so the not-validated layout is shown.
        mIsValidate = getIntent().getBooleanExtra("is_validate", false);
        if (getIntent().hasExtra("avatar")) {
            mAvatar = getIntent().getStringExtra("avatar");
        }

        // initView must run before mTvCustomerService gets its click listener below, because
        // initView is where that field is first assigned.
        initView();
        mTvStartAuth = findViewById(R.id.tv_start_auth);
        mTvUpdateAvater = findViewById(R.id.tv_update_avatar);
        mTvStartAuth.setOnClickListener(this);
        mTvUpdateAvater.setOnClickListener(this);
        mTvCustomerService.setOnClickListener(this);

        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mSdvUserAvatar = findViewById(R.id.iv_user_avatar);

        // The validated branch draws the same layout as validateResult(true). The else branch sets
        // the start button to the exact text that onClick compares against to start validation.
        if (mIsValidate) {
            mViewNoValidate.setVisibility(View.GONE);
            mViewValidateResult.setVisibility(View.VISIBLE);
            mTvValidateTitle.setText("头像认证成功");
            mTvValidateTip.setText("（人脸信息与头像相识度高，确认头像为本人）");
            mIvValidateSignet.setImageResource(R.drawable.img_invalidate_succeed);
            mViewBottomBtn.setVisibility(View.GONE);
        } else {
            mViewValidateResult.setVisibility(View.GONE);
            mViewNoValidate.setVisibility(View.VISIBLE);
            mTvStartAuth.setText("开始认证");
            mViewBottomBtn.setVisibility(View.VISIBLE);
            mTvUpdateAvater.setVisibility(View.VISIBLE);
            mTvCustomerService.setVisibility(View.GONE);
            mSdvAvatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        }

        // The top avatar prefers the intent's "avatar" extra. An empty or missing extra falls back
        // to the preference value.
        if (TextUtils.isEmpty(mAvatar)) {
            mSdvUserAvatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        } else {
            mSdvUserAvatar.setImageURI(OtherUtils.getFileUrl(mAvatar));
        }
    }

    /**
     * On success, only the result panel stays visible. On failure, the result panel shows the
     * failure image, the update button is hidden and the customer-service link appears. The start
     * button is relabelled so that onClick sends its next tap to uploadAvatar.
     */
    private void validateResult(boolean succeed) {
        mIsValidateSucceed = succeed;
        if (succeed) {
            mViewNoValidate.setVisibility(View.GONE);
            mViewValidateResult.setVisibility(View.VISIBLE);
            mTvValidateTitle.setText("头像认证成功");
            mTvValidateTip.setText("（人脸信息与头像相识度高，确认头像为本人）");
            mIvValidateSignet.setImageResource(R.drawable.img_invalidate_succeed);
            mViewBottomBtn.setVisibility(View.GONE);
        } else {
            mTvValidateTitle.setText("抱歉，头像认证失败");
            mTvValidateTip.setText("（人脸信息与头像相识度低，请更换你的头像）");
            mViewValidateResult.setVisibility(View.VISIBLE);
            mIvValidateSignet.setImageResource(R.drawable.img_invalidate_failed);
            mViewBottomBtn.setVisibility(View.VISIBLE);
            mTvUpdateAvater.setVisibility(View.GONE);
            // This label change reroutes tv_start_auth. Its text no longer equals the start label,
            // so onClick takes the uploadAvatar branch.
            mTvStartAuth.setText("更换头像");
            mTvCustomerService.setVisibility(View.VISIBLE);
            mViewNoValidate.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mViewNoValidate = findViewById(R.id.ll_no_validate);
        mViewValidateResult = findViewById(R.id.ll_validated_result);
        mViewBottomBtn = findViewById(R.id.ll_bottom_btn);
        mTvValidateTip = findViewById(R.id.tv_validate_tip);
        mTvValidateTitle = findViewById(R.id.tv_validate_title);
        mIvValidateSignet = findViewById(R.id.iv_validate_signet);
        mTvCustomerService = findViewById(R.id.tv_customer_service);

        // Html.fromHtml turns the font tag into a coloured span on the trailing part of the text.
        mTvCustomerService.setText(Html.fromHtml("认证总是失败？" + "<font color='#FB396F'>点我人工审核</>"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_auth:
                // The button's current text decides the action. While it equals the label set in
                // onCreate, a tap starts validation. After a failure relabels it, a tap opens the
                // avatar picker.
                if ("开始认证".equalsIgnoreCase(mTvStartAuth.getText().toString())) {
                    startValidate();
                } else {
                    uploadAvatar();
                }
                break;
            case R.id.tv_update_avatar:
                uploadAvatar();
                break;
            case R.id.tv_customer_service:
                requestCustomerService();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return with a "succeed" extra changes anything. A cancelled return or a
        // missing extra leaves doValidate and the panels unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_AVATAR_VALIDATE:
                    if (data != null) {
                        if (data.hasExtra("succeed")) {
                            doValidate = true;
                            // If the extra's value cannot be read as a boolean, the false default
                            // makes this count as a failure.
                            validateResult(data.getBooleanExtra("succeed", false));
                        }
                    }
                    break;
            }
        }
        // The superclass is still called for every request code and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startValidate() {
        // When permissionCheck returns false, nothing is started here, and the user must tap
        // again.
        if (permissionCheck(permissionMustNeedManifest, 1)) {
            startActivityForResult(new Intent(this, FaceValidateActivity.class), RC_AVATAR_VALIDATE);
        }
    }

    /**
     * 头像上传成功后刷新显示
     */
    private void uploadAvatarSucceed(String avatar) {
        LogUtil.log("newAvatarUrl --> " + avatar);
        // Both avatar views are switched to the new file name so they stay in step with mAvatar.
        mAvatar = avatar;
        mSdvUserAvatar.setImageURI(OtherUtils.getFileUrl(mAvatar));
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(mAvatar));
    }

    /**
     * 图片选择及裁剪回调
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            // The loading popup opened here is hidden on every callback path below: upload
            // failure, an empty upload result, an API response and an API error.
            PopLoading.getInstance().setText("正在保存").show(AvatarAuthActivity.this);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> result) {
                    // Any null or empty piece of the result goes to the else branch with the
                    // upload-failed toast: a null list, an empty list, a null first entry or an
                    // empty file name. Only the first entry is used.
                    if (!(result == null || result.isEmpty() || result.get(0) == null || result.get(0).getFile_name() == null || result.get(0).getFile_name().isEmpty())) {
                        final String newAvatarUrl = result.get(0).getFile_name();

                        // The uploaded file's name is passed to the avatar-create API as its
                        // avatars parameter.
                        final String url = ApiUtils.getApiAvatarCreate("&avatars=" + newAvatarUrl);
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    PopLoading.getInstance().hide(AvatarAuthActivity.this);
                                    // The new avatar is applied only when showErrorCode returns
                                    // false for the response.
                                    if (!MySingleton.showErrorCode(AvatarAuthActivity.this, response)) {
                                        uploadAvatarSucceed(newAvatarUrl);
                                        ToastUtils.getInstance().showToast("头像修改成功");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                PopLoading.getInstance().hide(AvatarAuthActivity.this);
                            }
                        });

                        // Volley's DefaultRetryPolicy(5000, 3, 1.0f) gives each attempt a 5000 ms
                        // timeout and allows three retries. With a backoff multiplier of 1.0 the
                        // timeout stays at 5000 ms, so there are at most four attempts.
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                    } else {
                        PopLoading.getInstance().hide(AvatarAuthActivity.this);
                        ToastUtils.getInstance().showToast(AvatarAuthActivity.this, "上传文件失败");
                    }
                }

                @Override
                public void onFailure(int taskId, int code, int errorStatus) {
                    PopLoading.getInstance().hide(AvatarAuthActivity.this);
                    ToastUtils.getInstance().showToast(AvatarAuthActivity.this, "图片上传失败，请重新尝试");
                }
            });
        }
    };

    private void uploadAvatar() {
        // The cropped bitmap comes back through onImageCropCompleteListener, which does the upload
        // and the API registration.
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteListener);
    }

    private void requestCustomerService() {
        // The manual-review request is sent to customer service as a ticket. Its response is only
        // checked for an error before the success toast.
        String url = ApiUtils.getApiTicketSumbit() + "&title=" + Uri.encode("头像认证失败，申请人工审核");
        // The popup shown here is hidden in both the response listener and the error listener.
        PopLoading.getInstance().setText("数据请求中...").show(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(AvatarAuthActivity.this);
                try {
                    if (!MySingleton.showErrorCode(AvatarAuthActivity.this, response)) {
                        ToastUtils.getInstance().showToast("人工审核提交成工，请等待客服操作。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                PopLoading.getInstance().hide(AvatarAuthActivity.this);
            }
        });
        // This request uses the same policy as the avatar request: a 5000 ms timeout per attempt
        // and up to four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    @Override
    public void onBarBackClick() {
        // The title-bar back button and the system back button both go through back(), so the
        // caller gets the same result either way.
        back();
    }

    private void back() {
        // Without a validation result during this visit, the activity finishes without setResult,
        // and the caller receives the default cancelled result. For example, a failed validation
        // followed by back returns RESULT_OK with succeed set to false.
        if (doValidate) {
            Intent intent = new Intent();
            intent.putExtra("succeed", mIsValidateSucceed);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
