/*
 * Wraps the Tencent SDK for QQ login and for sharing to QQ and Qzone from one Activity.
 * loginListener stores the access token and open id on the shared Tencent instance when login
 * completes, then notifies the stored QQLoginCallBack. The host Activity has to forward its
 * onActivityResult to onActivityResult after a login, or to onActivityResultShare after a share,
 * because SDK results reach the listeners only through those calls.
 */
package com.pelvonor.chat.thridparty.openqq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvonor.chat.config.Constants;
import com.pelvonor.common.log.Log;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginHelper {
    /**
     * Created in the constructor and recreated by either result handler if null; every login,
     * logout and share goes through this one instance.
     */
    private Tencent mTencent;
    private Activity mActivity;
    /**
     * Read by loginListener when the SDK reports completion; if it is null, nobody is told of
     * success.
     */
    private QQLoginCallBack qqLoginCallBack;
    private QQShareListener qqShareListener;

    public QQLoginHelper(Activity activity) {
        this.mActivity = activity;
        mTencent = Tencent.createInstance(Constants._TENCENT_APP_ID_, mActivity);
    }

    /**
     * qq登陆，封装获取回调
     * @param qqLoginCallBack
     */
    public void doQQLogin(QQLoginCallBack qqLoginCallBack) {
        // A still-valid session is logged out first so each call starts a new login; login with
        // scope "all" starts only if the session is invalid after that.
        if (mTencent.isSessionValid())
            mTencent.logout(mActivity);
        if (!mTencent.isSessionValid())
            mTencent.login(mActivity, "all", loginListener);
        this.qqLoginCallBack = qqLoginCallBack;
    }

    public void setQqShareListener(QQShareListener qqShareListener) {
        this.qqShareListener = qqShareListener;
    }

    public void logout() {
        mTencent.logout(mActivity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mTencent == null){
            mTencent = Tencent.createInstance(Constants._TENCENT_APP_ID_, mActivity);
        }
        // For request code 10100 with result code 11101, the returned Intent goes to
        // handleLoginData so loginListener receives the login data.
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                mTencent.handleLoginData(data, loginListener);
            }
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        // This runs for every request code, not only 10100.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }


    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(Object values) {
            // If any of the six getString calls finds no key, it throws JSONException, the catch
            // ends the method, and loginSuccess is not called.
            JSONObject jsonObject = (JSONObject) values;
            try {
                String strExpiresIn = jsonObject.getString("expires_in");//授权令牌的有效期，以秒为单位。
                // Turns seconds into an absolute millisecond time: expires_in "3600" adds
                // 3,600,000 ms to the current clock.
                long lExpiresTime = Long.parseLong(strExpiresIn) * 1000L + System.currentTimeMillis();//token过期 的时间戳。
                String strAccessToken = jsonObject.getString("access_token");
                String strOpenId = jsonObject.getString("openid");
                String strPayToken = jsonObject.getString("pay_token"); //支付token。
                String strPf = jsonObject.getString("pf");
                String strPfKey = jsonObject.getString("pfkey");
                // Token and open id are stored only when all three values are non-empty;
                // loginSuccess below runs either way.
                if (!TextUtils.isEmpty(strAccessToken) &&
                        !TextUtils.isEmpty(strExpiresIn) && !TextUtils.isEmpty(strOpenId)) {
                    mTencent.setAccessToken(strAccessToken, strExpiresIn);
                    mTencent.setOpenId(strOpenId);
                }
                if (qqLoginCallBack != null) qqLoginCallBack.loginSuccess();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Handles every share and Qzone publish; it keeps the empty doComplete, so a completed share
     * does nothing here.
     */
    private BaseUiListener shareListener = new BaseUiListener();
    /**
     * 自定义监听器实现IuiListener接口后，需要实现的3个方法
     * <ul>
     * <li>onComplete 完成 </li>
     * <li>onError 错误 </li>
     * <li>onCancel 取消 </li>
     * </ul>
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            doComplete(o);
        }

        protected void doComplete(Object values) {
        }

        @Override
        public void onError(UiError e) {
            Log.e("onError:", "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.e("onCancel", "");
        }
    }

    public void doShare(Bundle params) {
        mTencent.shareToQQ(mActivity, params, shareListener);
    }

    public void publishToQzone(Bundle params) {
        mTencent.publishToQzone(mActivity, params, shareListener);
    }

    public void onActivityResultShare(int requestCode, int resultCode, Intent data) {
        if(mTencent == null){
            mTencent = Tencent.createInstance(Constants._TENCENT_APP_ID_, mActivity);
        }
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                mTencent.handleLoginData(data, loginListener);
            }
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        // -1 is Activity.RESULT_OK; request code 10103 is reported as "qq", 10104 as "qzone", and
        // any other code reports nothing.
        if (resultCode == -1) {
            if (requestCode == 10103) {
                if (qqShareListener != null)
                    qqShareListener.shareQQSuccess("qq");
            } else if (requestCode == 10104) {
                if (qqShareListener != null)
                    qqShareListener.shareQQSuccess("qzone");
            }
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }

    public interface QQLoginCallBack {
        public void loginSuccess();
    }

    public interface QQShareListener {
        public void shareQQSuccess(String shareTo);
    }

}
