/*
 * Asks the user to confirm sending one gift to another user, with a title line that reads as "to
 * view their <title>". On confirm it records the gift through a gift-log request. One shared
 * instance keeps the state set by the fluent setters (gift, recipient, type, title), and that
 * state carries over between shows. setContact must be called before show, because show reads the
 * gift's image and name. show builds the Dialog for the current context, refreshes its texts,
 * loads an announcement, and displays it. The right button calls sendGift. On success, sendGift
 * closes the dialog and calls the listener.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Contact_gift;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class SendGiftDialog {
    /**
     * Lazily created shared instance, returned by getInstance and by most setters.
     */
    private static SendGiftDialog _instance;
    /**
     * The dialog currently built. It is set to null on dismiss or when its window detaches, so the
     * next show builds a new one.
     */
    private Dialog mDialog;
    private String TAG = SendGiftDialog.class.getSimpleName();
    private Contact_gift contact_gift;
    /**
     * Sent unchanged as the created_from request parameter.
     */
    private String type = "";
    private String title = "";
    private int to_uid;
    private OnSendSuccessListener onSendSuccessListener;

    public static SendGiftDialog getInstance() {
        if (_instance == null) _instance = new SendGiftDialog();
        return _instance;
    }

    /**
     * Returns the shared instance, which is this object whenever the dialog came from getInstance.
     */
    public SendGiftDialog setType(String type) {
        this.type = type;
        return _instance;
    }

    public SendGiftDialog setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public SendGiftDialog setTo_uid(int to_uid) {
        this.to_uid = to_uid;
        return _instance;
    }

    public SendGiftDialog setContact(Contact_gift contact_gift) {
        this.contact_gift = contact_gift;
        return _instance;
    }

    public void show(final Context context) {
        try {
            if (mDialog != null) { //现存的mDialog属于之前的context没有回收
                if (context == null) return;
                // Only a live Activity context causes the old dialog to be dismissed and rebuilt
                // on it. For any other non-null context, the existing dialog is reused as it is.
                if (context instanceof Activity && !((Activity) context).isFinishing() && mDialog != null && mDialog.getContext() != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
            if (mDialog == null) {
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.send_gift_layout, null);
                mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
                // Captures this particular dialog, so that a late detach of an older window cannot
                // clear a newer mDialog.
                final Dialog dialog = mDialog;
                viewGroup.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // The window is gone (dismissed or its Activity destroyed), so drop it.
                        if (mDialog == dialog) mDialog = null;
                    }
                });
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
                // Must come before setContentView, because Android rejects window features
                // requested after content is added.
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(viewGroup);
                mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Back presses and outside touches do not close the dialog. Only the buttons or a
                // successful send close it.
                mDialog.setCancelable(false);

                mDialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing mDialog after dismissing means the next show inflates a new
                        // dialog rather than reusing this one.
                        if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                });

                mDialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendGift(context);
                    }
                });
            }
            // Runs on every show, including when the dialog is reused, so the image and texts
            // always match the latest setters.
            OtherUtils.displayImage(context, contact_gift.getFilename(), (ImageView) mDialog.findViewById(R.id.iv_gift));
            // The gift name is wrapped in full-width quotation marks.
            String gift_name = "“" + contact_gift.getName() + "”";
            ((TextView) mDialog.findViewById(R.id.tv_gift_name)).setText(gift_name);
            String tv_title = "即可查看Ta的" + title;
            ((TextView) mDialog.findViewById(R.id.tv_title)).setText(tv_title);

            // For a non-Activity or finishing context, the fields are refreshed but nothing is
            // displayed.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (!mDialog.isShowing()) {
                    // The announcement is requested only when the dialog is about to be newly
                    // shown. Its text arrives later, after show.
                    requireData((TextView) mDialog.findViewById(R.id.tv_ann));
                    mDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //送礼 create_gift_log
    private void sendGift(final Context context) {
        // The loading popup is hidden in both the success and the error callbacks.
        PopLoading.getInstance().setText("加载中").show(context);

        // A non-numeric gift id throws NumberFormatException here, before any request is queued.
        int gift_id = Integer.valueOf(contact_gift.getId());
        int dataToUid = to_uid;
        String dataType = type;
        // Example: gift id "12", to_uid 345 and type "profile" give
        // "&gift_id=12&to_uid=345&roomid=0&number=1&created_in=<UNKNOWN
        // value>&created_in_id=0&created_from=profile", which is one gift with no room.
        String params = "&gift_id=" + gift_id + "&to_uid=" + dataToUid + "&roomid=0&number=1&created_in=" + CreateInType.UNKNOWN.getValue() + "&created_in_id=0&created_from=" + dataType;
        String url = ApiUtils.getApiGiftLogCreate(params);

        // With a null body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);

                    // When the error check returns true, handling stops and the dialog stays open.
                    if (MySingleton.showErrorCode(context, response)) {
                        return;
                    }

                    if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    if (onSendSuccessListener != null) {
                        onSendSuccessListener.onSendSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, volleyError);
            }
        });

        // Uses a 5-second timeout with zero retries, so a timed-out request is not resent and one
        // click queues at most one gift request.
        jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest1);
    }

    /**
     * Fetches the announcement for the code view_contact, parses the response into a User with
     * fastjson, and puts its content into the given TextView.
     */
    private void requireData(final TextView textView) {
        String api = ApiUtils.getApiUserInfo("ann&code=view_contact");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user_data = JSON.parseObject(response.toString(), User.class);
                    // If the response has no announcement, the exception is caught and the text
                    // stays unchanged.
                    String content = user_data.getAnn().getContent();
                    textView.setText(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "---------requireData-----volleyError:" + volleyError);
            }
        });

        // Uses a 5-second timeout with up to 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 5, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Unlike the other setters, this one returns this.
     */
    public SendGiftDialog setOnSendSuccessListener(OnSendSuccessListener onSendSuccessListener) {
        this.onSendSuccessListener = onSendSuccessListener;
        return this;
    }

    public interface OnSendSuccessListener {
        void onSendSuccess();
    }

}
