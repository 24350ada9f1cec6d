/*
 * On each broadcast it reports a user visit to the server, then starts UserHelper's setting-info
 * and system-config loads. The visit waits for an SMID value from ApiUtils for the current user
 * ID. If a value is already available, the request goes out at once; otherwise it goes out from
 * the DUListener callback.
 */
package com.pelvonor.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.shuzilm.core.DUListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

public class GetIPReceiver extends BroadcastReceiver {

    public static final String TAG = GetIPReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        visitSMID();
        UserHelper.initSettingInfo();
        UserHelper.sys_config();

        Log.w(TAG, "onReceive: ok");
    }

    //访问API
    public void visitSMID() {
        // ApiUtils.getSMID is called in two forms. The one-argument form is checked for a
        // non-empty value. When it is empty, the listener form is used, and the visit waits for
        // that listener's handle call.
        if (!TextUtils.isEmpty(ApiUtils.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId())))) {
            getVisitSMID();
        }else{  ApiUtils.getSMID(String.valueOf(PreferenceManager.getInstance().getUserId()), new DUListener.Stub() {
                @Override
                public void handle(String id) {
                    getVisitSMID();

                }
            });
        }

    }

    private void getVisitSMID() {
        String url = ApiUtils.getApiUserVisit();
        // A null body makes Volley send this as a GET. Both success and error go to MySingleton
        // helpers with the application context.
        final JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> MySingleton.showErrorCode(MyApplication.applicationContext, response)
                , error -> MySingleton.showVolleyError(MyApplication.applicationContext, error));
        // 5000 ms initial timeout, up to three retries after the first attempt, backoff multiplier
        // 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
                3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
