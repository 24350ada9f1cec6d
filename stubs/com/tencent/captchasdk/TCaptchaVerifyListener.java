// Stand-in for Tencent Captcha (com.tencent.captchasdk): receives the captcha result.
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject result);
}
