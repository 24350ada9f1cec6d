/*
 * Logs an account in through the app's HTTP API and keeps the logged-in user's profile cached in
 * memory and in PreferenceManager. Most public login entries first pick a device identifier: a
 * non-empty IMEI, then an OAID cached by MyApplication, then one fetched asynchronously. A private
 * builder then appends the login fields to a query fragment and sends a Volley request carrying
 * time and device headers. A successful reply is parsed into a User and passed to saveLoginInfo,
 * which stores the token and profile, switches the Realm database when the uid changes, and then
 * calls getUserInfo and getQueryID. getUserInfo replaces the shared static user, applies server
 * domains and configuration, and finally reports to the registered OnLoginListener, so isNewUser
 * must be set before saveLoginInfo and the listener registered before that reply arrives. Static
 * helpers fetch narrower slices of the profile, and the send methods announce coin, upload and
 * menu changes through LocalBroadcastManager.
 */
package com.pelvonor.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.pelvonor.chat.bdface.Config;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.MigrateDBFromSqlite;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.OpenQQInfo;
import com.pelvonor.chat.model.SysConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_setting;
import com.pelvonor.chat.model.ZegoData;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.thridparty.miit.OAIDListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.http.HttpDns;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserHelper {
    public static final String TAG = UserHelper.class.getSimpleName();
    /**
     * Created by the first getInstance call and reused afterwards; the login state below
     * (isNewUser, captcha fields, listener) lives on this one object.
     */
    private static UserHelper _instance;
    /**
     * Static, so the cached profile is shared across the class rather than held per instance. It
     * starts as an empty User rather than null, and getUserInfo and refreshUserInfo replace it
     * wholesale with a freshly parsed object instead of merging fields into it.
     */
    private static User user = new User();
    /**
     * Reset to false at the start of each login builder and set from the reply's is_new before
     * saveLoginInfo runs. saveLoginInfo reads it for the first-install register event, and
     * getUserInfo passes it to the listener, so the order of these assignments matters.
     */
    private boolean isNewUser;
    /**
     * Created on the first uid change seen by saveLoginInfo and reused after that; its migrate
     * listener is replaced each time it is reused.
     */
    private MigrateDBFromSqlite migrateDBFromSqlite;
    /**
     * Read only in getUserInfo's success path; if it is null at that moment, neither onComplete
     * nor the heartbeat start runs.
     */
    private OnLoginListener onLoginListener;

    /**
     * Public so that a captcha step can fill the three fields. Each login builder appends all
     * three, plus a fixed c_route, only when none of them is empty. Nothing in this class resets
     * them, so once set they go out with every later login request until a caller changes them.
     */
    public String c_appid = "";
    public String c_ticket = "";
    public String c_randstr = "";

    /**
     * Replaces any earlier listener. Set it before the profile reply arrives, because getUserInfo
     * reads the field only when its own reply comes back, not when the login starts.
     */
    public void setOnLoginListener(OnLoginListener listener) {
        this.onLoginListener = listener;
    }

    /**
     * Lazy singleton: the first call builds the instance and every later call returns that same
     * object.
     */
    public static UserHelper getInstance() {
        if (_instance == null) {
            _instance = new UserHelper();
        }
        return _instance;
    }

    /**
     * Returns the shared static user, which is an empty User until a profile reply has been
     * parsed. Because later fetches replace the object rather than mutate it, a caller holding an
     * old reference does not see newer data.
     */
    public User getUser() {
        return user;
    }

    /**
     * Chooses the device identifier for the QQ login in order: a non-empty IMEI, else the OAID
     * MyApplication already holds, else an asynchronous OAID lookup, with loginQQ then called from
     * its callback. The request may therefore go out after this method has returned.
     */
    public void loginByQQ(Context context, OpenQQInfo openQQInfo, String udata) {
        String imei = MyApplication.getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            loginQQ(context, openQQInfo, udata, imei);
        } else {
            String oaid = MyApplication.getInstance().getOaid();
            if (!TextUtils.isEmpty(oaid)) {
                loginQQ(context, openQQInfo, udata, oaid);
            } else {
                // Both callbacks continue the login: a delivered OAID is passed on as is, and most
                // error codes continue with an empty identifier.
                MyApplication.getInstance().getOaidAsync(new OAIDListener() {

                    @Override
                    public void oaid(String oaid) {
                        loginQQ(context, openQQInfo, udata, oaid);
                    }

                    @Override
                    public void err(int ex) {
                        // Only error code 1008614 stops the login here; no request is sent and the
                        // loading popup is never shown. For example, err(5) still calls loginQQ
                        // with "".
                        if (ex != 1008614) {
                            loginQQ(context, openQQInfo, udata, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds and sends the QQ login. The openid travels in the query fragment as ext_token. udata
     * and the access token are not appended to that fragment; they go in the params map handed to
     * NormalPostRequest together with the URL.
     */
    private void loginQQ(final Context context, OpenQQInfo openQQInfo, String udata, String oaid) {
        // Cleared before sending, so a true value left by an earlier attempt cannot reach
        // saveLoginInfo or the listener through this login.
        isNewUser = false;
        // The popup is hidden as the first step of both the success and error listeners, so a
        // parse failure later in the handler still dismisses it.
        PopLoading.getInstance().setText("正在登录").show(context);

        Map<String, String> params = new HashMap<>();
        params.put("udata", udata);
        params.put("access_token", openQQInfo.getAccess_token());

        // The fragment starts with '&' and is given whole to ApiUtils.getApiUserLogin to form the
        // URL. For example, openid "abc" yields "&type=qq&ext_token=abc&appid=" followed by the
        // Tencent app id constant.
        String requestBody = "&type=qq&ext_token=" + openQQInfo.getOpenid() + "&appid=" + Constants._TENCENT_APP_ID_;
        // Example: c_appid "a", c_ticket "t" and c_randstr "r" add
        // "&c_id=a&c_ticket=t&c_rand=r&c_route=/user/login". If c_randstr were "", none of the
        // four fields would be added.
        if (!TextUtils.isEmpty(c_appid) && !TextUtils.isEmpty(c_ticket) && !TextUtils.isEmpty(c_randstr))
            requestBody = requestBody + "&c_id=" + c_appid + "&c_ticket=" + c_ticket + "&c_rand=" + c_randstr + "&c_route=/user/login";
        // QQ and WeChat logins always send a gender: the fixed value 1 when isGeneralizeApk is
        // true, otherwise whatever PreferenceManager holds, which may be 0. The phone builders
        // differ. login and quicklogin send gender only in the isGeneralizeApk case, while
        // loginPhone and loginQuick send it only when the stored value is non-zero.
        if (OtherUtils.isGeneralizeApk(context)) {
            requestBody += "&gender=" + 1;
        } else {
            requestBody += "&gender=" + PreferenceManager.getInstance().getUserGender();
        }
        // The inviter code comes from the stored share trace code; an empty value leaves the field
        // out.
        String inviterCode = PreferenceManager.getInstance().getShareTraceCode();
        if (!TextUtils.isEmpty(inviterCode)) {
            requestBody += "&inviter_code=" + inviterCode;
        }
        String url = ApiUtils.getApiUserLogin(requestBody);
        NormalPostRequest jsonObjectRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // equalsIgnoreCase accepts "ok" in any letter case. A reply without a status
                    // field makes getString throw a JSONException, which the catch below only
                    // prints, so the user sees no toast in that case.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        // The whole reply is re-serialized and parsed by fastjson into a User, so
                        // the reply's top-level keys fill the User fields directly.
                        User user = JSON.parseObject(response.toString(), User.class);
                        // isNewUser is set before saveLoginInfo, which reads it for the
                        // first-install registration event.
                        isNewUser = user.getIs_new() > 0;
                        saveLoginInfo(user);
                        // The analytics points fire after saveLoginInfo has stored the token and
                        // started the follow-up requests. A new account with gender 2 sends a
                        // second point after the first.
                        if (user.getIs_new() > 0) {
                            isNewUser = true;
                            BuriedPointHelper.doBuriedPoint("110");
                            if (user.getGender() == 2) {
                                BuriedPointHelper.doBuriedPoint("120");
                            }
                        }
                    } else {
                        // The server's err_msg is shown when present; otherwise the generic
                        // failure toast appears.
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                        } else {
                            ToastUtils.getInstance().showToast(context, "登录失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    // A parse or field error ends here with only a stack trace; the popup was
                    // already hidden at the top of the try.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure gives two messages: whatever MySingleton.showVolleyError
                // shows, then the generic failure toast.
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, error);
                ToastUtils.getInstance().showToast(context, "登录失败，请重试");
            }
        }, params) {
            // Volley asks for the headers when it sends the request, so the timestamp reflects
            // send time rather than the moment the request object was built.
            @Override
            public Map<String, String> getHeaders() {
                // Whole seconds since the epoch, as a string; for example, 1234567 ms becomes
                // "1234". The same value feeds X-Request-Time and the input to md5_code for
                // X-Request-Agent, so the two headers match each other.
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Request-Time", time);
                headers.put("X-Request-Device", MyApplication.getDeviceId_2());
                headers.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                // The agent value is what OtherUtils.md5_code returns for the fixed prefix, then
                // the seconds string, then the device id, joined in that order.
                headers.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + time + MyApplication.getDeviceId_2()));
                headers.put("X-Request-IMEI", MyApplication.getIMEI());
                return headers;
            }
        };
        // Volley's DefaultRetryPolicy with a 5000 ms first timeout, 3 retries and a multiplier of
        // 1. After each timeout the timeout grows by itself, so attempts wait 5 s, 10 s, 20 s and
        // 40 s before the error listener runs. Every request in this class uses the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same identifier selection as loginByQQ, ending in loginWX. Error code 1008614 again stops
     * the login without sending anything.
     */
    public void loginByWX(Context context, String wx_code) {
        String imei = MyApplication.getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            loginWX(context, wx_code, imei);
        } else {
            String oaid = MyApplication.getInstance().getOaid();
            if (!TextUtils.isEmpty(oaid)) {
                loginWX(context, wx_code, oaid);
            } else {
                MyApplication.getInstance().getOaidAsync(new OAIDListener() {

                    @Override
                    public void oaid(String oaid) {
                        loginWX(context, wx_code, oaid);
                    }

                    @Override
                    public void err(int ex) {
                        if (ex != 1008614) {
                            loginWX(context, wx_code, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * The WeChat authorization code travels as ext_token in the URL, and the WeChat app id
     * constant is used as appid. No params map is sent: a JsonObjectRequest with a null body is
     * sent by Volley as a GET, so every field here rides in the URL.
     */
    private void loginWX(final Context context, String wx_code, String oaid) {
        isNewUser = false;
        PopLoading.getInstance().setText("正在登录").show(context);
        String requestBody = "&type=wx&ext_token=" + wx_code + "&appid=" + Constants._WE_CHAT_APP_ID_;
        if (!TextUtils.isEmpty(c_appid) && !TextUtils.isEmpty(c_ticket) && !TextUtils.isEmpty(c_randstr))
            requestBody = requestBody + "&c_id=" + c_appid + "&c_ticket=" + c_ticket + "&c_rand=" + c_randstr + "&c_route=/user/login";
        if (OtherUtils.isGeneralizeApk(context)) {
            requestBody += "&gender=" + 1;
        } else {
            requestBody += "&gender=" + PreferenceManager.getInstance().getUserGender();
        }
        String inviterCode = PreferenceManager.getInstance().getShareTraceCode();
        if (!TextUtils.isEmpty(inviterCode)) {
            requestBody += "&inviter_code=" + inviterCode;
        }
        String url = ApiUtils.getApiUserLogin(requestBody);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // Same success handling as QQ login: isNewUser is set before saveLoginInfo
                    // reads it.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        // As in the QQ path, the new-user flag and both analytics points depend on
                        // is_new being greater than 0.
                        User user = JSON.parseObject(response.toString(), User.class);
                        isNewUser = user.getIs_new() > 0;
                        saveLoginInfo(user);
                        if (user.getIs_new() > 0) {
                            isNewUser = true;
                            BuriedPointHelper.doBuriedPoint("110");
                            if (user.getGender() == 2) {
                                BuriedPointHelper.doBuriedPoint("120");
                            }
                        }
                    } else {
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                        } else {
                            ToastUtils.getInstance().showToast(context, "登录失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same two failure messages as the QQ path.
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, error);
                ToastUtils.getInstance().showToast(context, "登录失败，请重试");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Request-Time", time);
                headers.put("X-Request-Device", MyApplication.getDeviceId_2());
                headers.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                headers.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + time + MyApplication.getDeviceId_2()));
                headers.put("X-Request-IMEI", MyApplication.getIMEI());
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 手机号登录接口
     */
    public void login(final Context context, String authToken, String sign, String inviterCode) {
        // Unlike the QQ and WeChat builders, this one is called directly without the identifier
        // selection, takes inviterCode as an argument instead of reading the stored trace code,
        // and sends authToken as ext_token and sign as phone.
        isNewUser = false;
        PopLoading.getInstance().setText("正在登录").show(context);
        String requestBody = "&type=phone&ext_token=" + authToken + "&phone=" + sign;
        if (!TextUtils.isEmpty(inviterCode)) {
            requestBody = requestBody + "&inviter_code=" + inviterCode;
        }
        // Gender goes out only for isGeneralizeApk builds; otherwise the server gets no gender
        // from this path.
        if (OtherUtils.isGeneralizeApk(context)) {
            requestBody += "&gender=" + 1;
        }
        if (!TextUtils.isEmpty(c_appid) && !TextUtils.isEmpty(c_ticket) && !TextUtils.isEmpty(c_randstr)) {
            requestBody = requestBody + "&c_id=" + c_appid + "&c_ticket=" + c_ticket + "&c_rand=" + c_randstr + "&c_route=/user/login";
        }
        String url = ApiUtils.getApiUserLogin(requestBody);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // On success this path only sets isNewUser and calls saveLoginInfo; unlike QQ
                    // and WeChat, no analytics points are sent here.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        isNewUser = user.getIs_new() > 0;
                        saveLoginInfo(user);
                    } else {
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                        } else {
                            ToastUtils.getInstance().showToast(context, "登录失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, error);
                ToastUtils.getInstance().showToast(context, "登录失败，请重试");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Request-Time", time);
                headers.put("X-Request-Device", MyApplication.getDeviceId_2());
                headers.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                headers.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + time + MyApplication.getDeviceId_2()));
                headers.put("X-Request-IMEI", MyApplication.getIMEI());
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Convenience overload: the null auth_code is dropped by the isEmpty check, so no auth_code
     * field is sent.
     */
    public void quicklogin(final Context context, String company, String phone_token) {
        quicklogin(context, company, phone_token, null);
    }

    /**
     * Token login through getApiUserLoginPhoneToken, a different endpoint from the other logins.
     * Like login(), it skips the identifier selection, and it sends gender only for
     * isGeneralizeApk builds.
     */
    public void quicklogin(final Context context, String company, String phone_token, String auth_code) {
        isNewUser = false;
        PopLoading.getInstance().setText("正在登录").show(context);
        // Example: company "x", token "t" and an empty auth_code give "&company=x&phone_token=t",
        // followed by any inviter code, gender and captcha fields.
        String body = "&company=" + company;
        body = body + "&phone_token=" + phone_token;
        if (!TextUtils.isEmpty(auth_code)) {
            body = body + "&auth_code=" + auth_code;
        }
        // Unlike login(), the inviter code here is read from the stored share trace code.
        String inviterCode = PreferenceManager.getInstance().getShareTraceCode();
        if (!TextUtils.isEmpty(inviterCode)) {
            body += "&inviter_code=" + inviterCode;
        }
        if (OtherUtils.isGeneralizeApk(context)) {
            body += "&gender=" + 1;
        }
        if (!TextUtils.isEmpty(c_appid) && !TextUtils.isEmpty(c_ticket) && !TextUtils.isEmpty(c_randstr)) {
            body = body + "&c_id=" + c_appid + "&c_ticket=" + c_ticket + "&c_rand=" + c_randstr + "&c_route=/user/login";
        }
        String url = ApiUtils.getApiUserLoginPhoneToken(body);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        // Same success handling as login(): set isNewUser from is_new, then save;
                        // no analytics points.
                        isNewUser = user.getIs_new() > 0;
                        saveLoginInfo(user);
                    } else {
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                        } else {
                            ToastUtils.getInstance().showToast(context, "登录失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, error);
                ToastUtils.getInstance().showToast(context, "登录失败，请重试");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Request-Time", time);
                headers.put("X-Request-Device", MyApplication.getDeviceId_2());
                headers.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                headers.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + time + MyApplication.getDeviceId_2()));
                headers.put("X-Request-IMEI", MyApplication.getIMEI());
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Same identifier selection as loginByQQ, through asyncGetOaid. Here the chosen value is
     * passed on and later sent as the X-Request-IMEI header, so on the OAID fallback the OAID, or
     * "", goes out under that name.
     */
    public void loginByPhone(Context context, String code, String phone) {
        String imei = MyApplication.getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            loginPhone(context, code, phone, imei);
        } else {
            String oaid = MyApplication.getInstance().getOaid();
            if (!TextUtils.isEmpty(oaid)) {
                loginPhone(context, code, phone, oaid);
            } else {
                MyApplication.getInstance().asyncGetOaid(new OAIDListener() {

                    @Override
                    public void oaid(String oaid) {
                        loginPhone(context, code, phone, oaid);
                    }

                    @Override
                    public void err(int ex) {
                        if (ex != 1008614) {
                            loginPhone(context, code, phone, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * imei is whatever loginByPhone selected, an IMEI, an OAID or an empty string, and is used
     * only in the headers.
     */
    private void loginPhone(final Context context, String code, String phone, String imei) {
        isNewUser = false;
        PopLoading.getInstance().setText("正在登录").show(context);
        String requestBody = "&type=phone&ext_token=" + code + "&phone=" + phone;
        // A stored gender of 0 is left out of the request entirely; any other stored value is
        // sent, with no isGeneralizeApk override on this path.
        int gender = PreferenceManager.getInstance().getUserGender();
        if (gender != 0) {
            requestBody += "&gender=" + gender;
        }
        if (!TextUtils.isEmpty(c_appid) && !TextUtils.isEmpty(c_ticket) && !TextUtils.isEmpty(c_randstr)) {
            requestBody = requestBody + "&c_id=" + c_appid + "&c_ticket=" + c_ticket + "&c_rand=" + c_randstr + "&c_route=/user/login";
        }
        String inviterCode = PreferenceManager.getInstance().getShareTraceCode();
        if (!TextUtils.isEmpty(inviterCode)) {
            requestBody += "&inviter_code=" + inviterCode;
        }
        // Goes to the same login endpoint as QQ and WeChat, with type=phone and the code as
        // ext_token.
        String url = ApiUtils.getApiUserLogin(requestBody);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        isNewUser = user.getIs_new() > 0;
                        saveLoginInfo(user);
                    } else {
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                        } else {
                            ToastUtils.getInstance().showToast(context, "登录失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, error);
                ToastUtils.getInstance().showToast(context, "登录失败，请重试");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Request-Time", time);
                headers.put("X-Request-Device", MyApplication.getDeviceId_2());
                headers.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                headers.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + time + MyApplication.getDeviceId_2()));
                // Carries the identifier loginByPhone chose instead of calling
                // MyApplication.getIMEI() again.
                headers.put("X-Request-IMEI", imei);
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Convenience overload that passes a null auth_code, which the builder later skips.
     */
    public void loginByQuick(Context context, String company, String phone_token) {
        loginByQuick(context, company, phone_token, null);
    }

    /**
     * Same identifier selection as loginByPhone, ending in loginQuick; error code 1008614 stops
     * the login.
     */
    public void loginByQuick(Context context, String company, String phone_token, String auth_code) {
        String imei = MyApplication.getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            loginQuick(context, company, phone_token, auth_code, imei);
        } else {
            String oaid = MyApplication.getInstance().getOaid();
            if (!TextUtils.isEmpty(oaid)) {
                loginQuick(context, company, phone_token, auth_code, oaid);
            } else {
                MyApplication.getInstance().asyncGetOaid(new OAIDListener() {

                    @Override
                    public void oaid(String oaid) {
                        loginQuick(context, company, phone_token, auth_code, oaid);
                    }

                    @Override
                    public void err(int ex) {
                        if (ex != 1008614) {
                            loginQuick(context, company, phone_token, auth_code, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Combines quicklogin's token fields and endpoint with loginPhone's rules: gender only when
     * the stored value is non-zero, inviter code from stored preferences, and the chosen
     * identifier as X-Request-IMEI.
     */
    private void loginQuick(final Context context, String company, String phone_token, String auth_code, String imei) {
        isNewUser = false;
        PopLoading.getInstance().setText("正在登录").show(context);
        String body = "&company=" + company;
        body = body + "&phone_token=" + phone_token;
        if (!TextUtils.isEmpty(auth_code)) {
            body = body + "&auth_code=" + auth_code;
        }
        int gender = PreferenceManager.getInstance().getUserGender();
        if (gender != 0) {
            body += "&gender=" + gender;
        }
        if (!TextUtils.isEmpty(c_appid) && !TextUtils.isEmpty(c_ticket) && !TextUtils.isEmpty(c_randstr)) {
            body = body + "&c_id=" + c_appid + "&c_ticket=" + c_ticket + "&c_rand=" + c_randstr + "&c_route=/user/login";
        }
        String inviterCode = PreferenceManager.getInstance().getShareTraceCode();
        if (!TextUtils.isEmpty(inviterCode)) {
            body += "&inviter_code=" + inviterCode;
        }
        // Same endpoint as quicklogin, so both token paths share the server contract for company,
        // phone_token and auth_code.
        String url = ApiUtils.getApiUserLoginPhoneToken(body);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        isNewUser = user.getIs_new() > 0;
                        saveLoginInfo(user);
                    } else {
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                        } else {
                            ToastUtils.getInstance().showToast(context, "登录失败，请重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, error);
                ToastUtils.getInstance().showToast(context, "登录失败，请重试");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Request-Time", time);
                headers.put("X-Request-Device", MyApplication.getDeviceId_2());
                headers.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                headers.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + time + MyApplication.getDeviceId_2()));
                headers.put("X-Request-IMEI", imei);
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 设置本地各种登录相关信息
     */
    private void saveLoginInfo(User user) {
        // 第一次安装
        if (PreferenceManager.getInstance().getFirstInstall()) {
            // The first-install flag is cleared on the first successful login whether or not the
            // account is new. The register event therefore fires at most once per install, and
            // only when that first login is for a new account. Example: an existing account logs
            // in first after install, then a new account registers later, and no __register event
            // is sent for it.
            PreferenceManager.getInstance().setFirstInstall(false);
            if (isNewUser) {//新用户注册
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("outer_action_id", user.getUid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The Umeng event "__register" carries the uid, as a string, under the key
                // "userid". The login time is recorded only on this first-install, new-account
                // path.
                Map<String, String> map = new HashMap<>();
                map.put("userid", String.valueOf(user.getUid()));
                MobclickAgent.onEvent(MyApplication.applicationContext, "__register", map);
                PreferenceManager.getInstance().setLoginTime();
            }
        }
        // These values are stored before the uid check, so the fresh token and signature are
        // already saved when the database switch and migration below begin.
        PreferenceManager.getInstance().setUserToken(user.getToken());
        PreferenceManager.getInstance().setUserTlsSign(user.getTls_sign());
        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
        PreferenceManager.getInstance().setUserGender(user.getGender());
        PreferenceManager.getInstance().setUserWechat(user.getDetail_wechat());
        // Gender 2 stores live_level as the user level, and every other gender stores
        // wealth_level; getUserInfo applies the same rule when the full profile arrives.
        if (user.getGender() == 2) {
            PreferenceManager.getInstance().setUserLevel(user.getLive_level());
        } else {
            PreferenceManager.getInstance().setUserLevel(user.getWealth_level());
        }

        // 同个手机登陆不同账号，重新创建数据库
        if (user.getUid() != PreferenceManager.getInstance().getUserId()) {
            PreferenceManager.getInstance().setUserId(user.getUid());
            // Video-auth state is stored here only on an account switch; for the same account it
            // is refreshed later by getUserInfo.
            PreferenceManager.getInstance().setUserVideoAuthentication(user.getIs_video_auth());
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            if (migrateDBFromSqlite == null) {
                migrateDBFromSqlite = new MigrateDBFromSqlite();
            }
            // The listener is set before migrateDB, so getUserInfo and getQueryID start only when
            // the migrator calls it back, after the new per-user database is in place.
            migrateDBFromSqlite.setMigrateListener(() -> {
                getUserInfo();
                getQueryID();
            });
            migrateDBFromSqlite.migrateDB();
        } else {
            // Same account as before: the open database already belongs to this uid, so the
            // follow-up requests start at once.
            getUserInfo();
            getQueryID();
        }
    }

    // 具体参照getApiUserInfo
    public void getUserInfo() {
        // Keys requested from the user-info API, joined by '|'. Each field the reply handler reads
        // below, such as zego_data, sys_config, user_setting and baidu_key, is listed here, so a
        // new field read in the handler needs its key added to this list.
        String url = ApiUtils.getApiUserInfo("uid|tls_sign|rmb_rate|vip_data|introduction|sign|age|" +
                "last_active_time|gender|avatar|coins|money|nickname|wealth_level|" +
                "wealth_next_level|wealth_next_level_progress|wealth_next_level_need_coins|" +
                "room_notice|roomid|avatar_list|photo_list|video_list|room_cover|" +
                "room_enter_cover|live_level|ann|token|auth|staff_uid|domain|file_domain|" +
                "imgthumb_domain|display_config|detail_wechat|" +
                "dating_time_display|room_chat_server|sys_config|chat_server|" +
                "user_setting|white_domain|" +
                "splash_ad|" +
                "zego_data|live_audio_suffix|live_play_prefix|live_play_suffix|" +
                "club_pick|" +
                "baidu_key|" +
                "is_show_mass|" +
                "is_video_auth" +
                "");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Replaces the shared static user, so getUser returns this object from
                            // now on. An exception at any later step in this block skips every
                            // step after it, including the listener callback, while the user stays
                            // replaced.
                            user = JSON.parseObject(jsonObject.toString(), User.class);
                            MqttReceiver.getInstance().getChatServer();
                            // Server-supplied domains go into HttpDns's static fields and into
                            // PreferenceManager, so both the running process and later launches
                            // see them.
                            HttpDns.DOMAIN = user.getDomain();
                            HttpDns.FILE_DOMAIN = user.getFile_domain();
                            PreferenceManager.getInstance().setUserVideoAuthentication(user.getIs_video_auth());
                            PreferenceManager.getInstance().setDomain(user.getDomain());
                            PreferenceManager.getInstance().setFileDomain(user.getFile_domain());
                            PreferenceManager.getInstance().setStaffUid(user.getStaff_uid());
                            PreferenceManager.getInstance().setUserTlsSign(user.getTls_sign());
                            PreferenceManager.getInstance().setUserNickName(user.getNickname());
                            PreferenceManager.getInstance().setUserWechat(user.getDetail_wechat());
                            PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
                            PreferenceManager.getInstance().setUserGender(user.getGender());
                            if (user.getGender() == 2) {
                                PreferenceManager.getInstance().setUserLevel(user.getLive_level());
                            } else {
                                PreferenceManager.getInstance().setUserLevel(user.getWealth_level());
                            }
                            PreferenceManager.getInstance().setDatingTimeDisplay(user.getDating_time_display());
                            PreferenceManager.getInstance().setFansClubPick(user.getClub_pick());

                            // Zego settings are stored and its manager is set up only when
                            // zego_data is present, whereas the TC manager below is set up on
                            // every successful reply.
                            ZegoData zegoData = user.getZego_data();
                            if (zegoData != null) {
                                PreferenceManager.getInstance().setZegoDataDomain(user.getZego_data().getDomain());
                                PreferenceManager.getInstance().setZegoDataEnable(user.getZego_data().getEnable());
                                PreferenceManager.getInstance().setZegoDataEnablePrefix(user.getZego_data().getEnable_prefix());
                                RoomApiManager.initZegoApiManager(MyApplication.applicationContext,
                                        MyApplication.wtEnabled,
                                        zegoData.getEnable(), zegoData.getDomain(), zegoData.getEnable_prefix(),
                                        user.getLive_play_prefix(), user.getLive_play_suffix());
                            }

                            RoomApiManager.initTCApiManager(MyApplication.applicationContext,
                                    MyApplication.wtEnabled,
                                    user.getLive_audio_suffix());

                            // A null white_domain keeps the previously stored value instead of
                            // clearing it.
                            if (user.getWhite_domain() != null) {
                                PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                            }

                            if (user.getSplash_ad() != null) {
                                // Stores the raw splash_ad object from the reply rather than
                                // re-serializing the parsed one. getJSONObject throws if splash_ad
                                // is not a JSON object, which skips everything after this step.
                                PreferenceManager.getInstance().setSplashAd(jsonObject.getJSONObject("splash_ad").toString());
                            }

                            // Without sys_config the stored menu, dating, income, permission and
                            // CDN settings keep their earlier values.
                            SysConfig sysConfig = user.getSys_config();
                            if (sysConfig != null) {
                                PreferenceManager.getInstance().setFirstMenu(sysConfig.getFirst_menu());
                                PreferenceManager.getInstance().setShowDatingPrice(sysConfig.getShow_dating_price());
                                PreferenceManager.getInstance().setShowGirlIncome(sysConfig.getShow_girl_income());
                                PreferenceManager.getInstance().setNeedLocatePermit(user.getUid(), sysConfig.getNeed_locate_permit());
                                PreferenceManager.getInstance().setGradeChatVideo(sysConfig.getGrade_chat_video());
                                // A non-empty copy_text is placed on the clipboard each time a
                                // reply carries it.
                                if (!TextUtils.isEmpty(sysConfig.getCopy_text())) {
                                    OtherUtils.copyToClipboard(MyApplication.applicationContext, sysConfig.getCopy_text());
                                }
                                PreferenceManager.getInstance().setEndTalkCdn(sysConfig.getEnd_talk_cdn());
                                PreferenceManager.getInstance().setShowDating(sysConfig.getShow_dating());
                            }

                            User_setting userSetting = user.getUser_setting();
                            if (userSetting != null) {
                                // Any value above 0 turns a notice on; 0 or a negative value turns
                                // it off.
                                PreferenceManager.getInstance().setSettingVoideNotice(userSetting.getVoice_notice() > 0);
                                PreferenceManager.getInstance().setSettingVibrationNotice(userSetting.getVibration_notice() > 0);
                            }

                            // onComplete receives the isNewUser left by the login that started
                            // this chain, and whether the server reports a non-zero gender. When
                            // getUserInfo is called outside a login, isNewUser keeps whatever the
                            // last login set.
                            if (onLoginListener != null) {
                                onLoginListener.onComplete(isNewUser, user.getGender() != 0);
                                MyApplication.getInstance().launcherHeartBeat();
                            }

                            // Tracking calls apply only to isGeneralizeApk builds. A new account
                            // reports registration and then login, an existing one only login,
                            // both with the stored uid.
                            if (OtherUtils.isGeneralizeApk(MyApplication.getInstance())) {
                                if (isNewUser) {
                                    Tracking.setRegisterWithAccountID(String.valueOf(PreferenceManager.getInstance().getUserId()));
                                    Tracking.setLoginSuccessBusiness(String.valueOf(PreferenceManager.getInstance().getUserId()));
                                } else {
                                    Tracking.setLoginSuccessBusiness(String.valueOf(PreferenceManager.getInstance().getUserId()));
                                }
                            }

                            // Copies the four baidu_key values into Config's static fields; when
                            // baidu_key is absent, the earlier values stay.
                            if (user.getBaidu_key() != null) {
                                Config.apiKey = user.getBaidu_key().getApiKey();
                                Config.secretKey = user.getBaidu_key().getSecretKey();
                                Config.licenseID = user.getBaidu_key().getLicenseID();
                                Config.licenseFileName = user.getBaidu_key().getLicenseFileName();
                            }

                            PreferenceManager.getInstance().setShowMass(user.getIs_show_mass());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed fetch leaves the cached user and preferences as they were and does not call
            // the listener.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    // 具体参照getApiUserInfo
    public void refreshUserInfo() {
        // Lighter refresh: it also replaces the static user, but with a shorter key list, and it
        // does not touch the listener, the user level, sys_config or the third-party managers.
        // Because the user is replaced rather than merged, anything this reply lacks, such as
        // sys_config from an earlier getUserInfo, is gone from getUser afterwards.
        String url = ApiUtils.getApiUserInfo("uid|tls_sign|rmb_rate|vip_data|introduction|sign|age|last_active_time|gender|avatar|coins|money|nickname|wealth_level|wealth_next_level|wealth_next_level_progress|wealth_next_level_need_coins|room_notice|roomid|avatar_list|photo_list|video_list|room_cover|room_enter_cover|live_level|ann|token|auth|domain|file_domain|imgthumb_domain|display_config|dating_more_card|dating_time_display|dating_loading_display|room_chat_server|chat_server|user_setting|white_domain|is_stealth|detail_wechat|is_video_auth");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            user = JSON.parseObject(jsonObject.toString(), User.class);
                            PreferenceManager.getInstance().setUserVideoAuthentication(user.getIs_video_auth());
                            PreferenceManager.getInstance().setUserTlsSign(user.getTls_sign());
                            PreferenceManager.getInstance().setUserNickName(user.getNickname());
                            PreferenceManager.getInstance().setUserWechat(user.getDetail_wechat());
                            PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
                            PreferenceManager.getInstance().setUserGender(user.getGender());

                            // Domains are applied the same way as in getUserInfo, so a refresh can
                            // move HttpDns to new hosts.
                            HttpDns.DOMAIN = user.getDomain();
                            HttpDns.FILE_DOMAIN = user.getFile_domain();
                            PreferenceManager.getInstance().setDomain(user.getDomain());
                            PreferenceManager.getInstance().setFileDomain(user.getFile_domain());

                            if (user.getWhite_domain() != null) {
                                PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public static void initSettingInfo() {
        // Static: it requests only user_setting and parses the reply into a local User, so the
        // shared static user is left untouched; only the two notice flags are stored.
        String url = ApiUtils.getApiUserInfo("user_setting");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            User user = JSON.parseObject(jsonObject.toString(), User.class);
                            User_setting userSetting = user.getUser_setting();
                            if (userSetting != null) {
                                // Any positive value enables a notice, the same rule as in
                                // getUserInfo.
                                PreferenceManager.getInstance().setSettingVoideNotice(user.getUser_setting().getVoice_notice() > 0);
                                PreferenceManager.getInstance().setSettingVibrationNotice(user.getUser_setting().getVibration_notice() > 0);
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Equivalent to sys_config(false, null): no download_data is requested and no callback runs.
     */
    public static void sys_config() {
        sys_config(false, null);
    }

    public static void sys_config(boolean isFirstInstallLunch, ResponseCallBack responseCallBack) {
        // On a first-install launch, download_data is appended to the key list, for example
        // "sys_config|domain|file_domain|display_config|white_domain|download_data".
        String url = ApiUtils.getApiUserInfo("sys_config|domain|file_domain|display_config|white_domain" + (isFirstInstallLunch ? "|download_data" : ""));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The reply is parsed into a local User, so these settings update
                            // preferences and HttpDns without replacing the shared static user.
                            User user = JSON.parseObject(jsonObject.toString(), User.class);

                            HttpDns.DOMAIN = user.getDomain();
                            HttpDns.FILE_DOMAIN = user.getFile_domain();
                            PreferenceManager.getInstance().setDomain(user.getDomain());
                            PreferenceManager.getInstance().setFileDomain(user.getFile_domain());

                            SysConfig sysConfig = user.getSys_config();
                            if (sysConfig != null) {
                                PreferenceManager.getInstance().setFirstMenu(sysConfig.getFirst_menu());
                                PreferenceManager.getInstance().setShowDatingPrice(sysConfig.getShow_dating_price());
                                PreferenceManager.getInstance().setShowGirlIncome(sysConfig.getShow_girl_income());
                                PreferenceManager.getInstance().setNeedLocatePermit(user.getUid(), sysConfig.getNeed_locate_permit());
                                PreferenceManager.getInstance().setGradeChatVideo(sysConfig.getGrade_chat_video());
                                if (!TextUtils.isEmpty(sysConfig.getCopy_text())) {
                                    OtherUtils.copyToClipboard(MyApplication.applicationContext, sysConfig.getCopy_text());
                                }
                                PreferenceManager.getInstance().setEndTalkCdn(sysConfig.getEnd_talk_cdn());
                                PreferenceManager.getInstance().setShowDating(sysConfig.getShow_dating());
                            }
                            if (user.getWhite_domain() != null) {
                                PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                            }
                            // is_init is read before setGiftFileInfo stores the new value, since
                            // the stored info is replaced right after. A full resource download
                            // therefore starts only when the stored info was blank before this
                            // reply; otherwise the new info is just saved.
                            if (isFirstInstallLunch && jsonObject.has("download_data")) {
                                boolean is_init = PreferenceManager.getInstance().getGiftFileInfo().trim().isEmpty();
                                PreferenceManager.getInstance().setGiftFileInfo(jsonObject.getString("download_data"));
                                // 仅在首次保存资源信息且已有存储权限时下载全部资源
                                if (is_init && PermissionChecker.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED)
                                    ResourceHelper.getInstance().DownloadAllResourceFile();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Called from finally, so the callback runs after a successful parse
                            // and after a parse exception alike. A network failure goes to the
                            // error listener instead, and the callback is not called.
                            if (responseCallBack != null) {
                                responseCallBack.onResponse();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    public void getQueryID() {
        // Sends the value ApiUtils.getSMID derives from the stored uid to the user-set API under
        // the key sm_id. It reads the uid from PreferenceManager, which is why saveLoginInfo
        // stores the uid before calling it.
        String api = ApiUtils.getApiUserSet("&key=sm_id&value=" + ApiUtils.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId())));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply is only handed to showErrorCode; nothing is stored from it.
                    MySingleton.showErrorCode(MyApplication.applicationContext, response);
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void needCaptcha(final Context context, String appid, String ticket, String randstr, String ret, String info) {
        // The five string arguments are placed into the captcha-check query fragment, and the
        // popup shows while waiting for the reply.
        String url = ApiUtils.getApiUserIsTrueCaptcha("&c_id=" + appid + "&c_route=" + ticket + "&c_key=" + randstr + "&c_ticket=" + ret + "&c_rand=" + info);
        PopLoading.getInstance().setText("验证中").show(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // The return value of showErrorCode decides the follow-up. When it is false, a
                    // non-empty msg from the reply is toasted; when it is true, nothing more
                    // happens here.
                    if (!MySingleton.showErrorCode(context, response)) {
                        if (response.has("msg")) {
                            String msg = response.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.getInstance().showToast(context, msg, Toast.LENGTH_SHORT).show();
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
                // On failure the popup is hidden and the error is only printed, with no toast.
                PopLoading.getInstance().hide(context);
                error.printStackTrace();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void sendRefreshCoinsMsgReceive(long uid, long coins) {
        // The cached coins change only on the static user and only when uid matches the stored
        // user id. The broadcast goes out for any uid, carrying both uid and coins.
        if (user != null && uid == PreferenceManager.getInstance().getUserId()) {
            user.setCoins(coins);
        }
        Intent intent = new Intent();
        intent.setAction(BroadCastAction.ACTION_REFRESH_COINS);
        intent.putExtra("uid", uid);
        intent.putExtra("coins", coins);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }

    /**
     * Broadcasts under the same action as the coins update, but with a "money" extra in place of
     * "coins"; the cached user is not changed.
     */
    public void sendRefreshMoneyMsgReceive(long uid, long money) {
        Intent intent = new Intent();
        intent.setAction(BroadCastAction.ACTION_REFRESH_COINS);
        intent.putExtra("uid", uid);
        intent.putExtra("money", money);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }

    /**
     * Local broadcast delivered to receivers registered with LocalBroadcastManager in this
     * process, carrying only the file name.
     */
    public void sendFileUploadSuccessReceive(String filename) {
        Intent intent = new Intent();
        intent.setAction(BroadCastAction.ACTION_REFRESH_FILE_UPLOAD_SUCCESS);
        intent.putExtra("filename", filename);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }

    /**
     * The sizes are passed through unchanged, and receivers compute any ratio themselves; for
     * example, 512 of 2048 is 25%.
     */
    public void sendFileUploadProgressReceive(String filename, long currentSize, long totalSize) {
        Intent intent = new Intent();
        intent.setAction(BroadCastAction.ACTION_REFRESH_FILE_UPLOAD_PROGRESS);
        intent.putExtra("filename", filename);
        intent.putExtra("currentSize", currentSize);
        intent.putExtra("totalSize", totalSize);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }

    /**
     * Static and without extras: receivers learn only that the menu configuration should be
     * reloaded.
     */
    public static void sendReloadMenuConfigReceive() {
        Intent intent = new Intent();
        intent.setAction(BroadCastAction.ACTION_RELOAD_MENU_CONFIG);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
    }

    /**
     * Callback for sys_config with no arguments, invoked from the reply handler's finally block.
     * It signals that a reply was handled, not that it parsed successfully.
     */
    public interface ResponseCallBack {
        void onResponse();
    }
}
