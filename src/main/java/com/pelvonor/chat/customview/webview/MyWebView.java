/*
 * Shows a web page as a full-screen dialog built in code (close button, title, 2dp progress bar,
 * web view) over the activity found from the caller's context. The singleton keeps the values of
 * one call chain and the dialog now shown. show() snapshots those values, then builds on the UI
 * thread after closing any page already shown. The dialog dismisses itself when its activity is
 * destroyed and destroys its web view on dismiss. setupWebView and openOtherScheme are static and
 * also set up RoomActivityDialog's page.
 */
package com.pelvonor.chat.customview.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvonor.chat.customview.FixedWebView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared full-screen web page over the current screen. Callers chain setTitle/setUrl (and
 * optionally setJSObj, setAdditionalHttpHeaders) on getInstance() and call show(); the page talks
 * to the app through the JS object (a LKJSObject unless another is set) and hide() closes it.
 */
public class MyWebView {

    /**
     * Name under which the pages find the app's JS bridge object.
     */
    public static final String JS_NAME = "android";

    /**
     * There is only one instance. win is the dialog shown at the moment, or null.
     */
    private static MyWebView _instance;
    private String title, url, referer;
    private Object jsObj;
    private Dialog win;

    /**
     * Each call clears the four chain values, so a title, referer or JS object from an earlier
     * page is never reused by the next one.
     */
    public static MyWebView getInstance() {
        if (_instance == null) {
            _instance = new MyWebView();
        }
        _instance.title = null;
        _instance.url = null;
        _instance.referer = null;
        _instance.jsObj = null;
        return _instance;
    }

    public MyWebView setTitle(String title) {
        this.title = title;
        return this;
    }

    public MyWebView setUrl(String url) {
        this.url = url;
        return this;
    }

    public MyWebView setJSObj(Object jsObj) {
        this.jsObj = jsObj;
        return this;
    }

    /**
     * The page is asked with this value as its Referer header (some pay pages check it).
     */
    public MyWebView setAdditionalHttpHeaders(String referer) {
        this.referer = referer;
        return this;
    }

    public void show(Context context) {
        // Nothing is shown without a context and a URL, or when no live activity backs the
        // context.
        if (context == null || TextUtils.isEmpty(url)) return;
        Activity activity = OtherUtils.scanForActivity(context);
        if (activity == null || activity.isFinishing()) return;
        // JS bridge calls come on another thread: the page is built on the UI thread.
        final String title = this.title, url = this.url, referer = this.referer;
        final Object jsObj = this.jsObj;
        activity.runOnUiThread(() -> show(activity, title, url, referer, jsObj));
    }

    private void show(Activity activity, String title, String url, String referer, Object jsObj) {
        // Checked again because the activity may have started finishing before the posted runnable
        // ran.
        if (activity.isFinishing()) return;
        // Closes the previous page. Its dismiss is posted, so it runs after the new dialog is
        // assigned to win; this is why the dismiss listener clears win only while it still holds
        // its own dialog.
        hide(activity);
        float density = activity.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvClose = new TextView(activity);
        tvClose.setText("关闭");
        tvClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvClose.setTextColor(0xff333333);
        tvClose.setPadding((int) (15 * density), 0, (int) (15 * density), 0);
        tvClose.setGravity(Gravity.CENTER);
        TextView tvTitle = new TextView(activity);
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setTextColor(0xff333333);
        tvTitle.setSingleLine(true);
        tvTitle.setGravity(Gravity.CENTER);
        bar.addView(tvClose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // An empty 60dp view on the right balances the close button on the left of the title.
        bar.addView(new View(activity), new LinearLayout.LayoutParams((int) (60 * density), 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (2 * density)));
        final WebView webView = new FixedWebView(activity);
        // Height 0 with weight 1 gives the web view all the height left under the 48dp bar and the
        // 2dp progress bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // A page without its own JS object gets an LKJSObject for this activity.
        setupWebView(webView, jsObj != null ? jsObj : new LKJSObject(activity), progressBar);
        tvClose.setOnClickListener(v -> hide(activity));

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Back on key-up goes back in the page's history and consumes the key. On the first
            // page the key is passed on, and the dialog's usual back handling closes it.
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP
                    && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });
        // Watches the app's activities so the dialog is dismissed when its own activity is
        // destroyed while the page is open.
        final Application.ActivityLifecycleCallbacks closer = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity && dialog.isShowing()) dialog.dismiss();
            }
        };
        // Registered before the dialog shows. Only the dismiss listener below removes it, so any
        // dismissal also drops the callback.
        activity.getApplication().registerActivityLifecycleCallbacks(closer);
        dialog.setOnDismissListener(d -> {
            activity.getApplication().unregisterActivityLifecycleCallbacks(closer);
            // The view is stopped and destroyed once the dialog is gone; it is never reused.
            webView.stopLoading();
            webView.destroy();
            if (win == dialog) win = null;
        });
        // Set before show() so a hide() that arrives during or after showing finds this dialog.
        win = dialog;
        dialog.show();
        // With a referer the URL is loaded with that one extra header; otherwise it is loaded
        // plainly.
        if (!TextUtils.isEmpty(referer)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", referer);
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Closes the page; may be called from the JS thread.
     */
    public void hide(Context context) {
        // Read once so the posted runnable acts on the dialog shown now, even if show() replaces
        // win in the meantime.
        final Dialog dialog = win;
        if (dialog == null) return;
        Runnable dismiss = () -> {
            try {
                Activity activity = OtherUtils.scanForActivity(dialog.getContext());
                // Skipped when the dialog is already dismissed or its activity is finishing. Any
                // exception is logged and swallowed.
                if (dialog.isShowing() && (activity == null || !activity.isFinishing())) dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        View decor = dialog.getWindow() == null ? null : dialog.getWindow().getDecorView();
        // Posting to the decor view runs the dismiss on the UI thread from any calling thread;
        // without a window it runs inline.
        if (decor != null) decor.post(dismiss);
        else dismiss.run();
    }

    /**
     * The settings every in-app page gets: JavaScript and storage on, the JS bridge object under
     * JS_NAME, links of other schemes (pay apps, market) and http(s) links off the shown page's
     * host and the app's own domain handed to the system (so no other site gets the bridge),
     * progress shown on the bar (may be null).
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public static void setupWebView(WebView webView, Object jsObj, final ProgressBar progressBar) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Mixed content is allowed, so http resources load inside https pages, and media may start
        // without a tap.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        if (jsObj != null) webView.addJavascriptInterface(jsObj, JS_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads, the request-based one and the older string one, go through
                // openOtherScheme with the URL of the page now shown. Returning true means the
                // view does not load the link.
                return openOtherScheme(view.getContext(), request.getUrl(), view.getUrl());
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openOtherScheme(view.getContext(), Uri.parse(url), view.getUrl());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null) return;
                progressBar.setProgress(newProgress);
                // The bar hides at 100% and shows again when a new load reports lower progress.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // Transparent, so the dialog or sheet behind shows through until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Returns false to let the web view load the link itself, and true when the link was handed to
     * the system or dropped.
     */
    private static boolean openOtherScheme(Context context, Uri uri, String pageUrl) {
        String scheme = uri == null ? null : uri.getScheme();
        // An http(s) link stays in the view only on the shown page's host or the app's own domain.
        String host = uri == null ? null : uri.getHost();
        // pageUrl may be null; String.valueOf turns it into "null", which parses to no host, so
        // then only the app's domain can match.
        boolean ownHost = host != null && (host.equals(Uri.parse(String.valueOf(pageUrl)).getHost())
                || host.equals(Uri.parse(ApiUtils.getDomain()).getHost()));
        // && binds tighter than ||, so the link stays in the view when it has no scheme, is
        // http(s) on an own host, or is file or javascript. For example, an https link to any
        // other host goes to the system.
        if (scheme == null || ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && ownHost
                || "file".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
