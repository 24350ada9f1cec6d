/*
 * Fetches a text from the server each time a centered, dimmed dialog is shown and displays it in a
 * scrollable body. The window and layout are built once in the constructor. show() first displays
 * the dialog and then starts a Volley request. The response callback writes the HTML-formatted
 * "five_heart" field into the text view only while the dialog is still showing. OK only dismisses
 * the dialog, so a later show() fetches the text again.
 */
package com.tencent.qcloud.timchat.ui.customview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.text.HtmlCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class FiveHeartDetailDialog extends AppCompatDialog {
    private final Activity activity;
    private TextView contentView;

    public FiveHeartDetailDialog(Activity activity) {
        super(activity, 0);
        this.activity = activity;
        init();
    }

    private void init() {
        setWindowAttributes();
        setContentView(R.layout.dialog_five_heart_detail);
        contentView = findViewById(R.id.tv_content);
        // Lets long server text scroll inside the TextView instead of being cut off at the
        // dialog's wrapped height.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // A transparent window background leaves only the layout's own background visible, and
        // WRAP_CONTENT sizes the window to that layout.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }


    @Override
    public void show() {
        super.show();
        // The request starts after super.show(), so the isShowing() check in the callback passes
        // unless the user closed the dialog before the reply arrived.
        initData();
    }

    private void initData() {
        String url = ApiUtils.getApiUserInfo("five_heart");
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, (Response.Listener<JSONObject>) response -> {
            try {
                // The body text is applied only when showErrorCode returns false for this
                // response.
                if (!MySingleton.showErrorCode(activity, response)) {
                    // optString does not throw when the key is absent, so a reply without the
                    // field still reaches setText.
                    String fiveHeart = response.optString("five_heart");
                    if (isShowing() && contentView != null) {
                        contentView.setText(HtmlCompat.fromHtml(fiveHeart, HtmlCompat.FROM_HTML_MODE_COMPACT));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a network error only the loading indicator is hidden, and the body keeps whatever
            // text it had.
            PopLoading.getInstance().hide(activity);
        });
        // 5000 ms initial timeout and up to 3 retries; a backoff multiplier of 1.0 keeps every
        // retry at the same 5 s timeout.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }
}
