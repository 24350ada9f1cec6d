/*
 * Lets the user pick a video chat price from a wheel and submits the choice to the server. A
 * caller shows the dialog, then passes the price list to setData, which fills the wheel and
 * preselects a default. Pressing yes dismisses the dialog and sends the id of the selected price.
 * A successful reply notifies the registered listener. A not_enough error code instead starts a
 * second request, whose result is displayed in a VideoPriceListDialog.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.WheelView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.model.VideoChatPrice;
import com.pelvonor.chat.modules.me.model.VideoChatPriceDesc;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoPriceDialog extends Dialog implements View.OnClickListener {

    private WheelView mWheelView;
    /**
     * Kept in the same order as the wheel entries, so the wheel's selected index points straight
     * into this list.
     */
    private List<VideoChatPrice> mPrices;
    private VideoPriceSetListener mListener;

    public VideoPriceDialog(Context context) {
        super(context);
    }

    public VideoPriceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected VideoPriceDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_price_set_dialog);
        mWheelView = (WheelView) findViewById(R.id.wheelview);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.yes).setOnClickListener(this);

        // Stretches the dialog across the full screen width, with its height fitting its content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public void setListener(VideoPriceSetListener listener) {
        mListener = listener;
    }

    /**
     * mWheelView is bound in onCreate, so this must run after show(). A null list is ignored and
     * leaves the previous data in place.
     */
    public void setData(List<VideoChatPrice> prices, String defaultPrice) {
        if (prices == null) {
            return;
        }
        mPrices = prices;
        // Empties the wheel before the new entries are built.
        mWheelView.setData(new ArrayList<String>());
        ArrayList<String> data = new ArrayList<>();
        int defIndex = 0;
        for (int i = 0; i < mPrices.size(); i++) {
            data.add(mPrices.get(i).getPrice());
            // The match ignores case. When several entries match, the last one wins. With no match
            // or an empty default, index 0 is preselected. For prices 10, 20, 30 and default "20",
            // defIndex becomes 1.
            if (!TextUtils.isEmpty(defaultPrice) && defaultPrice.equalsIgnoreCase(mPrices.get(i).getPrice())) {
                defIndex = i;
            }
        }
        mWheelView.setCyclic(false);
        mWheelView.setData(data);

        // Any failure while preselecting is swallowed, and the wheel stays at whatever position it
        // already has.
        try {
            mWheelView.setDefault(defIndex);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
                dismiss();
                break;
            // Dismisses first; the request still runs afterwards and uses the dialog's context for
            // the popup and messages.
            case R.id.yes:
                dismiss();
                setPrice();
                break;
        }
    }

    private void setPrice() {
        // A request is sent only for a selection within 0 to size-1. Any other selection does
        // nothing, not even the loading popup.
        if (mWheelView.getSelected() < mPrices.size() && mWheelView.getSelected() >= 0) {
            PopLoading.getInstance().setText("加载中...").show(getContext());
            // The selected entry's id is passed as the id query parameter.
            String url = ApiUtils.getApiUserSetPrice("&id=" + mPrices.get(mWheelView.getSelected()).getId());
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Failure requires a status other than ok together with an err_code. A
                        // reply missing either key falls through to the success branch.
                        if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                            // not_enough fetches the price explanation instead of showing the
                            // generic error.
                            if ("not_enough".equalsIgnoreCase(response.optString("err_code"))) {
                                requestPriceDesc();
                            } else {
                                MySingleton.showErrorCode(getContext(), response);
                            }
                        } else {
                            mListener.videoChatPriceSetSuccess();
                            ToastUtils.getInstance().showToast("设置成功");
                        }
                        // Hides the loading popup after either branch, but this is skipped if an
                        // earlier step throws.
                        PopLoading.getInstance().hide(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        PopLoading.getInstance().hide(getContext());
                        MySingleton.showVolleyError(getContext(), error);
                    } catch (Exception e) {

                    }
                }
            });
            // 5 second timeout, up to 3 retries, and a backoff multiplier of 1.0, so every retry
            // keeps the same timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * show() comes before setData because the list dialog looks up its views in onCreate, which
     * runs during show().
     */
    private void showError(VideoChatPriceDesc priceDesc) {
        VideoPriceListDialog dialog = new VideoPriceListDialog(getContext(), R.style.AddBroadcastDialogStyle);
        dialog.show();
        dialog.setData(priceDesc);
    }

    /**
     * Requests three user info fields joined by '|'. When MySingleton.showErrorCode returns false,
     * the reply is parsed with fastjson into VideoChatPriceDesc and shown in the list dialog. No
     * loading popup covers this request.
     */
    private void requestPriceDesc() {
        String url1 = ApiUtils.getApiUserInfo("chat_price_range|total_coin_chat|chat_price_notice");
        JsonObjectRequest request = new JsonObjectRequest(url1, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        VideoChatPriceDesc priceDesc = JSON.parseObject(response.toString(), VideoChatPriceDesc.class);
                        showError(priceDesc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    MySingleton.showVolleyError(getContext(), error);
                } catch (Exception e) {

                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Called once the server accepts the new price.
     */
    public interface VideoPriceSetListener {
        void videoChatPriceSetSuccess();
    }

}
