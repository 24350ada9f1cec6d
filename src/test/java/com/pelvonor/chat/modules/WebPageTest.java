/*
 * Checks the in-app browser, AppChromeActivity, reached from the login screen's agreement button
 * or from the debug H5 screen. Assertions go through Robolectric's WebView shadow: the last loaded
 * URL, the JavaScript interface registered under MyWebView.JS_NAME, and the WebViewClient's choice
 * of which URLs stay in the page. agreementFromLoginScreen is the shared way in for three of the
 * tests.
 */
package com.pelvonor.chat.modules;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.debug.DebugActivity;
import com.pelvonor.chat.debug.H5DebugActivity;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pages open in the in-app browser, and a page acts on the app through its JS bridge. */
public class WebPageTest extends AppTestCase {

    private static AppChromeActivity agreementFromLoginScreen() {
        // Marks the user agreement as consented in PreferenceManager before the login screen is
        // built.
        PreferenceManager.getInstance().setConsentUserAgreement(true);
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.userAgreementButton);
        return next(login, AppChromeActivity.class);
    }

    @Test
    public void theLoginScreensAgreementOpensInTheInAppBrowser() {
        AppChromeActivity page = agreementFromLoginScreen();
        assertEquals("协议", ((TextView) page.findViewById(R.id.tv_title_titlebar)).getText().toString());
        // The page loads exactly the address ApiUtils gives for the user agreement, and the title
        // bar shows its fixed title.
        assertEquals(ApiUtils.getApiUserAgreement(), Shadows.shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    /** The hidden debug menu's H5 test screen opens a typed address in the in-app browser. */
    @Test
    public void theDebugH5ScreenOpensATypedAddress() {
        loginAs(10002, "token10002", 1);
        DebugActivity debug = start(DebugActivity.class);
        click(debug.getWindow().getDecorView(), R.id.h5_debug_layout);
        H5DebugActivity h5 = next(debug, H5DebugActivity.class);
        ((EditText) h5.findViewById(R.id.et_input)).setText(server.getBaseUrl() + "help/index");
        click(h5.getWindow().getDecorView(), R.id.btn_go);
        AppChromeActivity page = next(h5, AppChromeActivity.class);
        assertEquals(server.getBaseUrl() + "help/index", Shadows.shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void thePageReachesTheAppThroughItsBridge() {
        AppChromeActivity page = agreementFromLoginScreen();
        // Takes the object the WebView exposes to page script and calls its methods directly, as a
        // page's script would.
        LKJSObject bridge = (LKJSObject) Shadows.shadowOf(page.getWebView()).getJavascriptInterface(MyWebView.JS_NAME);

        bridge.vipInfo();
        Intent vip = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), vip.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so the check fails if vipInfo leaves out pagerPosition
        // or sets it to 0.
        assertEquals(1, vip.getIntExtra("pagerPosition", 0));
        bridge.finish();
        // The bridge's finish closes the hosting activity.
        assertTrue(page.isFinishing());
    }

    /** The app's own pages open in the page; a link to another site opens in the system browser, without the bridge. */
    @Test
    public void aLinkToAnotherSiteOpensInTheSystemBrowser() {
        AppChromeActivity page = agreementFromLoginScreen();
        WebView view = page.getWebView();
        WebViewClient client = Shadows.shadowOf(view).getWebViewClient();
        // A false result lets the WebView load the URL itself. Both the API host and the stub
        // server's help page stay in the page.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://api.chat-api.example/user/privacy-agreement"));
        assertFalse(client.shouldOverrideUrlLoading(view, server.getBaseUrl() + "help/index"));
        // A true result means the client took over: it starts an activity whose data is the
        // outside URL, and the page itself does not load that URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.org/"));
        assertEquals(Uri.parse("https://example.org/"), Shadows.shadowOf(page).getNextStartedActivity().getData());
    }
}
