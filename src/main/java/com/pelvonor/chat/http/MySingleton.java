/*
 * Process-wide holder of one Volley request queue, plus static helpers that turn failed requests
 * and server error JSON into reactions the user can see. Requests go through addToRequestQueue,
 * which creates the queue lazily on an OkHttp-backed stack bound to the application context.
 * showErrorCode reads a response's status and err_code and, for each code, shows a toast or dialog
 * or starts an activity; its boolean tells callers the response was an error that was handled. The
 * need_captcha code leads into showTCaptchaDialog, which dismisses any earlier captcha dialog and
 * passes a successful check on to a listener or to UserHelper.
 */
package com.pelvonor.chat.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.face.FaceRecognitionActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.noble.GoodPayItem;
import com.pelvonor.chat.modules.noble.dialog.NoCoinDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.AuthDialog;
import com.pelvonor.chat.modules.videoauth.AuthVideoListActivity;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.quavovia.huadeng.R;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class MySingleton {
    private RequestQueue mRequestQueue;
    /**
     * Shared cancel handler for every captcha dialog; it shows its toast through the application
     * context rather than the dialog's own context.
     */
    private static DialogInterface.OnCancelListener cancelListener = dialog -> ToastUtils.getInstance().showToast(MyApplication.applicationContext, "安全验证未通过，或被取消");

    //=====================单例模式=====================
    private static class SingletonHolder {
        /**
         * Initialization-on-demand holder: the JVM creates INSTANCE the first time getInstance
         * touches this class, and class initialization is thread-safe, so no explicit locking is
         * needed.
         */
        private static final MySingleton INSTANCE = new MySingleton();
    }

    public static final MySingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MySingleton() {

    }

    public RequestQueue getRequestQueue() {
        // Creates the queue on first use and returns the same one afterwards;
        // Volley.newRequestQueue also starts the queue's worker threads, so no network threads
        // exist until this getter is first called.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(MyApplication.applicationContext, new OkHttp3Stack(MyApplication.applicationContext, new OkHttpClient()));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no queue was ever created there is nothing to cancel, and this call does not create
        // one; otherwise every queued or in-flight request with this tag is cancelled.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public static void showVolleyError(Context context, VolleyError error) {
        error.printStackTrace();
        int error_code;
        // An error with no HTTP response gets the generic no-network text and an early return;
        // only errors that carry a response reach the class-based mapping below.
        if (error.networkResponse == null) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext.getString(R.string.no_network_tips));
            return;
        }

        // Order matters: NoConnectionError is a subclass of NetworkError, so testing NetworkError
        // first would hide the more specific message.
        if (error instanceof NoConnectionError) {
            error_code = R.string.net_error_01;
        } else if (error instanceof TimeoutError) {
            error_code = R.string.net_error_02;
        } else if (error instanceof ServerError) {
            error_code = R.string.net_error_03;
        } else if(error instanceof NetworkError) {
            error_code = R.string.net_error_04;
        } else {
            error_code = R.string.net_error_05;
        }

        ToastUtils.getInstance().showToast(MyApplication.applicationContext.getString(error_code));
    }

    /**
     * Same class-to-message mapping as showVolleyError, but it returns the text instead of showing
     * a toast and skips the missing-response check, so such errors still get a class-based
     * message.
     */
    public static String getVolleyErrorDesc(VolleyError error) {
        int error_code;
        if (error instanceof NoConnectionError) {
            error_code = R.string.net_error_01;
        } else if (error instanceof TimeoutError) {
            error_code = R.string.net_error_02;
        } else if (error instanceof ServerError) {
            error_code = R.string.net_error_03;
        } else if(error instanceof NetworkError) {
            error_code = R.string.net_error_04;
        } else {
            error_code = R.string.net_error_05;
        }

        return MyApplication.applicationContext.getString(error_code);
    }

    public static boolean showErrorCode(final Context context, JSONObject jsonObject) {
        // The empty tag only matters to the no_coin branch, which hands the tag to the recharge
        // view.
        return showErrorCode(context, jsonObject, "");
    }

    /**
     * Returns true only when the JSON has a status other than "ok" and also has an err_code. The
     * matching branch then reacts, and any unknown code falls back to a short toast of err_msg
     * when that text is non-empty. A JSON with no status, with status "ok", or with no err_code
     * returns false and does nothing. An exception while reading fields or building a dialog,
     * including a null jsonObject, is printed and also returns false, even if part of a reaction
     * already ran. Most codes are compared ignoring case, but "dialog" must match exactly.
     */
    public static boolean showErrorCode(final Context context, final JSONObject jsonObject, String tag) {
        try {
            if (jsonObject.has("status") && !jsonObject.getString("status").equals("ok") && jsonObject.has("err_code")) {
                final String err_code = jsonObject.getString("err_code");
                // err_msg defaults to empty so that blank messages can be skipped. Several
                // branches read "err_msg" again with getString, which throws when the key is
                // absent and so lands in the catch with a false result.
                String err_msg = "";
                if (jsonObject.has("err_msg")) {
                    err_msg = jsonObject.getString("err_msg");
                }
                // Invalid login: from MainActivity the user is sent to LoginActivity, from any
                // other activity to MainActivity, and a context that is not an activity gets no
                // reaction.
                if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                    if (context instanceof MainActivity) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else if (context instanceof Activity) {
                        context.startActivity(new Intent(context, MainActivity.class));
                    }
                } else if (err_code.equalsIgnoreCase("no_coin")) {
                    OnekeyRechargeView.getInstance().setTitle(jsonObject.getString("err_msg")).show(context, tag);
                } else if (err_code.equalsIgnoreCase("no_coin_to_noble")) {
                    // err_msg_detail is read as a JSON string and parsed with fastjson into a
                    // GoodPayItem for the no-coin dialog.
                    GoodPayItem item = JSON.parseObject(jsonObject.optString("err_msg_detail"), GoodPayItem.class);
                    NoCoinDialog.getInstance(context).setDescribe(jsonObject.getString("err_msg")).setData(item).show();
                } else if (err_code.equalsIgnoreCase("not_enough")) {
                    PopConfirmView.getInstance()
                            .setLayoutId(R.layout.customview_popconfirmview)
                            .setTitle("提示")
                            .setText(err_msg, true)
                            .setNoText(context.getString(R.string.not_now_to_buy))
                            .setYesText("去邀请")
                            .setYesClickListener(v -> context.startActivity(new Intent(context, ApprenticeActivity.class)))
                            .show(context);
                } else if ("stop".equalsIgnoreCase(err_code)) {
                    // The stop code only clears this preference flag and logs it; nothing is shown
                    // to the user, yet the method still returns true.
                    PreferenceManager.getInstance().setNeedQueryAvchatInfo(false);
                    Log.w("MySingleton", "showErrorCode: setNeedQueryAvchatInfo(false)");
                } else if ("inviter_error".equalsIgnoreCase(err_code)) {
                    ToastUtils.getInstance().showToast(context, jsonObject.getString("err_msg"));
                } else if ("user_block".equalsIgnoreCase(err_code)) {
                    ToastUtils.getInstance().showToast(context, jsonObject.getString("err_msg"));
                    // 若在房间内，取下被禁用户麦位
                    if (context instanceof BaseRoomActivity) {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        // Closes the mic for the signed-in user's own id from preferences; when
                        // the controller has no room helper, the toast is the only effect.
                        if (baseRoomHelper != null) baseRoomHelper.closeUserMic(PreferenceManager.getInstance().getUserId());
                    }
                } else if (err_code.equalsIgnoreCase("need_vip")) {
                    PopConfirmView.getInstance().setText(err_msg).setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, RechargeActivity.class);
                            intent.putExtra("pagerPosition", 1);
                            context.startActivity(intent);
                        }
                    }).setYesText("升级VIP").show(context);
                } else if (err_code.equalsIgnoreCase("no_auth")) {
                    int showNum = jsonObject.optInt("show_phone", 0);
                    // AuthDialog.show gets true only when show_phone is exactly 1; a missing key
                    // defaults to 0 and gives false.
                    new AuthDialog(context).show(showNum == 1);
                }  else if ("no_full_auth".equalsIgnoreCase(err_code)) {
                    SelectDialog.Builder(context)
                            .setTitle("实名认证")
                            .setMessage("实名认证完成后才能速配")
                            .setPositiveButtonText("去实名")
                            .setOnSelectedListener((position, editText) -> {
                                // Only position 1 starts AuthNameActivity2; any other selection
                                // does nothing more.
                                if (position == 1) {
                                    context.startActivity(new Intent(context, AuthNameActivity2.class));
                                }
                            }).build().show();
                } else if (err_code.equalsIgnoreCase("no_pre_auth")) {
                    int showNum = jsonObject.optInt("show_phone", 0);
                    // Same show_phone rule as no_auth, with err_title and err_hint passed through;
                    // optString gives empty strings when they are missing.
                    new AuthDialog(context).show(showNum == 1, jsonObject.optString("err_title"), jsonObject.optString("err_hint"));
                } else if (err_code.equalsIgnoreCase("pay_limit")) {
                    PopConfirmView.getInstance()
                            .setTitle("提示").setLayoutId(R.layout.action_rule_popconfirmview)
                            .setText(err_msg)
                            .setNoText("")
                            .setYesText("知道了")
                            .setNoAutoDismiss()
                            .show(context);

                } else if ("need_captcha".equalsIgnoreCase(err_code)) {
                    if (context instanceof Activity) {
                        // err_msg_detail must be a JSON object with id, route and key; if any is
                        // missing, getString throws, no dialog appears and the method returns
                        // false. Route and key are carried through to UserHelper.needCaptcha after
                        // a successful check.
                        JSONObject detailJson = jsonObject.getJSONObject("err_msg_detail");
                        String id = detailJson.getString("id");
                        String route = detailJson.getString("route");
                        String key = detailJson.getString("key");
                        MySingleton.getInstance().showTCaptchaDialog(context, id, route, key);
                    }
                } else if ("update".equalsIgnoreCase(err_code)) {
                    if (context instanceof Activity) {
                        // Only an activity context starts the network update check; otherwise the
                        // code is still reported as handled.
                        CheckUpdateVersionHelper.checkUpdateByNet((Activity) context);
                    }
                } else if ("face_identification".equalsIgnoreCase(err_code)) {
                    // 人脸识别
                    if (context instanceof Activity) {
                        Intent intent = new Intent(context, FaceRecognitionActivity.class);
                        // Both face codes open the same screen, passing the matched code string,
                        // in the server's casing, as the "from" extra.
                        intent.putExtra("from", err_code);
                        context.startActivity(intent);
                    }
                } else if ("no_face".equalsIgnoreCase(err_code)) {
                    // 人脸识别
                    if (context instanceof Activity) {
                        Intent intent = new Intent(context, FaceRecognitionActivity.class);
                        intent.putExtra("from", err_code);
                        context.startActivity(intent);
                    }
                } else if (TextUtils.equals(err_code, "dialog")) {
                    // 可跳转的操作
                    if (context instanceof Activity) {
                        // Server-driven dialog: err_msg becomes the title, err_msg_detail the
                        // body, button_text replaces the positive label only when non-empty, and
                        // action decides where the positive choice leads.
                        String err_msg_detail = jsonObject.optString("err_msg_detail");
                        String action = jsonObject.optString("action");
                        String button_text = jsonObject.optString("button_text");
                        SelectDialog.Builder selectDialog = SelectDialog.Builder(context)
                                .setTitle(err_msg)
                                .setMessage(err_msg_detail);
                        if (!TextUtils.isEmpty(button_text)) {
                            selectDialog.setPositiveButtonText(button_text);
                        }
                        selectDialog.setOnSelectedListener(new SelectDialog.OnSelectedListener() {
                                    @Override
                                    public void onSelected(int position, boolean isForce) {
                                        // Position 0 returns at once. For any other position, an
                                        // action other than live, vip, invite or auth/video, an
                                        // empty one included, does nothing.
                                        if (position == 0) {
                                            return;
                                        }
                                        if (TextUtils.equals(action, "live")) {
                                            RoomController.getInstance().startLiveRoom(context);
                                        } else if (TextUtils.equals(action, "vip")) {
                                            // pagerPosition 1 is the same recharge page that the
                                            // need_vip branch opens.
                                            context.startActivity(new Intent(context, RechargeActivity.class)
                                                    .putExtra("pagerPosition", 1));
                                        } else if (TextUtils.equals(action, "invite")) {
                                            context.startActivity(new Intent(context, ApprenticeActivity.class));
                                        } else if (TextUtils.equals(action, "auth/video")) {
                                            context.startActivity(new Intent(context, AuthVideoListActivity.class));
                                        }
                                    }
                                }).build().show();
                    } else if (!TextUtils.isEmpty(err_msg)) {
                        // A context that is not an activity cannot host the dialog, so it falls
                        // back to a short toast of err_msg, which is skipped when empty.
                        ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                    }

                } else if (!TextUtils.isEmpty(err_msg)) {
                    ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                }

                // Reached for every error response that has an err_code, even an unknown code with
                // an empty err_msg that showed nothing.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The captcha dialog now on screen, or null; it is held on the singleton so that a later
     * request can dismiss the previous dialog first.
     */
    private TCaptchaDialog dialog = null;

    public void showTCaptchaDialog(final Context context,
                                   final String captchaId,
                                   final String route,
                                   final String key) {
        // With no listener, a passed check goes to UserHelper.needCaptcha together with this route
        // and key.
        showTCaptchaDialog(context, captchaId, route, key, null);
    }

    public void showTCaptchaDialog(final Context context,
                                   final String captchaId,
                                   final String route,
                                   final String key,
                                   final CaptchaListener listener) {
        // Replaces any open captcha dialog with a new one that uses the shared cancel listener. A
        // result with ret 0 carries appid, ticket and randstr, which go to the listener when one
        // was given and otherwise to UserHelper.needCaptcha. The other ret values only show a
        // retry toast. Exceptions while creating or showing the dialog, or while reading the
        // result, are printed and not rethrown.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(context, true,
                    cancelListener,
                    captchaId, new TCaptchaVerifyListener() {
                @Override
                public void onVerifyCallback(JSONObject rspJson) {
                    try {
                        int ret = rspJson.getInt("ret");
                        if (ret == 0) {
                            String appid = rspJson.getString("appid");
                            String ticket = rspJson.getString("ticket");
                            String randstr = rspJson.getString("randstr");
                            if (null != listener) {
                                listener.onSuccess(appid, ticket, randstr);
                            } else {
                                // appid, ticket and randstr come from the verification result,
                                // while route and key come from the original error response.
                                UserHelper.getInstance().needCaptcha(
                                        context, appid, route, key, ticket, randstr);
                            }
                        } else if (ret == -1001) {
                            // 验证码加载错误
                            ToastUtils.getInstance()
                                    .showToast(MyApplication.applicationContext, "安全验证发生意外，请重试一下");
                        } else {
                            // 其他返回码：用户可能关闭了验证码
                            ToastUtils.getInstance()
                                    .showToast(MyApplication.applicationContext,
                                            "安全验证未通过，或被取消，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
            dialog.setOnDismissListener(d -> {
                // The field is cleared only if it still points at this dialog, because the old
                // dialog's dismiss callback can run after the field already holds its replacement,
                // and this check keeps the new one.
                if (dialog == d) {
                    dialog = null;
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
