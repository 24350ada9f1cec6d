/*
 * Confirm dialog for closing the account: Cancel only dismisses, while Confirm dismisses and then
 * sends the close request on the shared Volley queue with a loading pop-up shown. On success the
 * stored token, signature and user id are blanked, the MQTT receiver is closed, and the login
 * screen opens in a fresh task before the host activity finishes. When showErrorCode returns true,
 * or the network fails, nothing is cleared and only the error is shown.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

/**
 * Asks before closing the account (user/close); once closed, the session is cleared and the login
 * screen opens.
 */
public class CloseAccountDialog extends Dialog {
    /**
     * Host used for the loading pop-up, the error display and starting login; it is finished after
     * a successful close.
     */
    private final Activity mActivity;

    public CloseAccountDialog(Activity activity) {
        super(activity, R.style.AddBroadcastDialogStyle);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.close_account_title);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.close_account_content);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> closeAccount());
    }

    private void closeAccount() {
        // The dialog closes before the request is sent, so the user cannot cancel once it is under
        // way.
        dismiss();
        PopLoading.getInstance().setText("加载中").show(mActivity);
        // With a null body, Volley sends this request as a GET.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserClose(""), null, response -> {
            PopLoading.getInstance().hide(mActivity);
            if (!MySingleton.showErrorCode(mActivity, response)) {
                ToastUtils.getInstance().showToast("账号已注销");
                // Cleared before leaving, so the login screen starts with no token, no signature
                // and user id 0.
                PreferenceManager.getInstance().setUserToken("");
                PreferenceManager.getInstance().setUserTlsSign("");
                PreferenceManager.getInstance().setUserId(0);
                MqttReceiver.getInstance().close();
                Intent intent = new Intent(mActivity, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        }, error -> {
            // The loading pop-up is hidden on both the success and the error path, so it never
            // stays on screen.
            PopLoading.getInstance().hide(mActivity);
            MySingleton.showVolleyError(mActivity, error);
        });
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
