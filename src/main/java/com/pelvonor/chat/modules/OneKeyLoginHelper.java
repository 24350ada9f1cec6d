/*
 * Wraps the one-tap phone-number login SDK (AuthnHelper) in a process-wide singleton that
 * configures and opens its authorization page. init must run first: it gets the SDK helper,
 * registers a page-in log hook, and builds the page theme. The theme covers layout, number field,
 * login button and privacy clause, plus callbacks for back press, login-button progress and
 * unaccepted-agreement taps. quickLogin then adds window settings to the same stored builder and
 * starts authorization, so the results go to whatever TokenListener was set before that call. quit
 * closes the authorization page if the SDK was initialised.
 */
package com.pelvonor.chat.modules;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.BackPressedListener;
import com.cmic.sso.sdk.auth.CheckBoxListener;
import com.cmic.sso.sdk.auth.LoginClickListener;
import com.cmic.sso.sdk.auth.LoginPageInListener;
import com.cmic.sso.sdk.auth.TokenListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class OneKeyLoginHelper {
    /**
     * Null until init runs; quickLogin assumes init has already been called, while quit checks for
     * null.
     */
    private AuthnHelper mAuthnHelper;
    private String mAccessToken;
    /**
     * Read only when quickLogin calls loginAuth, so setTokenListener must be called before
     * quickLogin for the listener to receive that attempt's result.
     */
    private TokenListener mListener;
    /**
     * Kept after init so quickLogin can add window settings and rebuild the config without
     * repeating the full layout setup.
     */
    private AuthThemeConfig.Builder themeConfigBuilder;

    //单例模式
    public static final OneKeyLoginHelper getInstance() {
        // The holder class is initialised on the first call here, and JVM class initialisation
        // guarantees a single instance even when called from several threads.
        return OneKeyLoginHelper.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final OneKeyLoginHelper INSTANCE = new OneKeyLoginHelper();
    }

    private OneKeyLoginHelper() {

    }

    /**
     * numberOffsetX is passed straight to setNumberOffsetX to shift the masked phone number
     * horizontally; every other theme value is fixed.
     */
    public void init(Context context, int numberOffsetX) {
        AuthnHelper.setDebugMode(false);
        // The application context is used so the long-lived singleton does not keep an Activity
        // alive.
        mAuthnHelper = AuthnHelper.getInstance(context.getApplicationContext());
        mAuthnHelper.setPageInListener(new LoginPageInListener() {
            @Override
            public void onLoginPageInComplete(String resultCode, JSONObject jsonObject) {
                // 授权页拉起接口回调
                if (resultCode.equals("200087")) {
                    Log.d("initSDK", "page in" + "---------------");
                }
            }
        });

        RelativeLayout s = new RelativeLayout(context);
        s.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Stored in a field instead of being built inline so the same builder can be changed again
        // in quickLogin.
        themeConfigBuilder = new AuthThemeConfig.Builder()
                //状态栏相关
                .setStatusBar(Color.WHITE, false)
                .setAuthLayoutResID(R.layout.quick_login_empty_layout)//授权页面布局
                //标题栏相关
                .setClauseLayoutResID(R.layout.quick_login_title_layout, "iv_back_titlebar")
                .setNavTextSize(20)
                .setNavTextColor(Color.BLACK)
                .setNavColor(Color.WHITE)
                //手机号码栏相关
                .setNumberSize(18, false)
                .setNumberColor(0xff333333)
                .setNumberOffsetX(numberOffsetX)
                .setNumFieldOffsetY_B(235)
                .setNumFieldOffsetY(235)
                //登录按钮相关
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath("selector_dianxin_login")
                .setLogBtnText(" ", Color.WHITE, 16, false)
                .setLogBtnOffsetY_B(280)
                .setLogBtnOffsetY(280)
                .setLogBtn(-1, 50)
                .setLogBtnMargin(30, 30)
                .setCheckTipText("")

                .setBackPressedListener(new BackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        // Pressing back on the authorization page closes it through quit, the same
                        // path callers use.
                        quit();
                    }
                })
                .setLogBtnClickListener(new LoginClickListener() {
                    @Override
                    public void onLoginClickStart(Context context, JSONObject js) {
                        // The loading popup spans the SDK's login request: shown here at click
                        // start and hidden in onLoginClickComplete.
                        PopLoading.getInstance().show(context);
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject resultCode) {
                        PopLoading.getInstance().hide(context);
                    }
                })
                .setCheckBoxListener(new CheckBoxListener() {
                    @Override
                    public void onLoginClick(Context context, JSONObject jsonObj) {
                        // Called when the login button is tapped without the privacy checkbox
                        // ticked; only a toast is shown and no login starts from here.
                        ToastUtils.getInstance().showToast("请阅读并同意用户协议");
                    }

                })
                //隐私栏相关
                .setCheckedImgPath("umcsdk_check_image")
                .setUncheckedImgPath("umcsdk_uncheck_image")
                .setCheckBoxImgPath("umcsdk_check_image", "umcsdk_uncheck_image", 9, 9)
                .setPrivacyState(false)
                .setPrivacyAlignment("登录即同意$$运营商条款$$花灯聊天交友用户协议及隐私政策并使用本机号码校验",
                        "花灯聊天交友用户协议", ApiUtils.getApiUserAgreement(),
                        "隐私政策", ApiUtils.getApiUserPrivacyAgreement(),
                        "", "", "", "")
                .setPrivacyText(10, 0xff666666, 0xff0085d0, false, true)
                .setClauseColor(0xff666666, 0xff0085d0)
                .setPrivacyMargin(20, 30)
                .setPrivacyOffsetY(30)
                .setPrivacyOffsetY_B(50)
                .setCheckBoxLocation(1)
                .setAppLanguageType(0)
                .setPrivacyBookSymbol(true);
        // Applying the config here means the theme is in place even if the page is opened without
        // going through quickLogin.
        mAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());
    }

    public void setTokenListener(TokenListener listener) {
        this.mListener = listener;
    }

    public void quickLogin() {
        // Each call sets the same window mode and theme id on the shared builder, so repeated
        // quickLogin calls produce the same config.
        themeConfigBuilder.setAuthPageWindowMode(0, 0).setThemeId(-1);
        mAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());
        // The result is reported asynchronously to mListener, not returned; a null listener means
        // nobody receives the token.
        mAuthnHelper.loginAuth("YOUR_CMCC_APP_ID", "YOUR_CMCC_APP_KEY", mListener, 1);
    }

    public void quit() {
        // Makes quit a no-op when init has never run.
        if (mAuthnHelper != null) {
            mAuthnHelper.quitAuthActivity();
        }
    }

}
