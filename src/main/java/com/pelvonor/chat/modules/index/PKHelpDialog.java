/*
 * Shows a help dialog whose body is HTML fetched from the server. The constructor styles the
 * window, inflates the layout and wires the dismiss button. show sets the title, queues a Volley
 * request and displays the dialog at once, and a successful response later fills the content view.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

public class PKHelpDialog extends AppCompatDialog {

    private TextView titleView;

    public PKHelpDialog(Context context) {
        super(context, 0);
        setWindowAttributes();
        setContentView(R.layout.dialog_pk_help);
        findViewById(R.id.iKnow).setOnClickListener(view -> dismiss());
        contentView = findViewById(com.lihang.R.id.content);
        titleView = findViewById(com.lihang.R.id.title);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // With a transparent background and 30dp of decor padding, the MATCH_PARENT width set
        // below leaves the content 60dp narrower than the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int padding = ScreenUtil.dip2px(30);
        window.getDecorView().setPadding(padding, padding, padding, padding);

        // From API 21 the window lays out behind transparent status and navigation bars; on API 19
        // and 20 only the status bar is made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private TextView contentView;

    private void getDataFromServer(String url) {
        // A null request body makes Volley send a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // When this check returns true, the response is ignored and the content keeps its
            // current text.
            if (MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            // Without an html field, the content is left unchanged.
            if (response.has("html")) {
                Spanned spanned;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(response.optString("html", ""), Html.FROM_HTML_MODE_COMPACT);
                } else {
                    spanned = Html.fromHtml(response.optString("html", ""));
                }
                contentView.setText(spanned);
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        // Timeout is 5000 ms with up to 3 retries; the 1.0 multiplier doubles the timeout on each
        // retry, so the attempts wait 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public void show(String title, String url) {
        titleView.setText(title);
        // The path is joined to the host and the common suffix with no separator added. Each call
        // sends a new request, and the dialog appears before the content arrives.
        getDataFromServer(ApiUtils.getHost() + url + ApiUtils.getApiCommon());
        super.show();
    }
}
