package com.pelvonor.chat.utils;

import android.content.Context;
import android.widget.Toast;

import com.pelvonor.chat.config.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatUtil {

    /**
     * As the pay flows use it: true (after a "install WeChat first" toast) when WeChat is missing,
     * so the caller stops.
     */
    public static boolean isWXAppInstalled(Context context) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, Constants._WE_CHAT_APP_ID_, true);
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
