/*
 * Shows a full-screen dialog for locking a user account for a chosen period with a written reason,
 * and sends lock and unlock requests for the uid set on the shared instance. Callers set the uid
 * and an optional callback, then call show. Four rows pick the period value. The yes button reads
 * the reason and, if it is not empty, request sends it with Volley while PopLoading covers the
 * wait. On a reply with status ok, the callback runs, any msg is toasted and the dialog closes;
 * unLockRequest handles its reply the same way and needs no dialog.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class PopLockAccountView {

    private static PopLockAccountView _instance;
    private Dialog win;
    /**
     * uid, stop_days and callback live on the shared instance, and getInstance does not reset
     * them, so they carry over to the next use until they are changed.
     */
    private long uid = 0;
    /**
     * Sent as the time parameter; only the row handlers change it.
     */
    private int stop_days = 0;
    private Runnable callback;

    public static PopLockAccountView getInstance() {
        if (_instance == null) {
            _instance = new PopLockAccountView();
        }
        return _instance;
    }

    public PopLockAccountView setUid(long id) {
        this.uid = id;
        return this;
    }

    public PopLockAccountView setCallback(Runnable runnable) {
        this.callback = runnable;
        return this;
    }

    public void show(final Context context) {
        // When a live Activity calls show while an old dialog exists, the old one is dismissed and
        // dropped so that a new one is built for this context; for any other context the old
        // dialog is reused.
        if (win != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (win != null && win.getContext() != null) {
                win.dismiss();
                win = null;
            }
        }
        if (win == null) {
            final ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.customview_lock_account_view, null);
            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            // Must come before setContentView, because Android refuses window feature requests
            // after content is added.
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(layout);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The yes button does not dismiss; the dialog stays open until a request
                    // succeeds or the user cancels.
                    send(context);
                }
            });
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                    win = null;
                }
            });
            win.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row sets the period and checks only its own radio button, clearing the
                    // other three, so exactly one shows as chosen. This row stores 86400.
                    stop_days = 86400;
                    ((RadioButton) layout.findViewById(R.id.img1)).setChecked(true);
                    ((RadioButton) layout.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) layout.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) layout.findViewById(R.id.img4)).setChecked(false);
                }
            });
            win.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 7 × 86400 = 604800, seven times the first row's value.
                    stop_days = 86400 * 7;
                    ((RadioButton) layout.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) layout.findViewById(R.id.img2)).setChecked(true);
                    ((RadioButton) layout.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) layout.findViewById(R.id.img4)).setChecked(false);
                }
            });
            win.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 30 × 86400 = 2592000.
                    stop_days = 86400 * 30;
                    ((RadioButton) layout.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) layout.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) layout.findViewById(R.id.img3)).setChecked(true);
                    ((RadioButton) layout.findViewById(R.id.img4)).setChecked(false);
                }
            });
            win.findViewById(R.id.item4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fourth row sends 0.
                    stop_days = 0;
                    ((RadioButton) layout.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) layout.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) layout.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) layout.findViewById(R.id.img4)).setChecked(true);
                }
            });
        }
        // Shown only for a live Activity and only if not already visible.
        if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
            win.show();
        }
    }

    /**
     * Reads the reason from the dialog's content field; an empty reason shows a toast and sends
     * nothing.
     */
    private void send(final Context context) {

        String content = ((EditText) win.findViewById(com.lihang.R.id.content)).getText().toString();
        if (content == null || content.length() == 0 || content.isEmpty()) {
            ToastUtils.getInstance().showToast(context, "请填写一个原因");
            return;
        }
        request(context, content);
    }

    /**
     * The loading dialog covers the request; both reply paths hide it before doing anything else.
     */
    private void request(final Context context, final String content) {
        PopLoading.getInstance().setText("处理中").show(context);
        // Only the reason is encoded, so spaces, & or = typed in it cannot break the query, while
        // uid and stop_days are plain numbers. For uid 42, reason "a b" and the seven-day row, the
        // suffix is &uid=42&content=a%20b&time=604800.
        String url = ApiUtils.getApiUserLock("&uid=" + uid + "&content=" + Uri.encode(content) + "&time=" + stop_days);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // Success needs status to be exactly "ok"; the callback runs before the
                    // message toast and before the dialog closes.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        if (callback != null) {
                            callback.run();
                        }
                        if (response.has("msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("msg"));
                        }
                        if (win != null && win.isShowing() && !((Activity) context).isFinishing()) {
                            win.dismiss();
                            win = null;
                        }
                    } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                        ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout only hides the loading dialog; no message is shown
                // and the dialog stays open.
                PopLoading.getInstance().hide(context);
            }
        });
        // 5000 ms timeout with up to 3 retries; with a multiplier of 1.0, each retry doubles the
        // timeout, giving 5000, 10000, 20000 and 40000 ms over four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends only the uid, so it works without the dialog ever being shown; uid must be set first,
     * or else the last value set, or 0, is sent. On success it also closes the lock dialog if it
     * is still open.
     */
    public void unLockRequest(final Context context) {
        PopLoading.getInstance().setText("处理中").show(context);
        String url = ApiUtils.getApiUserUnlock("&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        if (callback != null) {
                            callback.run();
                        }
                        if (response.has("msg")) {
                            ToastUtils.getInstance().showToast(context, response.getString("msg"));
                        }
                        if (win != null && win.isShowing() && !((Activity) context).isFinishing()) {
                            win.dismiss();
                            win = null;
                        }
                    } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                        ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
