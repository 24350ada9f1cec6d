/*
 * Wraps the AuthnHelper one-click login SDK behind static methods. initAuthnHelper sets the SDK's
 * authorization screen theme, getOperatorType and getNetworkType read one field each from the
 * SDK's network JSON, and getCMPhoneInfo and loginAuthCM start asynchronous SDK requests whose
 * listeners pass a normalized result code to a CallBack. Every SDK call goes through the instance
 * bound to MyApplication.applicationContext. Both request methods apply one rule: the string
 * "103000" becomes 0, any other numeric string becomes its int value, and a null response, a
 * missing key or a non-numeric string leaves -1.
 */
package com.pelvonor.chat.modules;

import android.text.TextUtils;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

public class QuickLoginHelper {
    public static final String TAG = QuickLoginHelper.class.getSimpleName();
    /**
     * Private and never assigned in this class, so it keeps its default of 0; requestPreLoginCT
     * compares it with the clock in milliseconds.
     */
    private static long expiredTime;
    private static int timeout = 5000;

    /**
     * The JVM initializes SingletonHolder, and so builds the instance, only on the first call; the
     * instance holds no state, since every field and working method is static.
     */
    public static final QuickLoginHelper getInstance() {
        return QuickLoginHelper.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final QuickLoginHelper INSTANCE = new QuickLoginHelper();
    }

    private QuickLoginHelper() {
    }

    /**
     * Returns the SDK's "operatorType", or 0 when the SDK returns null or the key is absent.
     * Values outside 1 to 3 take the default log branch but are still returned unchanged, so
     * {"operatorType":7} returns 7.
     */
    public static int getOperatorType() {
        JSONObject objNet = AuthnHelper.getInstance(MyApplication.applicationContext).getNetworkType(MyApplication.applicationContext);
        if (objNet == null) {
            return 0;
        } else {
            if (objNet.has("operatorType")) {
                int operatorType = objNet.optInt("operatorType");
                switch (operatorType) {
                    case 1:
                        Log.w(TAG, "getOperatorType: 中国移动");
                        break;
                    case 2:
                        Log.w(TAG, "getOperatorType: 中国联通");
                        break;
                    case 3:
                        Log.w(TAG, "getOperatorType: 中国电信");
                        break;
                    default:
                        Log.w(TAG, "getOperatorType: 不是三大运营商");
                        break;
                }

                return operatorType;
            }
        }
        return 0;
    }

    /**
     * Same lookup as getOperatorType for "networkType". A missing key, a null object and an actual
     * value of 0 all return 0, so callers cannot tell them apart.
     */
    public static int getNetworkType() {
        JSONObject objNet = AuthnHelper.getInstance(MyApplication.applicationContext).getNetworkType(MyApplication.applicationContext);
        if (objNet == null) {
            return 0;
        } else {
            if (objNet.has("networkType")) {
                int networkType = objNet.optInt("networkType");

                switch (networkType) {
                    case 1:
                        Log.w(TAG, "getNetworkType: 流量");
                        break;
                    case 2:
                        Log.w(TAG, "getNetworkType: WIFI");
                        break;
                    case 3:
                        Log.w(TAG, "getNetworkType: 流量数据 WIFI 同开");
                        break;
                    default:
                        Log.w(TAG, "getNetworkType: 没开wifi，没有流量");
                        break;
                }

                return networkType;
            }
        }
        return 0;
    }


    /**
     * Colors are ARGB ints and the image paths are resource names. The three Y offsets place the
     * number field, the login button and the privacy clause.
     */
    public static void initAuthnHelper() {
        AuthnHelper.setDebugMode(false);
        AuthnHelper.getInstance(MyApplication.applicationContext).setAuthThemeConfig(new AuthThemeConfig.Builder()
                .setStatusBar(0xFF0086D0, false)
                .setNavTextColor(0xFF0085D0)
                .setNumberColor(0xFF333333)//字体
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xFFFFFFFF)
                .setLogBtnImgPath("selector_dianxin_login")
                .setClauseColor(0xFF666666, 0xFFFFA940)
                .setUncheckedImgPath("umcsdk_uncheck_image")
                .setCheckedImgPath("umcsdk_check_image")
                .setNumFieldOffsetY(280)
                .setLogBtnOffsetY(378)
                .setPrivacyOffsetY_B(30)
                .setPrivacyState(true)
                .build());
    }


    public static void getCMPhoneInfo(CallBack callBack) {
        AuthnHelper.getInstance(MyApplication.applicationContext).getPhoneInfo(Constants._CM_APP_ID_, Constants._CM_APP_KEY_, new TokenListener() {

            // Runs when the SDK reports completion, not on the calling line, so the callback may
            // arrive after getCMPhoneInfo has returned.
            @Override
            public void onGetTokenComplete(int SDKRequestCode, JSONObject jsonObject) {
                // Stays -1 for a null response, a missing "resultCode" or a string that fails to
                // parse.
                int resultCode = -1;
                if (jsonObject != null) {
                    Log.w(TAG, "getCMPhoneInfo: SDKRequestCode: " + SDKRequestCode + " JSONObject:" + jsonObject.toString());
                    if (jsonObject.has("resultCode")) {
                        String result_code = jsonObject.optString("resultCode");
                        if (TextUtils.equals("103000", result_code)) {
                            resultCode = 0;
                        } else {
                            // A code such as "1234" becomes 1234, while "abc" throws
                            // NumberFormatException, which is caught, leaving -1.
                            try {
                                resultCode = Integer.valueOf(result_code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // This calls the one-argument overload, so a CallBack passed here must override
                // onCallBack(int) or the result is dropped.
                if (callBack != null)
                    callBack.onCallBack(resultCode);
            }
        });
    }


    public static void loginAuthCM(CallBack callBack) {
        AuthnHelper.getInstance(MyApplication.applicationContext).loginAuth(Constants._CM_APP_ID_, Constants._CM_APP_KEY_, new TokenListener() {

            // Derives its code with the same rules as getCMPhoneInfo, and also extracts the token.
            @Override
            public void onGetTokenComplete(int SDKRequestCode, JSONObject jsonObject) {
                int resultCode = -1;
                // The token is filled only when the code is "103000" and a "token" key exists;
                // every other path hands the caller "".
                String token = "";
                if (jsonObject != null) {
                    // the response carries the login token, so only the result code is logged
                    Log.w(TAG, "loginAuthCM: SDKRequestCode: " + SDKRequestCode + " resultCode:" + jsonObject.optString("resultCode"));
                    if (jsonObject.has("resultCode")) {
                        String result_code = jsonObject.optString("resultCode");
                        if (TextUtils.equals("103000", result_code)) {
                            resultCode = 0;
                            if (jsonObject.has("token")) {
                                token = jsonObject.optString("token");
                            }
                        } else {
                            try {
                                resultCode = Integer.valueOf(result_code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A response with no "resultCode" shows the whole JSON in a toast and
                        // reports -1.
                        ToastUtils.getInstance().showToast("一键登录 jsonObject: " + jsonObject.toString());
                    }
                } else {
                    ToastUtils.getInstance().showToast("一键登录 jsonObject: null");
                }
                // Runs on every path, including a null response, so the SDK's auth screen is
                // closed before the caller sees the result.
                AuthnHelper.getInstance(MyApplication.applicationContext).quitAuthActivity();

                // Delivers through the two-argument overload, which a caller's CallBack must
                // override to receive the code and token.
                if (callBack != null)
                    callBack.onCallBack(resultCode, token);
            }
        });
    }


    /**
     * Calls back with 0 only while the clock is more than 60000 ms before expiredTime, and
     * otherwise does not call back at all. With expiredTime T, a call at T-70000 reports 0 and a
     * call at T-30000 reports nothing.
     */
    public static void requestPreLoginCT(CallBack callBack) {
        if (System.currentTimeMillis() < (expiredTime - 60000)) {
            if (callBack != null)
                callBack.onCallBack(0);
        }
    }


    /**
     * Each overload has an empty body, so a subclass overrides only the one its caller invokes.
     * Being package-private, they can be overridden only by subclasses in this package.
     */
    public static abstract class CallBack {
        void onCallBack(int resultCode) {
        }

        void onCallBack(int resultCode, String token) {
        }

        void onCallBack(int resultCode, String mobeli, String token) {
        }
    }
}
