/*
 * Reads a title and URL from its intent, wires the web view to the LKJSObject bridge and a
 * progress bar, and loads the page. The bridge changes the title bar through methods that post to
 * the UI thread. It can also store a JS function that a later tap on the right-hand text runs.
 * Back walks the web history first, and a result for request code 1 reloads the page.
 */
package com.pelvonor.chat.chrome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.quavovia.huadeng.R;

/**
 * The app's in-app browser: a title bar and a pull-to-refresh web page with the LKJSObject bridge.
 * Pages may set the title, a right-hand text with its colour and the JS function it runs, ask for
 * a reload, or close the screen.
 */
public class AppChromeActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    private TitleBarLayout mTitleBar;
    private SwipeRefreshLayout mRefreshLayout;
    private WebView mWebView;
    private String mExecuteFunc;

    public static void showWebView(Context context, String title, String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, AppChromeActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // A context that is not an activity has no task to join, so the start needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chrome);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle(getIntent().getStringExtra(EXTRA_TITLE));
        mTitleBar.showBarRightText(false);
        ProgressBar progressBar = findViewById(R.id.progressbar);
        mWebView = findViewById(R.id.webview);
        MyWebView.setupWebView(mWebView, new LKJSObject(this), progressBar);
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRefreshLayout.setOnRefreshListener(() -> {
            mWebView.reload();
            // The spinner is cleared at once rather than when the page finishes, since reload only
            // starts the load.
            mRefreshLayout.setRefreshing(false);
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // An empty URL leaves the page blank; showWebView already refuses to start with one.
        if (!TextUtils.isEmpty(url)) mWebView.loadUrl(url);
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Reloads the page; the JS bridge calls this from its own thread.
     */
    public void refresh() {
        runOnUiThread(() -> {
            if (mWebView != null) mWebView.reload();
        });
    }

    public void setBarTitle(String title) {
        runOnUiThread(() -> mTitleBar.setBarTitle(title));
    }

    public void setBarRightText(String text) {
        runOnUiThread(() -> mTitleBar.setBarRightText(text));
    }

    /**
     * JS function run when the right-hand text is tapped.
     */
    public void setExecuteFunc(String func) {
        // This only sets a field, so it needs no UI-thread post; the value is read when the
        // right-hand text is tapped.
        mExecuteFunc = func;
    }

    public void setBarRightTextColor(String color) {
        runOnUiThread(() -> {
            try {
                // A colour string the title bar can't parse throws IllegalArgumentException, which
                // is only printed.
                mTitleBar.setRightTextStrColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens the page opened "for result" (profile, authentication) may change what it shows.
        if (requestCode == 1 && mWebView != null) mWebView.reload();
    }

    @Override
    public void onBackPressed() {
        // Goes back one page while the web history has one, and leaves the screen only from the
        // first page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBarBackClick() {
        // The title bar's back arrow follows the same page-history rule as the system back key.
        onBackPressed();
    }

    @Override
    public void onBarRightTextClick() {
        if (TextUtils.isEmpty(mExecuteFunc) || mWebView == null) return;
        // A function given as "doSomething()" becomes "javascript:doSomething()", so loadUrl runs
        // it in the current page instead of navigating away.
        String js = mExecuteFunc.startsWith("javascript:") ? mExecuteFunc : "javascript:" + mExecuteFunc;
        mWebView.loadUrl(js);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The web view is stopped, destroyed and cleared before super.onDestroy; the null
            // checks in refresh and the click handlers cover calls that arrive after this.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
