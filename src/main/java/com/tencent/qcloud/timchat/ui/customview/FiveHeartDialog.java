/*
 * Loads a user's chat prices by uid and then shows a full-screen notice listing the text and video
 * prices. showFiveHeartDialog sends the request. A successful reply stores the three prices in
 * fields and calls doShowDialog. doShowDialog builds the Dialog on first use, refreshes its labels
 * on every call, and shows it unless the activity is finishing. closeDialog dismisses and drops
 * the Dialog, so the next notice inflates a fresh one.
 */
package com.tencent.qcloud.timchat.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class FiveHeartDialog {
    /**
     * These hold the prices from the last successful reply and stay 0 until one arrives;
     * doShowDialog reads them when filling the labels.
     */
    long video_chat_price = 0;
    long voice_chat_money = 0;
    long text_chat_price = 0;
    private Dialog win;
    private Activity activity;

    public FiveHeartDialog(Activity activity) {
        this.activity = activity;
    }

    public void showFiveHeartDialog(String uid) {
        // The wanted field names are joined with '|', and the uid is appended to the same string
        // as an extra query parameter.
        String url = ApiUtils.getApiUserInfo("gender|text_chat_price|video_chat_price|voice_chat_price&uid=" + uid);
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // getLong throws if a field is missing or not numeric; the catch then skips
                    // doShowDialog, so no notice appears for that reply.
                    video_chat_price = jsonObject.getLong("video_chat_price");
                    voice_chat_money = jsonObject.getLong("voice_chat_price");
                    text_chat_price = jsonObject.getLong("text_chat_price");
                    doShowDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // 5 s timeout with up to 3 retries at a constant timeout, since the backoff multiplier is
        // 1.0.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

    private void doShowDialog() {
        // The Dialog is built once and reused while it exists; the labels below are reset on each
        // call, so a repeated call shows the latest prices.
        if (win == null) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_five_heart_notify, null);
            win = new Dialog(activity, R.style.dialog);
            win.getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            win.setContentView(viewGroup);
            // Touches outside the content do not close the notice; the OK button calls
            // closeDialog.
            win.setCanceledOnTouchOutside(false);
            win.getWindow().setGravity(Gravity.CENTER);
            win.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            viewGroup.findViewById(R.id.textView_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeDialog();
                }
            });
        }
        ((TextView) win.findViewById(R.id.textView_price_msg)).setText("私聊调整为" + text_chat_price + "金币/条");
        ((TextView) win.findViewById(R.id.textView_price_voice_chat)).setVisibility(View.GONE);
        ((TextView) win.findViewById(R.id.textView_price_video_chat)).setText("视频聊调整为" + video_chat_price + "金币/分钟");

        // No show is attempted once the activity is finishing, because its window may already be
        // going away.
        if (!activity.isFinishing()) {
            win.show();
        }
    }

    public void closeDialog() {
        // While the activity is finishing, the Dialog is neither dismissed nor cleared.
        if (win != null && !activity.isFinishing()) {
            win.dismiss();
            // Clearing win makes the next doShowDialog inflate and configure a new Dialog.
            win = null;
        }
    }
}
