/*
 * Passes MySingleton.showErrorCode a no_auth error while the settings screen is open. The test
 * checks that an AuthDialog shows with two clickable agreement links in text order. It then clicks
 * the first link and checks that the dialog replacing it holds a WebView loaded with ApiUtils'
 * user agreement address.
 */
package com.pelvonor.chat.modules.room;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.SettingActivity;
import com.pelvonor.chat.modules.room.widgets.AuthDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A no_auth answer opens the real-name dialog; its agreement link opens the agreement in the in-app page. */
public class AuthDialogTest extends AppTestCase {

    /**
     * A depth-first search of the view tree. It returns the first WebView found in child order, or
     * null if the tree holds none.
     */
    private static WebView webViewIn(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void aNoAuthAnswerOpensTheDialogWhoseLinkOpensTheAgreement() throws Exception {
        loginAs(10002, "token10002", 1);
        SettingActivity screen = start(SettingActivity.class);

        MySingleton.showErrorCode(screen, new JSONObject("{\"status\":\"err\",\"err_code\":\"no_auth\",\"err_msg\":\"请先实名认证\",\"show_phone\":1}"));

        Dialog auth = latestDialog();
        assertTrue(auth instanceof AuthDialog && auth.isShowing());
        TextView agreement = auth.findViewById(R.id.userAgreement);
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Links are sorted by start offset so that index 0 and index 1 follow their order in the
        // text, whatever order getSpans returned them in.
        java.util.Arrays.sort(links, java.util.Comparator.comparingInt(text::getSpanStart));
        assertEquals("《用户服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《用户隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Calls the span's onClick directly with the text view, as a tap on the link would.
        links[0].onClick(agreement);
        // The wait ends once a dialog other than the auth dialog is the latest one, and that
        // dialog is taken as the agreement page.
        waitFor("the agreement page", () -> latestDialog() != auth);
        assertEquals(ApiUtils.getApiUserAgreement(), Shadows.shadowOf(webViewIn(latestDialog().getWindow().getDecorView())).getLastLoadedUrl());
    }
}
