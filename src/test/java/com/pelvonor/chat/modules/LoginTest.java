/*
 * Drives the login screens against the server and checks what the app stores. Before each test,
 * consent is stored, `consentInit` runs, and storage and phone-state permissions are granted.
 * Phone tests go from `LoginActivity` through the agreement dialog to `PhoneLoginActivity`. There
 * they ask the server for an SMS code, read it back through `StartStore`, and submit it.
 * Third-party and one-key buttons are pressed on a login screen whose captcha flags have arrived
 * and whose agreement row has been clicked. The captcha tests set the server's `show_captcha`
 * config or ask for codes often enough that the server demands a captcha.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.app.Dialog;
import android.widget.EditText;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.invite.InvitationCodeInputActivity;
import com.pelvonor.stubserver.StartStore;
import com.quavovia.huadeng.R;
import com.tencent.captchasdk.TCaptchaDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Logging in from the login screen, by phone and SMS code or by a third-party app. */
public class LoginTest extends AppTestCase {

    @Before
    public void consented() {
        // The stored consent and `consentInit` come before any login screen starts, so the
        // first-launch agreement shown by the splash is out of the way.
        PreferenceManager.getInstance().setConsentUserAgreement(true);
        MyApplication.getInstance().consentInit();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** From the login screen to the phone screen, agreeing to the terms on the way. */
    private PhoneLoginActivity openPhoneLogin() {
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.btn_phone);
        // The phone button opens an agreement dialog, and only its yes button leads on to
        // `PhoneLoginActivity`.
        click(latestDialog().getWindow().getDecorView(), R.id.yes);
        return next(login, PhoneLoginActivity.class);
    }

    private static String askCode(PhoneLoginActivity phone, String number) {
        // The number's previous code is read first, so that a code from an earlier request for the
        // same number is not taken as the new one.
        String before = StartStore.smsCode(server, number);
        ((EditText) phone.findViewById(R.id.et_phoneNum)).setText(number);
        click(phone.getWindow().getDecorView(), R.id.tv_get_code);
        String[] code = new String[1];
        // The lambda cannot assign a local variable, so the one-element array carries the code out
        // of the wait. The wait ends only when a code exists and differs from the previous one.
        waitFor("the server to send an SMS code", () -> (code[0] = StartStore.smsCode(server, number)) != null && !code[0].equals(before));
        return code[0];
    }

    private static void submit(PhoneLoginActivity phone, String code) {
        ((EditText) phone.findViewById(R.id.et_code)).setText(code);
        click(phone.getWindow().getDecorView(), R.id.tv_phoneLogin_sure);
    }

    @Test
    public void theSmsCodeLogsANewUserInAndAsksForAGender() {
        PhoneLoginActivity phone = openPhoneLogin();
        String code = askCode(phone, "13912340001");
        submit(phone, code);
        // Submitting a code shows the agreement dialog again, and the login request goes on only
        // after yes is clicked.
        Dialog agreement = latestDialog();
        click(agreement.getWindow().getDecorView(), R.id.yes);

        GenderSelectActivity gender = next(phone, GenderSelectActivity.class);
        // A new user gets its `uid` and token from the server, and the app must store exactly
        // those.
        long uid = StartStore.userByPhone(server, "13912340001").getLongValue("uid");
        assertEquals(uid, PreferenceManager.getInstance().getUserId());
        assertEquals(StartStore.userByPhone(server, "13912340001").getString("token"), PreferenceManager.getInstance().getUserToken());

        click(gender.getWindow().getDecorView(), R.id.boyLayout);
        click(gender.getWindow().getDecorView(), R.id.ok);
        // The gender screen's result is handed back to the phone screen by hand, so that
        // `onActivityResult` runs there and leads on to the invitation code screen.
        Shadows.shadowOf(phone).receiveResult(gender.getIntent(), Shadows.shadowOf(gender).getResultCode(),
                Shadows.shadowOf(gender).getResultIntent());
        next(phone, InvitationCodeInputActivity.class);
        // Choosing the boy layout is stored on the server as gender 1.
        assertEquals(1, StartStore.userByPhone(server, "13912340001").getIntValue("gender"));
    }

    private static boolean aDialogIsShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // `getLatestDialog` returns the last dialog created even after it closed, so whether it is
        // showing must be checked too.
        return d != null && d.isShowing();
    }

    private LoginActivity loginScreenAgreed() {
        LoginActivity login = start(LoginActivity.class);
        // the screen's captcha switches come from the server (show_captcha); until then every channel asks for the captcha
        waitFor("show_captcha", () -> "0".equals(PreferenceManager.getInstance().getShowCaptchaWx()));
        // The agreement row is clicked once here, so the third-party and one-key buttons in the
        // tests below act without the agreement step.
        click(login.getWindow().getDecorView(), R.id.agreementLayout);
        return login;
    }

    @Test
    public void weChatLoginReportsThatWeChatIsNotInstalled() {
        LoginActivity login = loginScreenAgreed();
        click(login.getWindow().getDecorView(), R.id.btn_wx);
        // The toast is read at once with no wait, so the app reports the missing WeChat app
        // synchronously on the click.
        assertEquals("请先安装微信", latestToast());
        assertFalse(aDialogIsShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqLoginReportsThatQqIsNotInstalledAndLeavesTheScreenUsable() {
        LoginActivity login = loginScreenAgreed();
        click(login.getWindow().getDecorView(), R.id.btn_qq);
        // The QQ answer arrives asynchronously, so the test waits for any toast before checking
        // that no dialog stayed open.
        waitFor("QQ's answer", () -> latestToast() != null);
        assertFalse(aDialogIsShowing());
        // A user id of 0 in the preferences means nobody is logged in.
        assertEquals(0, PreferenceManager.getInstance().getUserId());
        assertFalse(login.isFinishing());
    }

    @Test
    public void oneKeyLoginWithoutAMobileNetworkFallsBackToPhoneLogin() {
        LoginActivity login = loginScreenAgreed();
        click(login.getWindow().getDecorView(), R.id.btn_quick_login);
        next(login, PhoneLoginActivity.class);
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStaysOnTheScreen() {
        PhoneLoginActivity phone = openPhoneLogin();
        askCode(phone, "13912340002");
        // A code containing a letter can never equal a code the server sent, so the server refuses
        // it.
        submit(phone, "000000x");
        click(latestDialog().getWindow().getDecorView(), R.id.yes);

        waitFor("the server's answer", () -> "验证码错误".equals(latestToast()));
        assertEquals(0, PreferenceManager.getInstance().getUserId());
        assertFalse(phone.isFinishing());
        // Refusing the code starts no other screen and logs no user in.
        assertNull(Shadows.shadowOf(phone).getNextStartedActivity());
    }

    /** With the server's captcha flag on, the code waits for the captcha: closed, nothing is sent; passed, the code comes. */
    @Test
    public void withTheCaptchaFlagOnNoCodeIsSentUntilTheCaptchaPasses() {
        // The flags ask for a captcha on phone login only; `qq` and `wx` are set to 0.
        com.alibaba.fastjson.JSONObject flags = new com.alibaba.fastjson.JSONObject(true);
        flags.put("phone", "1");
        flags.put("qq", "0");
        flags.put("wx", "0");
        StartStore.setConfig(server, "show_captcha", flags);
        try {
            PhoneLoginActivity phone = openPhoneLogin();
            // The screen reads the captcha flags from the preferences, so the click has to wait
            // until the phone flag has arrived as "1".
            waitFor("the captcha flags", () -> "1".equals(PreferenceManager.getInstance().getShowCaptchaPhone()));
            ((EditText) phone.findViewById(R.id.et_phoneNum)).setText("13912340004");
            click(phone.getWindow().getDecorView(), R.id.tv_get_code);
            clickText(latestDialog(), "关闭");
            assertEquals("安全验证发生意外，请重试一下", latestToast());
            // No code exists for the number yet, which shows that closing the captcha stopped the
            // request.
            assertNull(StartStore.smsCode(server, "13912340004"));

            click(phone.getWindow().getDecorView(), R.id.tv_get_code);
            clickText(latestDialog(), "确定");
            waitFor("the code sent with the captcha's ticket", () -> StartStore.smsCode(server, "13912340004") != null);
        } finally {
            // Afterwards the phone flag is turned back off in the flags object, whether or not the
            // test passed.
            flags.put("phone", "0");
        }
    }

    /** A third code for one number within a minute waits for the captcha the server asks for; once passed, the code comes. */
    @Test
    public void aThirdCodeWithinAMinuteWaitsForTheCaptcha() {
        // The first code for the number.
        askCode(openPhoneLogin(), "13912340005");
        String second = askCode(openPhoneLogin(), "13912340005");   // back and in again: the screen's countdown starts anew
        PhoneLoginActivity phone = openPhoneLogin();
        ((EditText) phone.findViewById(R.id.et_phoneNum)).setText("13912340005");
        click(phone.getWindow().getDecorView(), R.id.tv_get_code);
        // The second code is already in `second`. The third request within the minute gets a
        // captcha dialog instead of a code.
        waitFor("the captcha", () -> latestDialog() instanceof TCaptchaDialog && latestDialog().isShowing());
        // The number's code is still the second one, so nothing was sent while the captcha is
        // open.
        assertEquals(second, StartStore.smsCode(server, "13912340005"));

        clickText(latestDialog(), "确定");
        // Passing the captcha sends no code by itself. The screen only reports success, and the
        // user must ask again.
        waitFor("user/is-true-captcha", () -> "验证成功，请重新获取验证码".equals(latestToast()));
        click(phone.getWindow().getDecorView(), R.id.tv_get_code);
        // The next request sends a fresh code, which differs from the second.
        waitFor("a new code", () -> !second.equals(StartStore.smsCode(server, "13912340005")));
    }

    private static void clickText(Dialog dialog, String text) {
        android.widget.TextView button = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", button);
        button.performClick();
        // The main looper is idled so that work posted by the click runs before the caller's next
        // assertion.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void anEmptyCodeIsRefusedBeforeAnyRequest() {
        PhoneLoginActivity phone = openPhoneLogin();
        ((EditText) phone.findViewById(R.id.et_phoneNum)).setText("13912340003");
        // An empty code is refused on the screen itself, before the app sends anything.
        submit(phone, "");
        assertEquals("请先输入短信验证码", latestToast());
        // The number never had a code, so the submit reached no server request that would send
        // one.
        assertNull(StartStore.smsCode(server, "13912340003"));
    }
}
