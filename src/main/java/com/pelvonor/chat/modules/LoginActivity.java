/*
 * Login screen where every login path first passes the agreement check, then a runtime permission
 * check (skipped for some channels), then a dispatch on the `login` mode string. Phone login opens
 * a separate activity. WeChat and QQ may first show a captcha, decided by flags fetched in
 * `initData`. One-key login runs through `OneKeyLoginHelper` and comes back in
 * `onGetTokenComplete`. When `UserHelper` reports a finished login, the callback set in
 * `setCallBack` sends the user to gender selection, invitation-code entry or the main screen. The
 * fields `login`, `mIsChecked`, `isClick` and `mIsNewUser` carry state between these asynchronous
 * callbacks.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cmic.sso.sdk.auth.TokenListener;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.AgreementDialog;
import com.pelvonor.chat.customview.dialog.LoginXieyiDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShowCaptcha;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.event.WXLoginEvent;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.invite.InvitationCodeInputActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.receiver.WeChatLoginReceiver;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovia.huadeng.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TokenListener {


    /**
     * Window in milliseconds in which a second Back press closes the screen; see onKeyDown.
     */
    public static final long TIME_INTERVAL = 2000;
    /**
     * Login type codes given to checkAgreement, so that accepting the agreement dialog can resume
     * the login the user tapped.
     */
    private static final int TYPE_ONE_KEY_LOGIN = 1;
    private static final int TYPE_WECHAT_LOGIN = 2;
    private static final int TYPE_QQ_LOGIN = 3;
    private static final int TYPE_PHONE_LOGIN = 4;
    /**
     * Set when a QQ or WeChat login has been started. The next onResume, usually on return from
     * the other app, then shows the loading popup once and clears the flag.
     */
    public boolean isClick = false;
    /**
     * Current login mode: "qq", "wx", "phone" or "quick_login". Every caller of clickLogin sets it
     * first, so toLogin and check always switch on a non-null value.
     */
    private String login;
    /**
     * Nothing in this class changes it, so both openQQLogin and WeChatLoginReceiver receive false.
     */
    private boolean isShowGender = false;
    /**
     * Runtime permissions requested in clickLogin before any login proceeds.
     */
    private String[] permissionMustNeedManifest = new String[]
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
    private IWXAPI wxapi;
    private WeChatLoginReceiver weChatLoginReceiver;
    private RadioButton rb_online, rb_channel_default;
    /**
     * Looping background animation from showGeneralizeAnimation. It stays null when that animation
     * is not shown, which is why onDestroy checks it.
     */
    private AnimationSet set;
    /**
     * Copied from the login callback so that jump can still route a new user after the gender
     * request returns.
     */
    private boolean mIsNewUser = false;
    /**
     * Agreement checkbox state. While it is false, checkAgreement blocks every login button.
     */
    private boolean mIsChecked = false;
    private ImageView mIvAgreementStatus;
    /**
     * Current captcha dialog, kept so showTCaptchaDialog can dismiss it before opening another.
     */
    private TCaptchaDialog dialog;

    /**
     * Time of the previous Back press. Starting at 0 means the first press always shows the toast.
     */
    private long mLastClickTime = 0;

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(LoginActivity.this, "安全验证未通过，或被取消，请重试");
        }
    };

    /**
     * Handles the captcha result. Only ret 0 stores the appid, ticket and random string on
     * UserHelper and calls login(). ret -1001 and every other value just toast, and a missing key
     * throws a JSON exception that is caught and printed.
     */
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {

        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            try {

                int ret = jsonObject.getInt("ret");
                if (ret == 0) {
                    UserHelper.getInstance().c_appid = jsonObject.getString("appid");
                    UserHelper.getInstance().c_ticket = jsonObject.getString("ticket");
                    UserHelper.getInstance().c_randstr = jsonObject.getString("randstr");
                    login();
                } else if (ret == -1001) {
                    ToastUtils.getInstance().showToast(LoginActivity.this, "安全验证发生意外，请重试一下");
                } else {
                    ToastUtils.getInstance().showToast(LoginActivity.this, "安全验证未通过，或被取消，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Only written, by checkQuickLogin, in this class.
     */
    private boolean isCheckLogin = true;
    /**
     * One-key login area. checkCM makes it visible when the carrier check returns code 0.
     */
    private View quick_login;

    /**
     * setCallBack runs before any login can start, so the completion listener is always in place.
     * initView must run before initData and the one-key helper are initialised.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_login);
        hideStatusBar();
        setCallBack();
        initClickEvent();
        initView();
        initData();
        OneKeyLoginHelper.getInstance().init(this, getPhoneNumberOffsetX());
        OneKeyLoginHelper.getInstance().setTokenListener(this);

    }

    /**
     * Measures the masked number "888****8888" (11 characters) at 18 sp and returns the left
     * offset, in dp, that centres it on screen. For example, a 1080 px screen and a 300 px text
     * width give (1080 - 300) / 2 = 390 px, which is then converted by OtherUtils.pxToDp.
     */
    private int getPhoneNumberOffsetX() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Paint paint = new Paint();
        paint.setTextSize(18 * dm.scaledDensity);
        Rect rect = new Rect();
        paint.getTextBounds("888****8888", 0, 11, rect);
        return OtherUtils.pxToDp((dm.widthPixels - rect.width()) / 2);

    }

    /**
     * Fetches, before login, which login types need a captcha, and caches the phone, QQ and WeChat
     * flags in preferences for check(). Requests time out after 5 s with 3 retries. On failure the
     * error is only printed and earlier cached flags stay in effect.
     */
    private void initData() {
        String url = ApiUtils.getApiUserInfoBeforeLogin("show_captcha");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(LoginActivity.this, jsonObject)) {
                        // Parses the whole response as a User and takes its show_captcha part. A
                        // null part leaves every cached flag unchanged.
                        ShowCaptcha showCaptcha = JSON.parseObject(jsonObject.toString(), User.class).getShow_captcha();
                        if (showCaptcha != null) {
                            // Each flag is written only when it differs from the stored value.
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * 初始化 View
     */
    private void initView() {
        mIvAgreementStatus = findViewById(R.id.iv_check_agree);
        TextView userAgreementButton = findViewById(R.id.userAgreementButton);
        userAgreementButton.setOnClickListener(this);
        userAgreementButton.setText("《" + getString(R.string.application_name) + "用户协议》");

        TextView privacyAgreementButton = findViewById(R.id.privacyAgreementButton);
        privacyAgreementButton.setText("《隐私政策》");
        privacyAgreementButton.setOnClickListener(this);

        View rl_logo = findViewById(R.id.rl_logo);
        View ll_title = findViewById(R.id.ll_title);

        // Must follow the lookup of mIvAgreementStatus, because the animation setup also ticks the
        // agreement box.
        showGeneralizeAnimation();

        // The debug switches for server and channel are hidden, and their listeners do nothing.
        // The radio buttons only mirror ApiUtils.isOnline() and the default channel.
        RadioGroup rg_switch_for_debug = findViewById(R.id.rg_switch_for_debug);
        rg_switch_for_debug.setVisibility(View.GONE);
        rb_online = findViewById(R.id.rb_online);
        rb_online.setChecked(ApiUtils.isOnline());
        RadioButton rb_test = findViewById(R.id.rb_test);
        rb_test.setChecked(!ApiUtils.isOnline());
        rg_switch_for_debug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
            }
        });

        RadioGroup rg_switch_channel_for_debug = findViewById(R.id.rg_switch_channel_for_debug);
        rg_switch_channel_for_debug.setVisibility(View.GONE);
        rb_channel_default = findViewById(R.id.rb_channel_default);
        rb_channel_default.setChecked(true);
        RadioButton rb_channel_dev = findViewById(R.id.rb_channel_dev);
        rb_channel_dev.setChecked(false);
        rg_switch_channel_for_debug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
            }
        });

        // Runs only when the app name differs from the library's app_name string. The logo and
        // title then show only while the alias splash component is disabled; otherwise they stay
        // invisible but keep their space.
        if (!getResources().getString(R.string.application_name).equals(getResources().getString(com.lihang.R.string.app_name))) {
            if (OtherUtils.isComponentDisEnabled(getPackageName() + ".AliasSplashActivity1")) {
                rl_logo.setVisibility(View.VISIBLE);
                ll_title.setVisibility(View.VISIBLE);
            } else {
                rl_logo.setVisibility(View.INVISIBLE);
                ll_title.setVisibility(View.INVISIBLE);
            }
        }

        // On API 21 and above, adds the status bar height to the logo's top margin. The params are
        // changed in place, before the first layout.
        if (Build.VERSION.SDK_INT >= 21) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rl_logo.getLayoutParams();
            params.topMargin += OtherUtils.getStatusBarHeight(this);
        }

        quick_login = findViewById(R.id.quick_login);

        View agreementLayout = findViewById(R.id.agreementLayout);
        agreementLayout.setOnClickListener(this);

    }

    /**
     * Runs only for the generalize APK. It hides the QQ button, pre-ticks the agreement, sizes the
     * background to screen width by width / ratio, then slides it vertically back and forth
     * forever, 30 s per pass.
     */
    private void showGeneralizeAnimation() {
        if (!OtherUtils.isGeneralizeApk(this)) {
            return;
        }

        findViewById(R.id.btn_qq).setVisibility(View.GONE);

        mIsChecked = true;
        mIvAgreementStatus.setImageResource(R.drawable.user_agree_checked);

        ImageView iv_bg = findViewById(R.id.iv_bg);

        int scree_height = OtherUtils.getScreenHeight(this);
        int scree_width = OtherUtils.getScreenWidth(this);

        float ratio = 0.30821917808219f;

        int img_width = scree_width;
        // For example, a 1080 px screen width gives (int) (1080 / 0.30821917808219) = 3504 px of
        // height.
        int img_height = (int) (img_width / ratio);

        iv_bg.getLayoutParams().width = img_width;
        iv_bg.getLayoutParams().height = img_height;

        set = new AnimationSet(true);
        // The end offset is screenHeight + 2 * statusBar - imgHeight. With a 2340 px screen, an 80
        // px status bar and a 3504 px image this is -1004 px, so the image moves up until its
        // lower part is visible, then moves back.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, scree_height + OtherUtils.getStatusBarHeight(this) * 2 - img_height);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setDuration(30 * 1000);
        set.addAnimation(translateAnimation);
        iv_bg.startAnimation(set);
    }

    /**
     * Stops the background animation and removes the WeChat receiver from the same
     * application-context LocalBroadcastManager it was registered on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (set != null) {
            set.cancel();
            set.reset();
        }
        if (weChatLoginReceiver != null) {
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置回调
     */
    private void setCallBack() {
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete(boolean isNewUser, boolean isSetGender) {
                MyApplication.getInstance().setNewUser(isNewUser);
                mIsNewUser = isNewUser;
                PopLoading.getInstance().hide(LoginActivity.this);
                String shareTraceCode = PreferenceManager.getInstance().getShareTraceCode();
                if (isSetGender) {
                    if (isNewUser && TextUtils.isEmpty(shareTraceCode)) {
                        if (!OtherUtils.isGeneralizeApk(LoginActivity.this)) {
                            // This screen is not finished here, so Back from the invitation screen
                            // returns to login.
                            Intent intent = new Intent(LoginActivity.this, InvitationCodeInputActivity.class);
                            startActivity(intent);
                        } else {
                            toMainActivity(isNewUser);
                        }
                    } else {
                        toMainActivity(isNewUser);
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, GenderSelectActivity.class);
                    startActivityForResult(intent, 200);
                }
            }
        });

    }

    /**
     * 跳转到 MainActivity
     *
     * @param isNewUser
     */
    private void toMainActivity(boolean isNewUser) {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("from", "login");
        intent.putExtra("isNewUser", isNewUser);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        LoginActivity.this.finish();
    }

    /**
     * Same routing as the login callback, used after the gender request succeeds. Unlike that
     * callback, it sends a new user without a share trace code to invitation entry even on the
     * generalize APK.
     */
    private void jump() {
        if (mIsNewUser) {
            String shareTraceCode = PreferenceManager.getInstance().getShareTraceCode();
            if (TextUtils.isEmpty(shareTraceCode)) {
                startActivity(new Intent(LoginActivity.this, InvitationCodeInputActivity.class));
            } else {
                toMainActivity(mIsNewUser);
            }
        } else {
            toMainActivity(mIsNewUser);
        }
    }

    /**
     * 初始化点击事件
     */
    private void initClickEvent() {
        findViewById(R.id.btn_wx).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        findViewById(R.id.btn_phone).setOnClickListener(this);
        // The one-key button uses its own listener that ignores repeated taps within 2000, rather
        // than the shared onClick.
        findViewById(R.id.btn_quick_login).setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                LogUtil.log("一键登录");
                if (checkAgreement(TYPE_ONE_KEY_LOGIN)) {
                    checkQuickLogin(false);
                }
            }
        });
    }

    /**
     * Shows the loading popup once, when returning from a started QQ or WeChat login, then clears
     * the flag so later resumes do not show it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isClick) {
            PopLoading.getInstance().setText("正在登录").show(LoginActivity.this);
        }
        isClick = false;
    }

    /**
     * Starts the external login for the current mode, either directly from check() or after a
     * passed captcha. The WeChat path shows its own popup in sendAuthRequest. Any other mode does
     * nothing.
     */
    private void login() {
        if ("qq".equalsIgnoreCase(login)) {
            openQQLogin(isShowGender);
            PopLoading.getInstance().setText("正在登录").show(LoginActivity.this);
            isClick = true;
        } else if ("wx".equalsIgnoreCase(login)) {
            wxLogin();
            isClick = true;
        }
    }

    /**
     * A second Back press within TIME_INTERVAL finishes the screen; otherwise it toasts. For
     * example, presses at 10,000 and 11,500 ms are 1,500 ms apart, so the second one finishes.
     * Checking repeatCount 0 stops a held key from counting as two presses. The method always
     * returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - mLastClickTime) < TIME_INTERVAL) {
                finish();
            } else {
                ToastUtils.getInstance().showToast(LoginActivity.this, "再按一次退出程序");
            }
            mLastClickTime = currentTime;
        }
        return false;
    }

    /**
     * Creates the WeChat API with the app ID. If WeChat is not installed it only shows a toast.
     * The receiver is registered before the auth request is sent, so the returned code broadcast
     * is not missed. Any exception is printed and the login just does not start.
     */
    public void wxLogin() {
        try {
            wxapi = WXAPIFactory.createWXAPI(LoginActivity.this, Constants._WE_CHAT_APP_ID_, true);

            if (wxapi.isWXAppInstalled()) {
                registerBroadcastReceiver();
                wxapi.registerApp(Constants._WE_CHAT_APP_ID_);

                sendAuthRequest();
            } else {
                ToastUtils.getInstance().showToast(LoginActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks WeChat for a user-info authorisation. The state string "wx_login" travels with the
     * request, and the loading popup stays up until a result arrives.
     */
    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        wxapi.sendReq(req);
        PopLoading.getInstance().setText("正在登录").show(LoginActivity.this);
    }

    /**
     * Keeps a single receiver instance and unregisters it before registering, so repeated WeChat
     * taps never leave it registered twice. The first unregister does nothing.
     */
    public void registerBroadcastReceiver() {
        if (weChatLoginReceiver == null) {
            weChatLoginReceiver = new WeChatLoginReceiver(LoginActivity.this, isShowGender);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastAction.ACTION_LOGIN_CODE);

        LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).registerReceiver(weChatLoginReceiver, filter);
    }

    /**
     * Handles only request code 1. Any denial shows one toast. Only when both storage permissions
     * are granted and this is the first install does a background thread clear the cache
     * directory's files and download every resource file. Afterwards the login resumes by mode,
     * with WeChat and QQ going through the captcha check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            boolean allGranted = true;
            boolean readStorageGranted = true;
            boolean writeStorageGranted = true;
            // After the loop, allGranted is true only if every permission was granted, and
            // readStorageGranted or writeStorageGranted is false if that storage permission was
            // denied.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                        allGranted = false;
                        readStorageGranted = false;
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        allGranted = false;
                        writeStorageGranted = false;
                    } else {
                        allGranted = false;
                    }


                }
            }
            if (!allGranted) {
                Toast.makeText(LoginActivity.this, "权限获取失败", Toast.LENGTH_LONG).show();
            }
            if (readStorageGranted && writeStorageGranted && PreferenceManager.getInstance().getFirstInstall()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFileNoDirectory(new File(AppHelper.getLBRootCachePathDir()));
                        ResourceHelper.getInstance().DownloadAllResourceFile();
                    }
                }).start();
            }
            if (TextUtils.equals("phone", login)) {
                phoneLogin();
            } else if (TextUtils.equals("wx", login)) {
                check();
            } else if (TextUtils.equals("qq", login)) {
                check();
            } else if (TextUtils.equals("quick_login", login)) {
                quickLogin();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the agreement row toggles the checkbox and its image together.
            case R.id.agreementLayout:
                if (mIsChecked) {
                    mIvAgreementStatus.setImageResource(R.drawable.user_agree_default);
                } else {
                    mIvAgreementStatus.setImageResource(R.drawable.user_agree_checked);
                }
                mIsChecked = !mIsChecked;
                break;
            case R.id.privacyAgreementButton:
                AppChromeActivity.showWebView(this, "隐私政策", ApiUtils.getApiUserPrivacyAgreement());
                break;
            case R.id.userAgreementButton:
                AppChromeActivity.showWebView(this, "协议", ApiUtils.getApiUserAgreement());
                break;
            // QQ and WeChat only record the mode after the agreement check passes. If it fails,
            // the agreement dialog's Yes button resumes the same path.
            case R.id.btn_qq:
                if (checkAgreement(TYPE_QQ_LOGIN)) {
                    login = "qq";
                    clickLogin();
                }

                break;
            case R.id.btn_wx:
                if (checkAgreement(TYPE_WECHAT_LOGIN)) {
                    login = "wx";
                    clickLogin();
                }

                break;
            case R.id.btn_phone:
                if (checkAgreement(TYPE_PHONE_LOGIN)) {
                    goPhoneLogin();
                }

                break;
            case R.id.btn_quick_login:
                if (checkAgreement(TYPE_ONE_KEY_LOGIN)) {
                    checkQuickLogin(false);
                }
                break;

        }

    }

    /**
     * Phone login also goes through clickLogin, so it is subject to the same permission gate.
     */
    private void goPhoneLogin() {
        login = "phone";
        clickLogin();
    }

    /**
     * permissionCheck with code 8 returns true when the permissions are already held, and then
     * toLogin runs at once. Otherwise the lambda runs toLogin after the user grants them. Channels
     * excluded by isPermissionCheck go straight to toLogin.
     */
    private void clickLogin() {
        if (isPermissionCheck()) {
            boolean isSuccess = permissionCheck(permissionMustNeedManifest,
                    8,
                    () -> {// 权限申请通过后继续登录
                        toLogin();
                    });

            if (isSuccess) {// 已有权限，直接登录
                toLogin();
            }
        } else {
            toLogin();
        }
    }

    /**
     * Dispatches on the mode. AppHelper.getLBRootCachePathDir() is called in each branch, but its
     * return value is ignored. WeChat and QQ go through the captcha check first.
     */
    private void toLogin() {
        switch (login) {
            case "phone":
                AppHelper.getLBRootCachePathDir();
                phoneLogin();
                break;
            case "qq":
            case "wx":
                AppHelper.getLBRootCachePathDir();
                check();
                break;
            case "quick_login":
                AppHelper.getLBRootCachePathDir();
                quickLogin();
                break;
        }
    }

    /**
     * huawei、vivo 渠道不做权限申请
     */
    private boolean isPermissionCheck() {
        String checkValue = MyApplication.CHANNEL_NAME;
        List<String> allChannel = Arrays.asList("huawei", "vivo");
        return !allChannel.contains(checkValue);
    }

    /**
     * Clears isClick so returning from the phone screen does not show the loading popup. The
     * result for request 101 is ignored in onActivityResult.
     */
    private void phoneLogin() {
        isClick = false;
        startActivityForResult(new Intent(this, PhoneLoginActivity.class), 101);
    }

    /**
     * Clears the previous captcha appid, ticket and random string first, so an old ticket cannot
     * go out with this login. Only the cached flag value "1" turns the captcha on for QQ or
     * WeChat. Any other mode always gets the captcha.
     */
    private void check() {
        UserHelper.getInstance().c_appid = "";
        UserHelper.getInstance().c_ticket = "";
        UserHelper.getInstance().c_randstr = "";
        boolean showCaptcha;
        switch (login) {
            case "qq":
                showCaptcha = "1".equals(PreferenceManager.getInstance().getShowCaptchaQq());
                break;
            case "wx":
                showCaptcha = "1".equals(PreferenceManager.getInstance().getShowCaptchaWx());
                break;
            default:
                showCaptcha = true;
        }
        if (showCaptcha) {
            showTCaptchaDialog();
        } else {
            login();
        }
    }

    /**
     * Dismisses any earlier captcha dialog before creating a new one. A cancel shows a toast, and
     * a result goes to captchaVerifyListener.
     */
    private void showTCaptchaDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(this, true, cancelListener, "YOUR_CAPTCHA_APP_ID", captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 101, from phone login, needs nothing here. Request 200 with RESULT_OK sends the
     * chosen gender (0 if missing), with no retries. On success it stores the gender locally and
     * calls jump. On error it shows the error and hides the popup, so the user stays on this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {

        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            PopLoading.getInstance().setText("请稍后").show(LoginActivity.this);
            final int selectedGender = data.getIntExtra("selectedGender", 0);
            // A selected gender of 2 also records buried point "120".
            if (selectedGender == 2) {
                BuriedPointHelper.doBuriedPoint("120");
            }
            String url = ApiUtils.getApiUserSetGender("&gender=" + selectedGender);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
                PopLoading.getInstance().hide(LoginActivity.this);
                if (!MySingleton.showErrorCode(LoginActivity.this, response)) {
                    PreferenceManager.getInstance().setUserGender(selectedGender);
                    jump();
                }
            }, error -> {
                MySingleton.showVolleyError(LoginActivity.this, error);
                PopLoading.getInstance().hide(LoginActivity.this);
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * 一键登录
     *
     * @param isCheckLogin
     */
    private void checkQuickLogin(boolean isCheckLogin) {
        this.isCheckLogin = isCheckLogin;
        login = "quick_login";
        clickLogin();
    }

    /**
     * One-key login starts only for network types 1 and 3. Every other type falls back to phone
     * login.
     */
    private void quickLogin() {
        int networkType = QuickLoginHelper.getNetworkType();
        if (networkType == 1 || networkType == 3) {
            OneKeyLoginHelper.getInstance().quickLogin();
        } else {
            goPhoneLogin();
        }
    }

    /**
     * Shows the popup only while one-key login is still the current mode, so a callback that
     * arrives late cannot cover another login flow.
     */
    private void showQuickLoginPopLoading(String msg) {
        if (TextUtils.equals("quick_login", login)) {
            PopLoading.getInstance().setText(msg).show(LoginActivity.this);
        }
    }

    /**
     * Ignores the callback if the user has since switched modes. Otherwise it hides the popup and
     * reveals the one-key area only for code 0.
     */
    private void checkCM() {
        QuickLoginHelper.getCMPhoneInfo(new QuickLoginHelper.CallBack() {
            @Override
            public void onCallBack(int code) {
                if (TextUtils.equals("quick_login", login)) {
                    PopLoading.getInstance().hide(LoginActivity.this);
                    if (code == 0) {// 可以登录
                        if (quick_login != null) {
                            quick_login.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    private void checkCU() {

    }

    /**
     * Code 0 with a non-empty token logs in with type "mobile". Code 200020 only hides the popup.
     * Any other failure hides it and opens phone login.
     */
    private void quickLoginCM() {
        QuickLoginHelper.loginAuthCM(new QuickLoginHelper.CallBack() {
            @Override
            public void onCallBack(int code, String token) {
                if (TextUtils.equals("quick_login", login)) {
                    if (code == 0 && !TextUtils.isEmpty(token)) {// 移动一键登录成功，并返回token
                        UserHelper.getInstance().quicklogin(LoginActivity.this, "mobile", token);
                    } else {
                        if (code == 200020) {
                            PopLoading.getInstance().hide(LoginActivity.this);
                        } else {
                            PopLoading.getInstance().hide(LoginActivity.this);
                            goPhoneLogin();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread. Unregistering first means only one WeChat result is handled per
     * registration. A failed or empty code clears isClick so the next onResume does not show the
     * loading popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXLoginEvent(WXLoginEvent event) {
        PopLoading.getInstance().hide(LoginActivity.this);
        EventBus.getDefault().unregister(this);
        if (event.errCode == 0 && !TextUtils.isEmpty(event.code)) {
            UserHelper.getInstance().loginByWX(this, event.code);
        } else {
            isClick = false;
        }
    }

    /**
     * Returns true at once when the box is ticked. Otherwise it shows the agreement dialog and
     * returns false. Choosing Yes ticks the box and restarts the same login type through
     * loginAutoByType, and choosing No does nothing.
     */
    private boolean checkAgreement(int type) {
        if (!mIsChecked) {
            final LoginXieyiDialog dialog = new LoginXieyiDialog(LoginActivity.this, R.style.CommonDialogStyle);
            dialog.setClickListener(new LoginXieyiDialog.LoginXieyiDialogClickListener() {
                @Override
                public void onYesClick() {
                    mIsChecked = true;
                    mIvAgreementStatus.setImageResource(R.drawable.user_agree_checked);
                    loginAutoByType(type);
                }

                @Override
                public void onCancelClick() {
                }
            });
            dialog.show();
            dialog.setTitle("请确认已阅读并同意")
                    .setCancelText("不同意")
                    .setYesText("已阅读并同意");
        }
        return mIsChecked;
    }

    /**
     * Maps each type code to the same path its button would take. Unknown codes are ignored.
     */
    private void loginAutoByType(int type) {
        switch (type) {
            case TYPE_ONE_KEY_LOGIN:
                checkQuickLogin(false);
                break;
            case TYPE_WECHAT_LOGIN:
                login = "wx";
                clickLogin();
                break;
            case TYPE_QQ_LOGIN:
                login = "qq";
                clickLogin();
                break;
            case TYPE_PHONE_LOGIN:
                goPhoneLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 显示用户协议与隐私政策申明Dialog
     */
    private void showUserAgreeMentDialog() {
        AgreementDialog dialog = new AgreementDialog(LoginActivity.this, R.style.AddBroadcastDialogStyle);
        dialog.show();
        dialog.setDialogClickListener(() -> {
            mIsChecked = true;
            mIvAgreementStatus.setImageResource(R.drawable.user_agree_checked);
            PreferenceManager.getInstance().setConsentUserAgreement(true); // 是否同意用户协议与隐私政策，标识
            MyApplication.getInstance().consentInit();
        });
    }

    /**
     * Callback from the one-key helper. The helper's page is quit before branching on the result.
     * "103000" with a token logs in with type "mobile", and with an empty token it falls back to
     * phone login. "200020" does nothing more, and any other code opens phone login.
     */
    @Override
    public void onGetTokenComplete(int code, JSONObject data) {
        LogUtil.log("json object --> "+data.toString());
        String resultCode = data.optString("resultCode");
        OneKeyLoginHelper.getInstance().quit();
        if ("103000".equalsIgnoreCase(resultCode)) {
            // 返回成功，取出返回的token
            String token = data.optString("token");
            if (!TextUtils.isEmpty(token)) {
                UserHelper.getInstance().quicklogin(this, "mobile", token);
            } else {
                goPhoneLogin();
            }
        } else if (!"200020".equalsIgnoreCase(resultCode)) {
            goPhoneLogin();
        }
    }
}
