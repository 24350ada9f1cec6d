/*
 * Lets a user enter an inviter's code and bind to that inviter. onCreate picks the screen's chrome
 * from the "from" extra, showing the skip area for 0 and the title bar otherwise, then requests a
 * notice text for the info view. Pressing OK looks the code up and, on success, opens a confirm
 * dialog filled with the inviter's data. Confirming sends the bind request; afterwards a start-up
 * entry moves on to MainActivity while any other entry returns RESULT_OK to its caller. Skipping
 * goes straight to MainActivity.
 */
package com.pelvonor.chat.modules.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.MasterBindDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviterInfoResponse;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class InvitationCodeInputActivity extends BaseActivity
        implements
        View.OnClickListener,
        MasterBindDialog.MasterBindDialogClickListener {

    private View mViewPass;
    private TitleBarLayout mTitleBarLayout;
    private TextView mTvInfo;
    private EditText mEtInvitationCode;
    /**
     * 0 启动页面进来的，1其他地方进来的
     */
    private int mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitationcode_input);
        mViewPass = findViewById(R.id.ll_pass);
        mTitleBarLayout = findViewById(R.id.titlebar);
        mTitleBarLayout.setOnBarClickListener(this);
        mTitleBarLayout.setBarTitle("拜师");
        // A missing extra defaults to 0, so an intent without "from" is treated as the start-up
        // entry and shows the skip area.
        mFrom = getIntent().getIntExtra("from", 0);
        if (mFrom == 0) {
            mViewPass.setVisibility(View.VISIBLE);
            mTitleBarLayout.setVisibility(View.GONE);
        } else {
            mViewPass.setVisibility(View.GONE);
            mTitleBarLayout.setVisibility(View.VISIBLE);
        }
        mTvInfo = findViewById(R.id.tv_info);
        View viewTop = findViewById(R.id.viewtop);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTop.getLayoutParams();
        // Pushes the top view below the status bar on API 19 and later; on older versions the
        // existing margin is kept, though the params are still reassigned.
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.topMargin = OtherUtils.getStatusBarHeight(this);
        }
        viewTop.setLayoutParams(layoutParams);
        mEtInvitationCode = findViewById(R.id.et_invitation_code);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.ll_pass).setOnClickListener(this);
        getInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pass:
                pass();
                break;
            case R.id.tv_ok:
                ok();
                break;
        }
    }

    private void ok() {
        // Whitespace is trimmed first, so a code of only spaces counts as empty and stops here
        // with a toast.
        String str = mEtInvitationCode.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            ToastUtils.getInstance().showToast("请输入师傅邀请码");
            return;
        }
        getInviteInfo(str);
    }

    private void getInviteInfo(String code) {
        PopLoading.getInstance().setText("请稍后").show(this);
        // The trimmed code is appended to the query as typed.
        String apiInviterInfo = ApiUtils.getApiInviterInfo("&code=" + code);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiInviterInfo, null, response -> {
            PopLoading.getInstance().hide(this);
            // showErrorCode returning true means the response carried an error that has already
            // been shown, so no dialog is opened.
            if (MySingleton.showErrorCode(this, response)) {
                return;
            }
            InviterInfoResponse inviterInfoResponse = JSON.parseObject(response.toString(), InviterInfoResponse.class);
            MasterBindDialog masterBindDialog = new MasterBindDialog(this, R.style.AddBroadcastDialogStyle);
            masterBindDialog.setDialogBtnClickListener(this);
            masterBindDialog.show();
            masterBindDialog.bindData(inviterInfoResponse.getData());
        }, error -> {
            MySingleton.showVolleyError(this, error);
            PopLoading.getInstance().hide(this);
        });
        // 5000 ms timeout with zero retries means a single attempt; a slow server lands in the
        // error branch after about five seconds, which also hides the loading popup.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void pass() {
        toMain();
        finish();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, dropping the activities
     * above it and delivering this intent to it instead of creating a new instance. The
     * speed-dating extra is added only when this screen was opened with login_dialog set to true.
     */
    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "login");
        intent.putExtra("isNewUser", true);
        if (getIntent().getBooleanExtra("login_dialog", false)) {
            intent.putExtra("startSpeedDatingActivity", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onYesClick() {
        bindInviter();
    }

    @Override
    public void onCancelClick() {
    }

    private void bindInviter() {
        // Reads the field again instead of reusing the looked-up code, so the value bound is
        // whatever the field holds when the dialog is confirmed.
        String str = mEtInvitationCode.getText().toString().trim();
        PopLoading.getInstance().setText("请稍后").show(this);
        String key = "&key=inviter&value=" + str;
        String apiSet = ApiUtils.getApiUserSet(key);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiSet, null, response -> {
            PopLoading.getInstance().hide(this);
            if (MySingleton.showErrorCode(this, response)) {
                return;
            }
            ToastUtils.getInstance().showToast("拜师成功");
            // mFrom decides the exit: 0 continues into MainActivity as after login, and any other
            // value returns RESULT_OK so the opener can react.
            if (mFrom == 0) {
                toMain();
                finish();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, error -> {
            MySingleton.showVolleyError(this, error);
            PopLoading.getInstance().hide(this);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Runs without the loading popup, so the screen stays usable while the notice text loads.
     */
    private void getInfo() {
        String apiInfo = ApiUtils.getApiUserInfo("index_notice_text");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiInfo, null, response -> {
            if (MySingleton.showErrorCode(this, response)) {
                return;
            }
            // optString does not throw when the key is absent; it returns its empty default, which
            // is shown as is.
            String index_notice_text = response.optString("index_notice_text");
            mTvInfo.setText(index_notice_text);
        }, error -> {
            MySingleton.showVolleyError(this, error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
