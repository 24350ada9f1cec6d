/*
 * Implements SMS-code login: the user enters a phone number, optionally passes a captcha, requests
 * a code with a countdown on the button, then submits the code. The mHandler countdown and the
 * shared num field decide when the get-code button may be enabled, with 60 meaning no countdown is
 * running. Submitting checks the inputs and the agreement dialog, then hands off to
 * UserHelper.login. The result comes back through the listener registered in setCallBack. That
 * listener may send a user without a gender to GenderSelectActivity and save the choice on return.
 * The jump routing then sends the user to the invitation-code screen or to MainActivity.
 */
package com.pelvonor.chat.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.LoginXieyiDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.invite.InvitationCodeInputActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class PhoneLoginActivity extends BaseActivity {
    private EditText et_phoneNum, et_code;
    private TextView tv_get_code;

    /**
     * Countdown seconds shared by the text watcher, mHandler and the request callbacks; 60 means
     * idle, so the button may be re-enabled, and any lower value means a countdown is in progress.
     */
    private int num = 60;
    /**
     * Set by the login listener and read later by jump, which may run after the gender screen
     * returns.
     */
    private boolean mIsNewUser;
    private boolean isCheckedAgreement = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_login);

        hideStatusBar();

        View floatTop = findViewById(R.id.floatTop);

        // Sizes the top bar to status-bar height plus 44dp and pads its top by the status-bar
        // height, so its content sits below the hidden status bar; for example, a 24px status bar
        // with 44dp = 132px gives a 156px bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatTop.getLayoutParams();
            int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
            layoutParams.height = statusBarHeight + OtherUtils.dpToPx(44);
            floatTop.setPadding(0, statusBarHeight, 0, 0);
            floatTop.setLayoutParams(layoutParams);
        }

        // 推广渠道包默认视为已同意协议
        isCheckedAgreement = OtherUtils.isGeneralizeApk(this);

        initTitle();
        initLayout();
        // Registered before any login can start, so the result of login() always has a handler.
        setCallBack();
    }

    private void initView() {
        findViewById(R.id.ll_phone_layout).setVisibility(View.VISIBLE);
    }

    private void initLayout() {
        et_phoneNum = findViewById(R.id.et_phoneNum);
        et_code = findViewById(R.id.et_code);
        tv_get_code = findViewById(R.id.tv_get_code);

        et_phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only for exactly 11 trimmed characters and while no
                // countdown runs (num == 60); editing the number mid-countdown keeps it disabled.
                if (et_phoneNum.getText().toString().trim().length() == 11) {
                    if (num == 60) {
                        tv_get_code.setEnabled(true);
                    } else {
                        tv_get_code.setEnabled(false);
                    }
                } else {
                    tv_get_code.setEnabled(false);
                }

            }
        });

        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an 11-character number with network available reaches check(); empty and
                // wrong-length input each get their own toast.
                if (et_phoneNum.getText().toString().trim().length() == 11) {
                    if (NetworkUtil.isNetAvailable(PhoneLoginActivity.this)) {
                        PhoneLoginActivity.this.check();
                    } else {
                        ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "网络不可用，请先连接网络");
                    }
                } else if (et_phoneNum.getText().length() == 0) {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "请先填写手机号");

                } else {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "手机号位数不对");
                }
            }
        });

        findViewById(R.id.tv_phoneLogin_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: phone length, empty code,
                // then a code shorter than 4 characters; longer codes are accepted.
                if (et_phoneNum.getText().toString().trim().length() != 11) {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "请先输入正确的手机号码");
                    return;
                }
                if (et_code.getText().toString().isEmpty()) {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "请先输入短信验证码");
                    return;
                }
                if (et_code.getText().toString().length() < 4) {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "请先输入4位短信验证码");
                    return;
                }

                checkAgreement();
            }
        });
    }

    /**
     * Without prior agreement, a dialog asks for it, and only its confirm button marks agreement
     * and continues to login; cancel leaves the flag false and does nothing.
     */
    private void checkAgreement() {
        if (!isCheckedAgreement) {
            LoginXieyiDialog dialog = new LoginXieyiDialog(this, R.style.CommonDialogStyle);
            dialog.setClickListener(new LoginXieyiDialog.LoginXieyiDialogClickListener() {
                @Override
                public void onCancelClick() {
                }

                @Override
                public void onYesClick() {
                    isCheckedAgreement = true;
                    login();
                }
            });
            dialog.show();
            // The title and button texts are set after show(), so the dialog must already exist
            // when these setters run.
            dialog.setTitle("请确认已阅读并同意")
                    .setCancelText("取消")
                    .setYesText("已阅读并同意");
            return;
        }

        login();
    }

    private void setCallBack() {
        // Runs for every login result from UserHelper: it stores the new-user flag, hides the
        // popup shown by login(), and either asks for a gender (request code 1) or routes onward
        // via jump.
        UserHelper.getInstance().setOnLoginListener((isNewUser, hasGender) -> {
            mIsNewUser = isNewUser;
            MyApplication.getInstance().setNewUser(isNewUser);
            if (PopLoading.getInstance() != null) {
                PopLoading.getInstance().hide(this);
            }

            if (isNewUser) {
                BuriedPointHelper.doBuriedPoint("110");
            }

            if (!hasGender) {
                startActivityForResult(new Intent(this, GenderSelectActivity.class), 1);
            } else {
                jump();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used for GenderSelectActivity; a cancelled gender screen leaves
        // the user here with no request sent.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            PopLoading.getInstance().setText("请稍后").show(this);

            int selectedGender = data.getIntExtra("selectedGender", 0);

            if (selectedGender == 2) {
                BuriedPointHelper.doBuriedPoint("120");
            }

            // The chosen gender, defaulting to 0 when the extra is missing, is sent as a query
            // parameter, and it is saved locally and routed on only when the server reports no
            // error code.
            String url = ApiUtils.getApiUserSetGender("&gender=" + selectedGender);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
                PopLoading.getInstance().hide(this);

                if (!MySingleton.showErrorCode(this, response)) {
                    PreferenceManager.getInstance().setUserGender(selectedGender);

                    jump();
                }
            }, error -> {
                MySingleton.showVolleyError(this, error);

                PopLoading.getInstance().hide(this);
            });
            // A 5-second timeout with 0 retries, so a failed save is reported once instead of
            // being resent.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    private void jump() {
        // A new user with no share trace code goes to invitation-code entry unless this is a
        // promotion-channel build; a new user with a code, or on such a build, goes straight to
        // the main screen; an existing user always goes to the main screen as not new.
        if (mIsNewUser) {
            if (TextUtils.isEmpty(PreferenceManager.getInstance().getShareTraceCode())) {
                // 非推广渠道
                if (!OtherUtils.isGeneralizeApk(this)) {
                    // Unlike toMainActivity, this branch does not call finish(), so this activity
                    // stays on the back stack.
                    startActivity(new Intent(this, InvitationCodeInputActivity.class));
                } else {
                    toMainActivity(true);
                }
            } else {
                toMainActivity(true);
            }
        } else {
            toMainActivity(false);
        }
    }

    private void toMainActivity(boolean isNewUser) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "login");
        intent.putExtra("isNewUser", isNewUser);
        // The login_dialog flag from the launching intent is turned into startSpeedDatingActivity
        // so MainActivity can continue that flow.
        if (getIntent().getBooleanExtra("login_dialog", false)) {
            intent.putExtra("startSpeedDatingActivity", true);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    private void initTitle() {
        ((TextView) findViewById(com.lihang.R.id.title)).setText("手机号登录");
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the agreement state to the caller so a consent given here is not asked
                // again there.
                setResult(
                        RESULT_OK,
                        new Intent().putExtra("isCheckedAgreement", isCheckedAgreement)
                );

                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the handler stops updating the button after the activity is
        // gone.
        mHandler.removeMessages(0);
        num = 60;
        super.onDestroy();
    }

    //倒计时
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears queued ticks first, so extra sendEmptyMessage calls cannot make two countdown
            // chains run at once.
            mHandler.removeMessages(0);
            tv_get_code.setText("重新获取(" + num + ")");

            // The first tick at num 60 only shows "(60)"; the button is disabled earlier by
            // sendSms, and later ticks keep it disabled. Each tick decrements num until it passes
            // 0.
            if (num < 60 && num >= 0) {
                tv_get_code.setEnabled(false);
            }
            num--;
            // Trace: num 0 shows "(0)", becomes -1, and then the text, button and num = 60 are
            // reset, so setting num = 0 ends the countdown on the next tick.
            if (num < 0) {
                mHandler.removeMessages(0);
                tv_get_code.setText("重新获取");
                tv_get_code.setEnabled(true);
                num = 60;
                return;
            }
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * 发送验证码
     */
    private void sendSms() {
        // Starts the countdown before the request, so the button is locked even while the request
        // is pending.
        mHandler.sendEmptyMessage(0);
        tv_get_code.setEnabled(false);
        String authorization_code = et_phoneNum.getText().toString().trim();
        // Seconds, not milliseconds: for example 12345678 ms gives 12345, and that same value goes
        // into both the key hash and the time parameter, so the two must match.
        final long timestamp = System.currentTimeMillis() / 1000;
        // The key is the MD5 of salt + phone + timestamp concatenated with no separators, in that
        // order.
        String key = OtherUtils.md5_code("YOUR_SMS_SIGN_SALT" + authorization_code + timestamp);
        PopLoading.getInstance().setText("加载中").show(this);
        String url = "&type=login&phone=" + authorization_code + "&time=" + timestamp + "&key=" + key;
        // 通过腾讯防刷验证后附带验证参数
        url = ApiUtils.getApiUserSmsBeforeLogin(
                (
                        (
                                !TextUtils.isEmpty(UserHelper.getInstance().c_appid)
                                        && !TextUtils.isEmpty(UserHelper.getInstance().c_ticket)
                                        && !TextUtils.isEmpty(UserHelper.getInstance().c_randstr)
                        )
                                ? (
                                url
                                        + "&c_id="
                                        + UserHelper.getInstance().c_appid
                                        + "&c_ticket="
                                        + UserHelper.getInstance().c_ticket
                                        + "&c_rand="
                                        + UserHelper.getInstance().c_randstr
                                        + "&c_route=/user/sms"
                        )
                                : url
                )
        );
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(PhoneLoginActivity.this);
                    // On a server error code, num = 0 makes the running countdown finish on its
                    // next tick, so the user can retry almost at once.
                    if (MySingleton.showErrorCode(PhoneLoginActivity.this, response)) {
                        tv_get_code.setEnabled(true);
                        num = 0;
                    } else {
                        ToastUtils.getInstance().showToast(getString(R.string.verification_code_has_been_sent));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tv_get_code.setEnabled(true);
                // Same early end of the countdown as the error-code path, so a failed request does
                // not lock the button for a full minute.
                num = 0;
                PopLoading.getInstance().hide(PhoneLoginActivity.this);
                MySingleton.showVolleyError(PhoneLoginActivity.this, error);
                ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "获取验证码失败，请重试");
            }
        });
        // One 5-second attempt with no retries, because a retry could send a second SMS.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 验证码登录
     */
    private void login() {
        // The popup shown here is hidden by the login listener in setCallBack, not in this method.
        PopLoading.getInstance().setText("正在登陆").show(this);
        String code = et_code.getText().toString().trim();
        String phoneNum = et_phoneNum.getText().toString().trim();
        String shareCode = PreferenceManager.getInstance().getShareTraceCode();
        UserHelper.getInstance().login(this, code, phoneNum, shareCode);
    }

    private TCaptchaDialog dialog;
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "安全验证未通过，或被取消，请重试");
        }
    };

    /**
     * ret 0 means the captcha passed: its appid, ticket and randstr are stored on UserHelper for
     * sendSms to append; -1001 and any other value each show a different toast and send nothing.
     */
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {

        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            try {
                int confirmRet = jsonObject.getInt("ret");
                if (confirmRet == 0) {
                    UserHelper.getInstance().c_appid = jsonObject.getString("appid");
                    UserHelper.getInstance().c_ticket = jsonObject.getString("ticket");
                    UserHelper.getInstance().c_randstr = jsonObject.getString("randstr");
                    sendSms();
                } else if (confirmRet == -1001) {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "安全验证发生意外，请重试一下");
                } else {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "安全验证未通过，或被取消，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void check() {
        // Clears the previous captcha result so each code request needs a fresh verification when
        // captcha is on.
        UserHelper.getInstance().c_appid = "";
        UserHelper.getInstance().c_ticket = "";
        UserHelper.getInstance().c_randstr = "";

        // A captcha is required only when the stored setting is exactly "1"; any other value,
        // including null, sends the SMS directly.
        if (!"1".equals(PreferenceManager.getInstance().getShowCaptchaPhone())) {
            sendSms();
            return;
        }

        showTCaptchaDialog();
    }

    private void showTCaptchaDialog() {
        try {
            // Dismisses any earlier captcha dialog so only one is ever showing.
            if (dialog != null) {
                dialog.dismiss();
            }

            dialog = new TCaptchaDialog(
                    this,
                    true,
                    cancelListener,
                    "YOUR_TCAPTCHA_APP_ID",
                    captchaVerifyListener,
                    null
            );

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
