/*
 * One static call shows a loading pop-up and sends the ward-create request with the target uid,
 * level and number. On success it shows the success pop-up with that level's icon and name and the
 * target's nickname. Error codes and network errors go to the shared error helpers, and the
 * loading pop-up is hidden on every path.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * Opens a ward (protection) for another user when a web page asks for it, then shows the
 * success pop-up.
 */
public class ProtectOpenView {

    public static void updateProtectForNet(Context context, String toUid, String level, String number, String nickname) {
        PopLoading.getInstance().setText("请稍后").show(context);
        // The values are appended as given: toUid 42, level 2 and number 1 give
        // "&to_uid=42&level=2&number=1".
        String uri = ApiUtils.getApiWardCreate("&to_uid=" + toUid + "&level=" + level + "&number=" + number);
        JsonObjectRequest request = new JsonObjectRequest(uri, null, response -> {
            PopLoading.getInstance().hide(context);
            // The WARD value goes to the error helper together with the response; the pop-up only
            // shows when the helper returns false.
            if (!MySingleton.showErrorCode(context, response, CreateInType.WARD.getValue())) {
                // The level string picks both the icon here and the name used in the tip text.
                int iconRes = ImageRes.getWardLevel(level);
                String tips = "您已成功开通" + ImageRes.getWardName(level, context);
                new ProtectOpenSuccessPopView().show(context, iconRes, tips, "守护：" + nickname);
            }
        }, error -> {
            PopLoading.getInstance().hide(context);
            MySingleton.showVolleyError(context, error);
        });
        // Not retried, so a slow purchase is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
