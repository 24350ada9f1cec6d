/*
 * A bottom-anchored login sheet that offers phone, QQ and WeChat sign-in, plus links that open the
 * service agreement and the privacy policy in a web view. When it is built, it registers a login
 * listener on the shared UserHelper that opens MainActivity and finishes the host activity. It
 * also asks the server which channels need a captcha and stores those flags in PreferenceManager.
 * A QQ or WeChat tap clears the stored captcha results and reads the cached flag: "1" means a
 * TCaptchaDialog must pass before login() runs, and a pass writes appid, ticket and randstr into
 * UserHelper. WeChat login registers a local broadcast receiver for the login-code action before
 * sending its auth request, and the receiver is unregistered when the dialog detaches.
 */
package com.pelvonor.chat.modules.widgets;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShowCaptcha;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.PhoneLoginActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.receiver.WeChatLoginReceiver;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class LoginDialog extends AppCompatDialog implements View.OnClickListener {
    /**
     * The host activity. It starts the next screens, shows the loading popup and toasts, runs QQ
     * login through openQQLogin, and is finished once login completes.
     */
    private BaseActivity mContext;
    /**
     * The current captcha dialog, kept so a repeated tap can dismiss the old one before showing a
     * new one.
     */
    private TCaptchaDialog dialog;
    private IWXAPI wxapi;
    /**
     * Created once and then reused; registerBroadcastReceiver unregisters it before each new
     * registration.
     */
    private WeChatLoginReceiver weChatLoginReceiver;
    /**
     * The channel of the last button tapped, "phone", "qq" or "wx"; check() and login() branch on
     * it, so onClick sets it before calling either.
     */
    private String login;

    /**
     * The content view must be set before initClickEvent looks up the buttons in it.
     */
    public LoginDialog(BaseActivity context) {
        super(context, 0);
        mContext = context;
        setContentView(R.layout.dialog_login);
        setWindowAttributes();
        setCallBack();
        initClickEvent();
        initData();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // A transparent background and zero decor padding let the layout reach the screen edges;
        // the sheet then spans the full width, wraps its height, sits at the bottom and dims the
        // screen behind it to 40%.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.beautyDialogAnim);
        window.setDimAmount(0.4F);
    }

    /**
     * Registered on the UserHelper singleton, so the completion of any login started from this
     * dialog hides the loading popup and routes to MainActivity.
     */
    private void setCallBack() {
        UserHelper userHelper = UserHelper.getInstance();
        userHelper.setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete(boolean isNewUser, boolean isIlive) {
                PopLoading.getInstance().hide(mContext);
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("from", "login");
                intent.putExtra("isNewUser", isNewUser);
                intent.putExtra("startSpeedDatingActivity", true);
                // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity in the task has the
                // activities above it cleared and receives this intent instead of being recreated;
                // the host is then finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
                mContext.finish();
            }
        });
    }

    private void initClickEvent() {
        findViewById(R.id.btn_phone).setOnClickListener(this);
        findViewById(R.id.btn_wx).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        TextView userAgreementButton = findViewById(R.id.userAgreementButton);
        userAgreementButton.setOnClickListener(this);
        // The title is the app name between 《 and 》 brackets, followed by the agreement label.
        userAgreementButton.setText("《" + getContext().getString(R.string.application_name) + "服务协议》");
        TextView privacyAgreementButton = findViewById(R.id.privacyAgreementButton);
        privacyAgreementButton.setText("《用户隐私政策》");
        privacyAgreementButton.setOnClickListener(this);
    }

    /**
     * Reads the captcha flags from the server and writes a flag only when it differs from the
     * stored one. Network errors and parse exceptions are only printed, so check() keeps using
     * whatever flags were stored before.
     */
    private void initData() {
        String url = ApiUtils.getApiUserInfoBeforeLogin("show_captcha");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The body is parsed only when showErrorCode returns false.
                    if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                        User user = JSON.parseObject(jsonObject.toString(), User.class);
                        ShowCaptcha showCaptcha = user.getShow_captcha();
                        if (showCaptcha != null) {
                            if (!PreferenceManager.getInstance().getShowCaptchaPhone().equals(showCaptcha.getPhone())) {
                                PreferenceManager.getInstance().setShowCaptchaPhone(showCaptcha.getPhone());
                            }
                            if (!PreferenceManager.getInstance().getShowCaptchaQq().equals(showCaptcha.getQq())) {
                                PreferenceManager.getInstance().setShowCaptchaQq(showCaptcha.getQq());
                            }
                            if (!PreferenceManager.getInstance().getShowCaptchaWx().equals(showCaptcha.getWx())) {
                                PreferenceManager.getInstance().setShowCaptchaWx(showCaptcha.getWx());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // The timeout starts at 5000 ms with up to 3 retries; with a multiplier of 1.0, Volley
        // doubles the timeout on each retry: 5000, 10000, 20000, then 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        // Phone login goes straight to PhoneLoginActivity without the captcha check; QQ and WeChat
        // both go through check().
        switch (v.getId()) {
            case R.id.btn_phone:
                login = "phone";
                AppHelper.getLBRootCachePathDir();
                phoneLogin();
                break;
            case R.id.btn_qq:
                login = "qq";
                AppHelper.getLBRootCachePathDir();
                check();
                break;
            case R.id.btn_wx:
                login = "wx";
                AppHelper.getLBRootCachePathDir();
                check();
                break;
            case R.id.userAgreementButton:
                MyWebView.getInstance().setTitle("协议").setUrl(ApiUtils.getApiUserAgreement()).show(mContext);
                break;
            case R.id.privacyAgreementButton:
                MyWebView.getInstance().setTitle("协议").setUrl(ApiUtils.getApiUserPrivacyAgreement()).show(mContext);
                break;
        }
    }

    private void phoneLogin() {
        Intent intent = new Intent(mContext, PhoneLoginActivity.class);
        intent.putExtra("login_dialog", true);
        // Request code 101; the result goes to the host activity's onActivityResult, not to this
        // dialog.
        mContext.startActivityForResult(intent, 101);
    }

    // Shows the captcha first when the server requires it for the chosen login type
    private void check() {
        UserHelper userHelper = UserHelper.getInstance();
        // Clears captcha results from an earlier attempt so that a login without a captcha carries
        // no stale values.
        userHelper.c_appid = "";
        userHelper.c_ticket = "";
        userHelper.c_randstr = "";
        // Defaults to true, so any channel other than qq or wx would need a captcha. For example,
        // a cached QQ flag of "0" makes this false and login() runs at once, while "1" shows the
        // captcha first.
        boolean gotCaptcha = true;
        if ("qq".equalsIgnoreCase(login)) {
            gotCaptcha = "1".equals(PreferenceManager.getInstance().getShowCaptchaQq());
        } else if ("wx".equalsIgnoreCase(login)) {
            gotCaptcha = "1".equals(PreferenceManager.getInstance().getShowCaptchaWx());
        }
        if (gotCaptcha) {
            showTCaptchaDialog();
        } else {
            login();
        }
    }

    private void showTCaptchaDialog() {
        try {
            // Dismisses a previous captcha dialog so that repeated taps leave only one on screen.
            if (dialog != null) {
                dialog.dismiss();
            }
            // Instance field initializers run before the constructor body, so cancelListener and
            // captchaVerifyListener are already set by the time this runs.
            dialog = new TCaptchaDialog(mContext, true, cancelListener, "YOUR_CAPTCHA_APP_ID", captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void login() {
        if ("qq".equalsIgnoreCase(login)) {
            // QQ login is handed to the host activity; the loading popup shown here is hidden by
            // the listener set in setCallBack.
            mContext.openQQLogin(false);
            PopLoading.getInstance().setText("正在登录").show(mContext);
        } else if ("wx".equalsIgnoreCase(login)) {
            wxLogin();
        }
    }

    private void wxLogin() {
        try {
            // If WeChat is missing or its API is unsupported, a toast is shown and the method
            // returns before the receiver is registered or a request is sent.
            wxapi = WXAPIFactory.createWXAPI(mContext, Constants._WE_CHAT_APP_ID_, true);
            if (!wxapi.isWXAppInstalled()) {
                ToastUtils.getInstance().showToast(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!wxapi.isWXAppSupportAPI()) {
                ToastUtils.getInstance().showToast(mContext, "请先更新微信", Toast.LENGTH_SHORT).show();
                return;
            }
            // The receiver is registered before the auth request goes out, so the login-code
            // broadcast cannot arrive first.
            registerBroadcastReceiver();
            wxapi.registerApp(Constants._WE_CHAT_APP_ID_);
            sendAuthRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerBroadcastReceiver() {
        if (weChatLoginReceiver == null) {
            weChatLoginReceiver = new WeChatLoginReceiver(mContext, false);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastAction.ACTION_LOGIN_CODE);
        // Unregistering first keeps at most one registration of the receiver when WeChat login is
        // tried more than once.
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).registerReceiver(weChatLoginReceiver, filter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The receiver stays null when WeChat login was never attempted.
        if (weChatLoginReceiver != null) {
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        }
    }

    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user info, and WeChat echoes the state "wx_login" back in its
        // response.
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        wxapi.sendReq(req);
        PopLoading.getInstance().setText("正在登录").show(mContext);
    }

    /**
     * Cancelling only shows a toast; the UserHelper captcha fields stay as check() cleared them.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(mContext, "安全验证未通过，或被取消，请重试");
        }
    };

    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            try {
                // A ret of 0 copies appid, ticket and randstr into UserHelper and then logs in;
                // -1001 gets its own retry message, and any other value gets the same message as a
                // cancel. A missing key throws a JSONException, which is only printed.
                int ret = jsonObject.getInt("ret");
                if (ret == 0) {
                    UserHelper userHelper = UserHelper.getInstance();
                    userHelper.c_appid = jsonObject.getString("appid");
                    userHelper.c_ticket = jsonObject.getString("ticket");
                    userHelper.c_randstr = jsonObject.getString("randstr");
                    login();
                } else if (ret == -1001){
                    ToastUtils.getInstance().showToast(mContext, "安全验证发生意外，请重试一下");
                } else {
                    ToastUtils.getInstance().showToast(mContext, "安全验证未通过，或被取消，请重试");
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };
}
