/*
 * A bottom-anchored share dialog with WeChat, moments and cancel buttons. Any tap closes it first.
 * A share button then sends a Volley request for the share data of the stored uid, and passes the
 * parsed result and the chosen target to ShareHelper. Call setUid before the dialog is tapped,
 * because uid is read only when a share starts.
 */
package com.pelvonor.chat.modules.speeddating.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

/**
 * Shares the own speed dating to WeChat friends or moments, with the user's share_info.
 */
public class SpeedDatingShareDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    /**
     * Stays 0 until setUid is called, and is used both in the request query and in the share call.
     */
    private int uid;

    public SpeedDatingShareDialog(Activity activity) {
        super(activity, R.style.CommonDialogStyle);
        this.activity = activity;
        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_speed_dating_share);
        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_moment).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            // Pins the sheet to the bottom edge at full screen width, with its height following
            // the layout.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void onClick(View v) {
        // Runs for every button, including cancel, so cancel needs no branch of its own.
        dismiss();
        if (v.getId() == R.id.tv_share_wechat) {
            share(ShareHelper.SHARE_TO_WECHAT);
        } else if (v.getId() == R.id.tv_share_moment) {
            share(ShareHelper.SHARE_TO_MOMENT);
        }
    }

    private void share(int shareTo) {
        // Passing a null body makes Volley send this as a GET, and the share_info query goes on
        // the user-info API path.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("share_info&uid=" + uid), null, response -> {
            try {
                ShareInfo shareInfo = JSON.parseObject(response.toString(), ShareInfo.class);
                // Shares only when the response parses and carries a share_info part; otherwise
                // the tap ends silently.
                if (shareInfo != null && shareInfo.getShare_info() != null) {
                    ShareHelper.shareToWechat(activity, uid, shareTo, shareInfo);
                }
            } catch (Exception e) {
                // Parse failures are only logged, and the user gets no message for them.
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(activity, error));
        // Volley adds the current timeout times the multiplier on each retry, so a multiplier of 1
        // doubles it: tries wait 5, 10, 20 and 40 seconds, four in all.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
