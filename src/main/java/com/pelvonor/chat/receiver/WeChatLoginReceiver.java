/*
 * Handles one WeChat login result broadcast for an activity. It hides the loading popup,
 * unregisters itself, and then either logs in with the returned code or clears
 * LoginActivity.isClick.
 */
package com.pelvonor.chat.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.modules.LoginActivity;

public class WeChatLoginReceiver extends BroadcastReceiver {

    private Activity activity;

    public WeChatLoginReceiver(Activity activity, boolean flag) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PopLoading.getInstance().hide(activity);
        // Unregistering from the application-context LocalBroadcastManager means only the first
        // broadcast is handled, so the receiver must have been registered there.
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(this);
        if (intent.hasExtra("errCode")) {
            int errCode = intent.getIntExtra("errCode", 0);
            // errCode 0 together with a code extra means success. Any other errCode, or a missing
            // code, takes the else branch; with no errCode extra, nothing more happens.
            if (errCode == 0 && intent.hasExtra("code")) {
                String code = intent.getStringExtra("code");
                UserHelper.getInstance().loginByWX(activity, code);
            } else {
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).isClick = false;
                }
            }
        }
    }
}
