/*
 * Shows a room's activity page in a bottom sheet dialog, 70% of the screen tall, with a
 * transparent window so only the page's own painting is seen. Like MyWebView, it is a singleton
 * holding one URL and the dialog now shown. show() snapshots the URL, hops to the UI thread,
 * closes any open sheet and builds a new one through MyWebView.setupWebView, without a progress
 * bar. Touching outside the sheet cancels it, and dismissal destroys its web view.
 */
package com.pelvonor.chat.customview.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.pelvonor.chat.customview.FixedWebView;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Room activity page: a web page on a transparent sheet over the lower part of the room, with the
 * LKJSObject bridge. getInstance().setUrl(url).show(activity); hide() closes it.
 */
public class RoomActivityDialog {

    private static RoomActivityDialog _instance;
    private String url;
    private Dialog win;

    /**
     * Clears the URL, so a later show() without setUrl does nothing rather than reopen the last
     * page.
     */
    public static RoomActivityDialog getInstance() {
        if (_instance == null) {
            _instance = new RoomActivityDialog();
        }
        _instance.url = null;
        return _instance;
    }

    public RoomActivityDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    public void show(Context context) {
        if (context == null || TextUtils.isEmpty(url)) return;
        final Activity activity = OtherUtils.scanForActivity(context);
        if (activity == null || activity.isFinishing()) return;
        // Snapshot taken because getInstance() may clear the field before the UI-thread runnable
        // runs.
        final String url = this.url;
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) return;
            // The earlier sheet's dismiss is posted, so its listener finds win already set to the
            // new dialog and leaves it alone.
            hide(activity);
            final WebView webView = new FixedWebView(activity);
            MyWebView.setupWebView(webView, new LKJSObject(activity), null);
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(webView);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Height is 70% of the screen height in pixels, e.g. 1400px on a 2000px display,
                // anchored at the bottom at full width.
                lp.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.7f);
                window.setAttributes(lp);
            }
            dialog.setOnDismissListener(d -> {
                webView.stopLoading();
                webView.destroy();
                if (win == dialog) win = null;
            });
            // Assigned before show() so a hide() from the page's bridge finds this dialog.
            win = dialog;
            dialog.show();
            webView.loadUrl(url);
        });
    }

    /**
     * Closes the page; may be called from the JS thread.
     */
    public void hide(Context context) {
        // Read once. The dismiss is posted to the decor view so it runs on the UI thread, and it
        // is skipped once the sheet is gone or its activity is finishing.
        final Dialog dialog = win;
        if (dialog == null) return;
        Runnable dismiss = () -> {
            try {
                Activity activity = OtherUtils.scanForActivity(dialog.getContext());
                if (dialog.isShowing() && (activity == null || !activity.isFinishing())) dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        View decor = dialog.getWindow() == null ? null : dialog.getWindow().getDecorView();
        if (decor != null) decor.post(dismiss);
        else dismiss.run();
    }
}
