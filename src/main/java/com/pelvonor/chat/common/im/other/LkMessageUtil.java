/*
 * Turns chat messages into one-line list summaries and sends chat-related HTTP requests through
 * the shared Volley queue, reporting each reply through an LKCallBack. The two
 * getLastMessageSummary overloads map a message type code to a bracketed label, hand type 2 to a
 * gift summary and otherwise fall back to the message text. The sendLKMessage variants differ in
 * how much of the reply they inspect. The URL-only form checks just the status field, while the
 * Context forms also open confirmation dialogs for some server error codes and consult
 * MySingleton.showErrorCode before choosing onSuccess or onError.
 */
package com.pelvonor.chat.common.im.other;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.happchat.model.GiftLogData;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.model.NoticeText;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LkMessageUtil {
    public static final String TAG = LkMessageUtil.class.getSimpleName();

    /**
     * The switch handles types 15, 16 and 17 and returns from each, so the type 2 check below is
     * reached only for other codes; every unlisted code returns the raw content unchanged.
     */
    public static String getLastMessageSummary(GroupChatMessage message) {
        switch (message.getTypeInt()) {
            case 15:
                return "[语音]";
            case 16:
                return "[表情]";
            case 17:
                // The custom content is parsed by NoticeText; a null formatted result becomes an
                // empty summary rather than null, so callers always get a string here.
                NoticeText noticeText = new NoticeText(message.getData().getCustom_content());
                String fromateString = noticeText.getFromateString();
                return fromateString == null ? "" : fromateString;
        }
        if (message.getTypeInt() == 2) {
           return getGiftSummary(message);
        } else {
            return  message.getData().getContent();
        }
    }
    /**
     * Builds sender nickname, the fixed word, recipient nickname and gift name with no separators,
     * e.g. "nick1送给nick2rose". Any exception while reading the gift log, such as a missing one,
     * yields the generic gift label instead.
     */
    private static String getGiftSummary(GroupChatMessage message) {
        try {
            GiftLogData logData = message.getData().getGift_log();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(logData.getUser_nickname())
                    .append("送给")
                    .append(logData.getTo_nickname())
                    .append(logData.getName())
                    .toString();
            return stringBuilder.toString();
        } catch (Exception e) {
            return "[礼物]";
        }
    }
    /**
     * Covers more type codes than the group overload. Type 22 is the code
     * UserInfoCardMessageHelper gives its local card messages. Types 3 and 20 append the message
     * content after the label.
     */
    public static String getLastMessageSummary(LKMessage message) {
        switch (message.getMsg_type()) {
            case 15:
                return "[语音]";
            case 16:
                return "[表情]";
            case 22:
                return "[" + "快来跟我聊天吧" + "]";
            case 23:
                // Unlike the other labels, this one carries an HTML font tag with color #FF538D,
                // so it shows in color only where the text is rendered as HTML.
                return "<font color='#FF538D'>[对方发来搭讪礼物]</font>";
            case 24:
                return "[用户上线了,点击去打招呼吧~]";
            case 3:
                // An av_chat_type of exactly 0 selects the first label; any other value selects
                // the second. For example, type 3 with av_chat_type 1 and content "00:30" gives
                // "[视频通话]00:30".
                return "[" + (message.getAv_chat_type() == 0 ? "语音通话" : "视频通话") + "]"+message.getMsg_content();
            case 21:
                return "[" + "邀请速配" + "]";
            case 17:
                NoticeText noticeText = new NoticeText(message.getCustom_content());
                String fromateString = noticeText.getFromateString();
                return fromateString == null ? "" : fromateString;
            case 18:
                return "[图片]";
            case 19:
                return "[视频]";
            case 20:

                return "[视频通话]" + message.getMsg_content();
            case 4:
                return "[私照]";
            case 5:
                return "[私密视频]";
        }
        if (message.getMsg_type() == 2) {
            return getGiftSummary(message);
        }
        else {
            return  message.getMsg_content();
        }
    }
    /**
     * The prefix depends on whether the logged-in user is the recipient. For example, a gift named
     * rose sent to the current user gives "收到了[rose]", and the same gift sent by the current user
     * gives "送出了[rose]".
     */
    private static String getGiftSummary(LKMessage message) {
        if (message != null) {
            StringBuilder stringBuilder = new StringBuilder();
            if (message.getTo_uid() == PreferenceManager.getInstance().getUserId()) {
                stringBuilder.append("收到了[");
            } else {
                stringBuilder.append("送出了[");
            }
            stringBuilder.append(message.getGift_log().getName()).append("]");
            return  stringBuilder.toString();
        } else {
            return "[礼物]";
        }
    }
    /**
     * Prefixes a saved draft with the draft label, e.g. "hi" becomes "[草稿]hi".
     */
    public static String getDraft(String draft) {
        return "[草稿]" + draft;
    }
    /**
     * The request is a GET, because the JSON body is null. Any reply without a status field counts
     * as success; only a status of exactly "err" is reported as error 5.
     */
    public static void sendLKMessage(String url, final LKCallBack<JSONObject> callBack) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.w(TAG, response.toString());
                    if (!response.has("status") || !response.getString("status").equals("err")) {
                        callBack.onSuccess(response);
                    } else {
                        callBack.onError(5, "CALLBACK_ERROR_NO_USER");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network failures, timeouts and HTTP errors arrive here after retries run out and
                // are reported as error 4.
                callBack.onError(4, "Response:error:" + error);
            }
        });
        // In Volley the 1.0 backoff multiplier doubles the timeout on each retry: 5000 ms, then
        // 10000, 20000 and 40000 across the first try and up to three retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, (float) 1.0));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Checks the reply in order: first the err_code/err_msg pair, then showErrorCode, then the
     * status field. Failures give codes 6 (no_follow or showErrorCode), 2 (status not "ok"), 3
     * (exception) and 4 (network).
     */
    public static void sendLKMessage(final Context context, String url, final LKCallBack<JSONObject> callBack) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // Both keys must be present. Any other err_code value falls through to the
                    // generic checks below.
                    if (response.has("err_code") && response.has("err_msg")) {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // For no_auth the dialog's confirm button opens AuthNameActivity2, and the
                        // early return means the callback is never called for this reply.
                        if (err_code.equals("no_auth")) {
                            PopConfirmView.getInstance().setTitle("提示").setText(err_msg).setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AuthNameActivity2.class));
                                }
                            }).setYesText("去认证").show(context);
                            return;
                        } else if (err_code.equals("no_follow")) {
                            callBack.onError(6, "status:error");
                            PopConfirmView.getInstance().setTitle("提示").setText(err_msg).setYesText("关注").setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    userFavCreate(context, response);
                                }
                            }).show(context);
                            return;
                        }
                    }

                    // A true result from showErrorCode is treated as a failure already handled
                    // there, so only a false result lets the status field decide.
                    if (!MySingleton.showErrorCode(context, response)) {
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onError(2, "status:error");
                        }
                    } else {
                        callBack.onError(6, "status:error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(3, "Exception:" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onError(4, "Response:error:" + error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, (float) 1.0));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Follows the user whose id the server put under err_msg_detail.to_uid. On a reply that
     * showErrorCode lets through, it posts a ChatActivity.MessageEvent on the default EventBus and
     * shows the success toast.
     */
    private static void userFavCreate(final Context context, JSONObject response) {
        // The target id is passed as an extra query fragment, e.g. to_uid 123 gives the argument
        // "&fuid=123".
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + response.optJSONObject("err_msg_detail").optString("to_uid"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response1 -> {
            try {
                if (!MySingleton.showErrorCode(context, response1)) {
                    EventBus.getDefault().post(new ChatActivity.MessageEvent());
                    ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.fav_success));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            error.printStackTrace();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, (float) 1.0));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * POST variant that sends params as the request body. It handles only no_auth specially, so a
     * no_follow reply reaches the generic checks.
     */
    public static void sendLKMessage(final Context context,String url, Map<String, String> params, final LKCallBack<JSONObject> callBack) {
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("err_code") && response.has("err_msg")) {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (err_code.equals("no_auth")) {
                            PopConfirmView.getInstance().setText(err_msg).setYesClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AuthNameActivity2.class));
                                }
                            }).setYesText("去认证").show(context);
                            return;
                        }
                    }
                    if (!MySingleton.showErrorCode(context, response)) {
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onError(2, "status1:error");
                        }
                    } else {
                        // Unlike the GET variant, a reply that showErrorCode handles gives error 2
                        // here, not 6. The two messages "status1" and "status2" tell the two error
                        // 2 paths apart.
                        callBack.onError(2, "status2:error");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(3, "Exception:" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onError(4, "Response:error:" + error);
            }
        }, params);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, (float) 1.0));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
