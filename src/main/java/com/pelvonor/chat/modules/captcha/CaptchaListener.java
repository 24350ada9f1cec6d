package com.pelvonor.chat.modules.captcha;

/**
 * Result of a passed captcha, sent back with the request that asked for it.
 */
public interface CaptchaListener {
    void onSuccess(String appid, String ticket, String randstr);
}
