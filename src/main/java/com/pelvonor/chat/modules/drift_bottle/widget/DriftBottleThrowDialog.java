/*
 * Shows a writing box over the sea background and posts any non-empty trimmed text as the
 * "content" form field through LkMessageUtil. On success the dialog closes. If its activity is a
 * DriftBottleActivity, that screen then plays the throw animation and reloads its data.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.modules.drift_bottle.DriftBottleActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a bottle and throws it (bottle/send); the screen then plays the throw and refreshes its
 * counts.
 */
public class DriftBottleThrowDialog extends Dialog {
    private final Activity activity;
    private final boolean isDayTime;
    private final String bg;

    public DriftBottleThrowDialog(Activity context, boolean isDayTime, String bg) {
        super(context, R.style.CommonDialogStyle);
        this.activity = context;
        this.isDayTime = isDayTime;
        this.bg = bg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_drift_bottle_throw);
        ImageView bgView = findViewById(R.id.drift_bottle_bg);
        if (bg != null) OtherUtils.displayImage(activity, bg, bgView);
        // Same day and night rule as the open dialog: 60% opacity at night.
        bgView.setAlpha(isDayTime ? 1f : 0.6f);
        EditText content = findViewById(R.id.drift_bottle_content);
        findViewById(R.id.drift_bottle_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.drift_bottle_throw).setOnClickListener(v -> {
            String text = content.getText().toString().trim();
            // Whitespace-only input trims to empty, so it gets the toast and no request.
            if (TextUtils.isEmpty(text)) {
                ToastUtils.getInstance().showToast(activity, "写点什么再扔吧");
                return;
            }
            // The text travels in a params map instead of the URL, so no manual encoding is done
            // here, unlike for a reply.
            Map<String, String> params = new HashMap<>();
            params.put("content", text);
            LkMessageUtil.sendLKMessage(activity, ApiUtils.getApiBottleSend(), params, new LKCallBack<JSONObject>() {
                @Override
                public void onError(int code, String msg) {
                    // Only code 4 shows a message, the no-network string; other errors leave the
                    // dialog open with the text kept.
                    if (code == 4) ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
                }

                @Override
                public void onSuccess(JSONObject data) {
                    dismiss();
                    // With any other activity, success only closes the dialog. In a
                    // DriftBottleActivity, the animation starts before the data reload.
                    if (activity instanceof DriftBottleActivity) {
                        ((DriftBottleActivity) activity).throwOneBottleAnimation();
                        ((DriftBottleActivity) activity).initData();
                    }
                }
            });
        });
    }
}
