// Stand-in for the Alipay SDK (com.alipay.sdk): no Alipay here, so every payment ends unpaid (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers with resultStatus "6001" (not paid, cancelled) and an empty result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available; nothing was paid");
        return result;
    }
}
