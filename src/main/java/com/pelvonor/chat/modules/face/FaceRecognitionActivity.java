/*
 * Runs the real-name face check: the start button asks for camera permission, then opens the
 * liveness screen, whose result carries the path of the best captured image. With that path in
 * filePath, initAccessToken fetches an API token, reads and Base64-encodes the image into
 * base64Img, deletes the file and calls commit. commit posts the image to one of two endpoints,
 * chosen by mFrom. A loading popup is shown before each network step and hidden in its callbacks,
 * and a successful answer shows a dialog whose confirm button closes the screen.
 */
package com.pelvonor.chat.modules.face;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.bdface.APIService;
import com.pelvonor.chat.bdface.AccessToken;
import com.pelvonor.chat.bdface.Config;
import com.pelvonor.chat.bdface.FaceException;
import com.pelvonor.chat.bdface.OnResultListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.CommitSucDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.json.JSONObject;

public class FaceRecognitionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the liveness screen. Its value, 101, equals RC_PERMISSION, but permission
     * results and activity results arrive through different callbacks, so the two do not collide.
     */
    public static final int OFFLINE_FACE_LIVENESS_REQUEST = 1 * 101;
    private static final int RC_PERMISSION = 101;

    private TitleBarLayout mTitleBar;
    public TextView mTvContent;
    private String filePath;
    private String base64Img;
    private String mFrom; // 从哪里发起的实名认证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_card_auth_activity);

        // Starts the face SDK with the license before the user can press start; both outcomes are
        // only logged, so a failed init does not block the button.
        FaceSDKManager.getInstance().initialize(FaceRecognitionActivity.this, Config.licenseID, "idl-license.face-android", new IInitCallback() {
            @Override
            public void initSuccess() {
                LogUtil.log("人脸识别初始化成功");
            }

            @Override
            public void initFailure(int errCode, String errMsg) {
                LogUtil.log("人脸识别初始化失败");
            }
        });

        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("实名认证");
        mTitleBar.setOnBarClickListener(this);

        findViewById(R.id.tv_start_auth).setOnClickListener(this);
        mTvContent = (TextView) findViewById(R.id.tv_content);

        mTvContent.setText("系统将通过人脸识别来确定该操作为实名认证用户本人操作\n（请确保针对手机，光线充足）");

        initDataFromIntent();
        // The API service is set up again with the application context in initAccessToken, right
        // before the token request.
        APIService.getInstance().init(this);
    }

    private void initDataFromIntent() {
        mFrom = getIntent().getStringExtra("from");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_auth:
                permissionChecked();
                break;
        }
    }

    private void permissionChecked() {
        // Asks for the camera only when it is not granted yet; otherwise the liveness screen opens
        // at once, and onRequestPermissionsResult continues the flow after the prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_PERMISSION);
        } else {
            toValidate();
        }
    }

    private void toValidate() {
        Intent intent = new Intent(this, OfflineFaceLivenessActivity.class);
        startActivityForResult(intent, OFFLINE_FACE_LIVENESS_REQUEST);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION) {
            // An empty grantResults, as when the prompt is interrupted, counts as a denial and
            // only shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toValidate();
            } else {
                ToastUtils.getInstance().showToast("请开启相机权限");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent is accepted whatever the result code, so a missing "bestimage_path"
        // leaves filePath null.
        if (requestCode == OFFLINE_FACE_LIVENESS_REQUEST && data != null) {
            filePath = data.getStringExtra("bestimage_path");
            initAccessToken();
        }
    }

    private void initAccessToken() {
        File file = new File(filePath);
        // The check runs before any token request, so no loading popup is left open when the image
        // is gone.
        if (!file.exists()) {
            ToastUtils.getInstance().showToast("文件不存在，请重新尝试");
            return;
        }
        PopLoading.getInstance().setText("获取token..").show(this);
        APIService.getInstance().init(getApplicationContext());
        APIService.getInstance().setGroupId(Config.groupID);
        APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                PopLoading.getInstance().hide(FaceRecognitionActivity.this);
                // Only a token that is present and non-empty continues to encoding and upload; a
                // missing or empty token clears filePath and shows the failure toast.
                if (result != null && !TextUtils.isEmpty(result.getAccessToken())) {
                    try {
                        byte[] buf = readFile(filePath);
                        // NO_WRAP keeps the Base64 text on one line so it can go as a single form
                        // value.
                        base64Img = new String(Base64.encode(buf, Base64.NO_WRAP));
                        // The file is removed once its bytes are in base64Img, so commit works
                        // from memory only.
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
                PopLoading.getInstance().hide(FaceRecognitionActivity.this);
                showToast("在线活体token获取失败，请重新尝试");
            }
        }, Config.apiKey, Config.secretKey);
    }

    public static byte[] readFile(String fileName) throws IOException {
        return readFile(new File(fileName));
    }

    /**
     * Reads the whole file into one array; the file is closed in finally even when the size check
     * or the read throws.
     */
    public static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longlength = f.length();
            final int length = (int) longlength;
            // A length that does not fit an int changes under the cast: a 2,147,483,648-byte file
            // becomes -2,147,483,648, the values differ, and the read is refused.
            if (length != longlength) {
                throw new IOException("File size >= 2 GB");
            }
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    private void delete() {
        File picture = new File(filePath);
        if (picture.exists()) {
            picture.delete();
        }
    }

    private void commit() {
        PopLoading.getInstance().setText("提交中").show(this);
        HashMap<String, String> map = new HashMap<>();

        // An empty or null image leaves auth_face out of the form rather than sending an empty
        // value.
        if (base64Img != null && base64Img.length() > 0) {
            map.put("auth_face", base64Img);
        }

        String url = "";
        // TextUtils.equals accepts null, so a screen started without a "from" extra posts to
        // authPerson.
        if (TextUtils.equals(mFrom, "face_identification")) {
            url = ApiUtils.authCheckPerson();
        } else {
            url = ApiUtils.authPerson();
        }

        NormalPostRequest jsonRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(FaceRecognitionActivity.this);
                try {
                    // The success dialog appears only when showErrorCode reports no error in the
                    // response.
                    if (!MySingleton.showErrorCode(FaceRecognitionActivity.this, response)) {
                        CommitSucDialog mCommitSucDialog = new CommitSucDialog(FaceRecognitionActivity.this, R.style.AddBroadcastDialogStyle);
                        mCommitSucDialog.show();
                        mCommitSucDialog.bindData("认证成功");
                        mCommitSucDialog.setYesClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MySingleton.showVolleyError(FaceRecognitionActivity.this, error);
                PopLoading.getInstance().hide(FaceRecognitionActivity.this);
            }
        }, map);
        // Five-second timeout with zero retries, so the image upload is sent at most once.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    private void showToast(String msg) {
        // Token callbacks may come off the main thread, so toasts are posted to the UI thread.
        runOnUiThread(() -> ToastUtils.getInstance().showToast(msg));
    }
}
