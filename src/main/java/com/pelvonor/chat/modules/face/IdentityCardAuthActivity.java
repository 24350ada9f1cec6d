/*
 * Runs real-name verification: it reads the user's name, ID number and either bank and Alipay
 * details or a family number from the launching intent, asks for camera permission, and launches
 * OfflineFaceLivenessActivity to capture a face. When that screen returns an image path, the image
 * file is checked, an access token is fetched, and the image is read into Base64 and deleted. The
 * form and image are then posted to the auth-create API with Volley, and the server reply opens a
 * success or failure dialog. filePath and base64Img carry state between these callbacks, so the
 * image must be read before delete() runs.
 */
package com.pelvonor.chat.modules.face;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.bdface.APIService;
import com.pelvonor.chat.bdface.AccessToken;
import com.pelvonor.chat.bdface.Config;
import com.pelvonor.chat.bdface.FaceException;
import com.pelvonor.chat.bdface.LivenessVsIdcardResult;
import com.pelvonor.chat.bdface.OnResultListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.AuthFailDialog;
import com.pelvonor.chat.customview.dialog.CommitSucDialog;
import com.pelvonor.chat.customview.dialog.CustomerServiceDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.json.JSONObject;

public class IdentityCardAuthActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout mTitleBar;
    /**
     * Defaults to true when the extra is absent. It decides which extras initDataFromIntent reads
     * and which fields commit sends, including auth_type "1" for personal or "2" for family.
     */
    private boolean mIsPersonalAuth;
    private String mName;//姓名
    private String mICNumber;//身份证号
    private String mBankCardNumber;//银行卡号
    private String mAliPayId;//支付宝账号
    private String mFamilyId;//亲友号
    /**
     * Request code that links the startActivityForResult call in toValidate to the check in
     * onActivityResult.
     */
    public static final int OFFLINE_FACE_LIVENESS_REQUEST = 100;
    private static final int RC_PERMISSION = 101;
    /**
     * Path of the captured face image, returned by the liveness screen under "bestimage_path". It
     * is set in onActivityResult, reset to "" when the token fetch fails, and removed from disk by
     * delete().
     */
    private String filePath;
    /**
     * Holds the encoded face image. It is set only after a token is obtained, and commit adds it
     * as auth_face only when it is non-empty.
     */
    private String base64Img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_card_auth_activity);
        // Both init callbacks only log, so a failed SDK start does not disable the start button.
        FaceSDKManager.getInstance().initialize(this, Config.licenseID, "idl-license.face-android", new IInitCallback() {
            @Override
            public void initSuccess() {
                LogUtil.log("人脸识别初始化成功");
            }

            @Override
            public void initFailure(int errCode, String msg) {
                LogUtil.log("人脸识别初始化失败");
            }
        });
        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("实名认证");
        mTitleBar.setOnBarClickListener(this);
        findViewById(R.id.tv_start_auth).setOnClickListener(this);
        initDataFromIntent();

        // APIService is set up here with the activity, and again in initAccessToken with the
        // application context just before the token request.
        APIService.getInstance().init(IdentityCardAuthActivity.this);
    }

    private void initDataFromIntent() {
        Intent intent = getIntent();
        // Only the extras for the chosen mode are read; the fields for the other mode stay null.
        mIsPersonalAuth = intent.getBooleanExtra("is_personal_auth", true);
        mName = intent.getStringExtra("name");
        mICNumber = intent.getStringExtra("ic_number");
        if (mIsPersonalAuth) {
            mBankCardNumber = intent.getStringExtra("bank_card_number");
            mAliPayId = intent.getStringExtra("alipay_id");
        } else {
            mFamilyId = intent.getStringExtra("family_id");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start_auth: {
                permissionChecked();
            }
            break;

        }
    }

    /**
     * 动态申请相机权限
     */
    private void permissionChecked() {
        // If the camera is already granted, liveness starts at once; otherwise
        // onRequestPermissionsResult continues the flow.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA
            }, RC_PERMISSION);
        } else {
            toValidate();
        }
    }

    /**
     * 启动活体检测
     */
    private void toValidate() {
        startActivityForResult(new Intent(this,
                OfflineFaceLivenessActivity.class), OFFLINE_FACE_LIVENESS_REQUEST);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and only shows the toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toValidate();
            } else {
                ToastUtils.getInstance().showToast("请开启相机权限");
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only non-null data is acted on. A capture screen that finishes without setting a result,
        // as it does on timeout, returns null data, so nothing further happens.
        if (requestCode == OFFLINE_FACE_LIVENESS_REQUEST && data != null) {
            filePath = data.getStringExtra("bestimage_path");
            initAccessToken();
        }
    }

    private void policeVerify() {
        PopLoading.getInstance().setText("公安身份核实中...").show(this);
        APIService.getInstance().policeVerify(mName, mICNumber, filePath, new OnResultListener<LivenessVsIdcardResult>() {
            @Override
            public void onResult(LivenessVsIdcardResult result) {
                PopLoading.getInstance().hide(IdentityCardAuthActivity.this);
                // A score of exactly 80 passes and leads to delete then commit; 79.9 or a null
                // result shows the failure dialog.
                if (result != null && result.getScore() >= 80) {
                    delete();
                    commit();
                } else {
                    showAuthFailDialog("失败：公安验证分数过低");
                }
            }

            @Override
            public void onError(FaceException e) {
                PopLoading.getInstance().hide(IdentityCardAuthActivity.this);
                delete();
                LogUtil.log("code --> " + e.getErrorCode());
                String error = "认证失败";
                // Known error codes map to specific messages. Any other code keeps the generic
                // "认证失败", and the image file is removed before the dialog appears.
                switch (e.getErrorCode()) {
                    case 222351:
                        error = "失败：身份证号码与姓名不匹配";
                        break;
                    case 222352:
                    case 222353:
                        error = "失败：身份证号码格式错误";
                        break;
                    case 222354:
                        error = "失败：公安库里不存在此身份证号";
                        break;
                }
                showAuthFailDialog(error);
            }
        });
    }

    /**
     * 以API Key，Secret Key获取AccessToken，成功后读取图片并提交认证
     */
    private void initAccessToken() {
        // Checked before the loading popup is shown, so a missing file only produces a toast.
        if (!new File(filePath).exists()) {
            ToastUtils.getInstance().showToast("文件不存在，请重新尝试");
            return;
        }
        PopLoading.getInstance().setText("获取token..").show(this);
        APIService.getInstance().init(getApplicationContext());
        APIService.getInstance().setGroupId(Config.groupID);
        APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {

                PopLoading.getInstance().hide(IdentityCardAuthActivity.this);
                // The token itself is not used here; it only gates the upload. If readFile throws,
                // the popup is already hidden, the exception is printed, and the file stays on
                // disk with no commit.
                if (result != null && !TextUtils.isEmpty(result.getAccessToken())) {
                    try {
                        byte[] buff = readFile(filePath);
                        // NO_WRAP produces a single line of Base64 with no line breaks, so the
                        // string can be sent as one form value.
                        base64Img = new String(Base64.encode(buff, Base64.NO_WRAP));
                        // This must follow readFile, because deleting first would leave nothing to
                        // read; after it runs, the image exists only in base64Img.
                        delete();
                        commit();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (result != null) {
                    filePath = "";
                    showToast("在线活体token获取失败，请重新尝试");
                } else {
                    filePath = "";
                    showToast("在线活体token获取失败，请重新尝试");
                }

            }

            @Override
            public void onError(FaceException error) {
                filePath = "";
                PopLoading.getInstance().hide(IdentityCardAuthActivity.this);
                showToast("在线活体token获取失败，请重新尝试");
            }
        }, Config.apiKey, Config.secretKey);
    }

    public static byte[] readFile(String filePath) throws IOException {
        return readFile(new File(filePath));
    }

    /**
     * Reads a whole file into memory. The long length is cast to int, and a mismatch means the
     * file is too large, e.g. 3,000,000,000 bytes casts to a negative int and raises the
     * IOException. readFully fails if fewer bytes are available, and the finally block closes the
     * file on every path.
     */
    public static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longLength = f.length();
            int length = (int) longLength;
            if (length != longLength) {
                throw new IOException("File size >= 2 GB");
            }
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }


    /**
     * The boolean result of File.delete is ignored, so a failed delete goes unnoticed.
     */
    private void delete() {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * Builds the form from the stored fields and posts it once. The loading popup is hidden in
     * both the success and error listeners.
     */
    private void commit() {
        PopLoading.getInstance().setText("提交中").show(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("card_name", mName);//姓名
        params.put("card_id", mICNumber);//身份证号

        if (mIsPersonalAuth) {
            // bank_id is added even when it is null, while alipay_id is added only when present.
            params.put("bank_id", mBankCardNumber);//银行卡号

            if (mAliPayId != null) {
                params.put("alipay_id", mAliPayId);//支付宝帐号
            }

        } else {
            params.put("auth_type_id", mFamilyId);//亲友号
        }
        if (base64Img != null && base64Img.length() > 0) {
            params.put("auth_face", base64Img);//人脸照片
        }
        params.put("auth_type", mIsPersonalAuth ? "1" : "2");
        String url = ApiUtils.getApiAuthCreate();

        NormalPostRequest mVolleyRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(IdentityCardAuthActivity.this);
                try {
                    // Success requires "status" to equal "ok". Any other reply shows err_msg in
                    // the failure dialog, and optString yields "" when that key is missing.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        if (response.has("gender")) {
                            int userGender = response.optInt("gender", 0);
                            // Only genders 1 or 2 that differ from the stored value are applied.
                            // That change also resets the three PreferenceManager2 flags; a reply
                            // of 0 or the same gender leaves everything untouched.
                            if ((userGender == 1 || userGender == 2) && userGender != PreferenceManager.getInstance().getUserGender()) {
                                PreferenceManager.getInstance().setUserGender(userGender);
                                PreferenceManager2.getInstance().setFirstPayClose(false);
                                PreferenceManager2.getInstance().setAvchatMask(false);
                                PreferenceManager2.getInstance().setAvchatMaskTips(true);
                            }
                        }
                        UserHelper.getInstance().refreshUserInfo();
                        CommitSucDialog commitSucDialog = new CommitSucDialog(IdentityCardAuthActivity.this, R.style.AddBroadcastDialogStyle);
                        commitSucDialog.show();
                        String title = "认证成功";
                        commitSucDialog.bindData(title);
                        //点击确定后退出界面
                        commitSucDialog.setYesClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // finishAffinity closes this activity and the ones below it in the
                                // task, so the user leaves the whole verification flow.
                                IdentityCardAuthActivity.this.finishAffinity();
                                IdentityCardAuthActivity.this.supportFinishAfterTransition();
                            }
                        });
                    } else {
                        String error = response.optString("err_msg");
                        showAuthFailDialog(error);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MySingleton.showVolleyError(IdentityCardAuthActivity.this, error);
                PopLoading.getInstance().hide(IdentityCardAuthActivity.this);
            }
        }, params);

        // Sets a 5000 ms timeout with 0 retries, so the auth request is sent exactly once.
        mVolleyRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(mVolleyRequest);
    }

    /**
     * Both buttons finish this screen with RESULT_OK and re_auth false. The customer-service
     * button also sets show_kefu true, which lets the caller tell the two choices apart.
     */
    private void showAuthFailDialog(String title) {
        AuthFailDialog authFailDialog = new AuthFailDialog(this, R.style.AddBroadcastDialogStyle);
        authFailDialog.setKeFuClick(view -> {
            Intent data = new Intent();
            data.putExtra("re_auth", false);
            data.putExtra("show_kefu", true);
            setResult(RESULT_OK, data);
            finish();
        });
        authFailDialog.setReAuthClick(view -> {
            Intent data = new Intent();
            data.putExtra("re_auth", false);
            setResult(RESULT_OK, data);
            finish();
        });
        authFailDialog.show();
        authFailDialog.setTitle(title);
    }

    private void showFeedbackDialog() {
        CustomerServiceDialog customerServiceDialog = new CustomerServiceDialog(IdentityCardAuthActivity.this, R.style.AddBroadcastDialogStyle);
        customerServiceDialog.show();
        customerServiceDialog.setContent("请微信扫码客服二维码进行人工认证");
    }

    /**
     * 获取剩余的实名认证次数
     */
    private void getAuthRestTimes() {
        // Asks the user-info endpoint for the auth_rest_times field and parses the reply into a
        // User.
        String url = ApiUtils.getApiUserInfo("auth_rest_times");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (response.has("status")) {
                    String status = response.getString("status");
                    if (status.equals("ok")) {
                        User user;
                        if ((user = JSONUtil.fromJSON(response, User.class)) != null) {
                            user.getAuth_rest_times();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }, error -> MySingleton.showVolleyError(IdentityCardAuthActivity.this, error));
        // Unlike commit, this read allows 3 retries at a 5000 ms timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    private void showToast(final String msg) {
        // Posts the toast to the UI thread, so it can be called from SDK callbacks that may arrive
        // on other threads.
        runOnUiThread(() -> ToastUtils.getInstance().showToast(msg));
    }


}
