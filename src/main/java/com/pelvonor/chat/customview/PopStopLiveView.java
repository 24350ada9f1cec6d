/*
 * Shows a full-screen dialog for stopping a live room. The user picks a length of 1, 7, 30 or 365
 * days and types a reason, and confirming sends both with the room id in a Volley request. One
 * shared instance holds room_id, set through setRoomId before show, and stop_days, set by the
 * option rows. On an ok reply the dialog is dismissed and win is cleared, so the next show builds
 * a fresh one.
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

public class PopStopLiveView {

    private static PopStopLiveView _instance;
    private Dialog win;
    /**
     * room_id starts at 0 and stop_days at 7. Neither is reset when the dialog is rebuilt, so both
     * keep the last value set on this shared instance.
     */
    private int room_id = 0;
    private int stop_days = 7;

    public static PopStopLiveView getInstance() {
        if (_instance == null)
            _instance = new PopStopLiveView();
        return _instance;
    }

    public PopStopLiveView setRoomId(int room_id) {
        this.room_id = room_id;
        return this;
    }

    /**
     * An Activity that is not finishing always gets a freshly built dialog, because the old one is
     * dismissed first; other contexts reuse an existing dialog.
     */
    public void show(final Context context) {
        if (this.win != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing() && this.win != null && this.win.getContext() != null) {
                this.win.dismiss();
                this.win = null;
            }
        }

        if (this.win == null) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.customview_stop_live_view, null);
            this.win = new Dialog(context, R.style.Dialog_Fullscreen);
            this.win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources()
                    .getColor(android.R.color.transparent)));
            this.win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.win.setContentView(v);
            this.win.getWindow().setWindowAnimations(R.style.AppBaseTheme);


            win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View submit) {
                    send(context);
                }
            });

            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View cancel) {
                    win.dismiss();
                }
            });

            // Each option row sets stop_days and checks only its own radio button, clearing the
            // other three by hand so the four act as one group.
            win.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View item1) {
                    stop_days = 1;
                    ((RadioButton) v.findViewById(R.id.img1)).setChecked(true);
                    ((RadioButton) v.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) v.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) v.findViewById(R.id.img4)).setChecked(false);
                }
            });

            win.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View item2) {
                    stop_days = 7;
                    ((RadioButton) v.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) v.findViewById(R.id.img2)).setChecked(true);
                    ((RadioButton) v.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) v.findViewById(R.id.img4)).setChecked(false);
                }
            });

            win.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View item3) {
                    stop_days = 30;
                    ((RadioButton) v.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) v.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) v.findViewById(R.id.img3)).setChecked(true);
                    ((RadioButton) v.findViewById(R.id.img4)).setChecked(false);
                }
            });

            win.findViewById(R.id.item4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View item4) {
                    stop_days = 365;
                    ((RadioButton) v.findViewById(R.id.img1)).setChecked(false);
                    ((RadioButton) v.findViewById(R.id.img2)).setChecked(false);
                    ((RadioButton) v.findViewById(R.id.img3)).setChecked(false);
                    ((RadioButton) v.findViewById(R.id.img4)).setChecked(true);
                }
            });

        }

        // The dialog is shown only for an Activity that is not finishing.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing() && !this.win.isShowing())
                this.win.show();
        }

    }

    /**
     * The reason is not checked, so an empty reason is sent as an empty content parameter.
     */
    private void send(Context context) {
        String text = ((EditText) win.findViewById(com.lihang.R.id.content)).getText().toString();
        request(context, text);
    }

    private void request(Context context, String content) {
        PopLoading.getInstance().setText("处理中").show(context);
        // The room id is sent as the uid parameter. Uri.encode keeps a reason containing & or
        // spaces from breaking the query; for example, "a&b" becomes "a%26b".
        String url = ApiUtils.getApiRoomStop("&uid=" + room_id + "&day=" + stop_days + "&content="+ Uri.encode(content));
        // A null request body makes Volley send this as a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(context);
                            // On an ok status the server's msg is shown when present, and the
                            // dialog closes only if it is still showing in a live Activity.
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                if (response.has("msg"))
                                    ToastUtils.getInstance().showToast(context, response.getString("msg"));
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
                },
                new Response.ErrorListener() {
                    // On network failure only the loading view is hidden; no message is shown and
                    // the dialog stays open.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(context);
                    }
                });
        // Allows up to 3 retries after the first 5000 ms attempt, so the same stop request can
        // reach the server as many as four times.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

}
