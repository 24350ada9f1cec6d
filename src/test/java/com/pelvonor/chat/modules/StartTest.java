/*
 * Checks the app's start screens. A fresh start shows the consent dialog from `SplashActivity2`:
 * accepting it stores consent and opens login, while declining it exits the process. The dialog's
 * text links open the agreement pages. A user who is already logged in goes straight to the main
 * screen. The older `SplashActivity` is covered too: it waits for the storage permission answer,
 * and it waits for a gender choice from a user without one. Each test drives the screens by
 * clicking views or handing results back, then checks the next started activity and the stored
 * preferences.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.stubserver.StartStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The first launch asks for consent before anything else runs; a returning user goes straight on. */
public class StartTest extends AppTestCase {

    @Test
    public void acceptingTheAgreementStoresConsentAndGoesOnToLogin() {
        SplashActivity2 splash = start(SplashActivity2.class);
        // On a fresh start, before any consent, the splash shows the agreement dialog right away,
        // and consent is still unset.
        Dialog agreement = latestDialog();
        assertTrue(agreement.isShowing());
        assertFalse(PreferenceManager.getInstance().isConsentUserAgreement());

        click(agreement.getWindow().getDecorView(), R.id.yes);

        // Accepting stores consent before the login screen is started.
        assertTrue(PreferenceManager.getInstance().isConsentUserAgreement());
        next(splash, LoginActivity.class);
    }

    /** Declining ends the app (MyApplication.exit ends the process): nothing is stored and no screen follows. */
    @Test
    public void decliningTheAgreementEndsTheAppWithoutGoingOn() {
        SplashActivity2 splash = start(SplashActivity2.class);
        Dialog agreement = latestDialog();
        SecurityManager before = System.getSecurityManager();
        // `System.exit` cannot be allowed to end the test JVM. This manager lets every permission
        // through but turns an exit into a `SecurityException`, which comes back out of the click.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(agreement.getWindow().getDecorView(), R.id.cancel);
            fail("the app went on after declining");
        } catch (SecurityException e) {
            // The message carries the exit status, so declining exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is put back in `finally`, so later tests can exit normally.
            System.setSecurityManager(before);
        }
        // The dialog closed, no consent was stored and no screen was started, even though the
        // process would have ended.
        assertFalse(agreement.isShowing());
        assertFalse(PreferenceManager.getInstance().isConsentUserAgreement());
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theAgreementsTitlesOpenTheirPages() {
        SplashActivity2 splash = start(SplashActivity2.class);
        TextView content = latestDialog().findViewById(R.id.tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The agreement text holds 8 clickable spans. Only the first two are checked here.
        assertEquals(8, links.length);

        // The first span opens the user agreement in a `VIEW` intent. `getNextStartedActivity`
        // consumes that intent, so the next call sees the second span's intent.
        links[0].onClick(content);
        Intent page = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(ApiUtils.getApiUserAgreement(), page.getDataString());
        links[1].onClick(content);
        assertEquals(ApiUtils.getApiUserPrivacyAgreement(), Shadows.shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLoggedInUserGoesStraightToTheMainScreen() {
        // storage was allowed at login (LoginActivity asks for it)
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The user already has gender 1, so the splash skips the gender screen and opens the main
        // screen.
        loginAs(10002, "token10002", 1);
        SplashActivity2 splash = start(SplashActivity2.class);
        next(splash, MainActivity.class);
    }

    /** Asked for storage, the older splash goes on only once the user has answered (the answer opens the user's database). */
    @Test
    public void theOlderSplashWaitsForTheStorageAnswer() {
        // Storage is not granted in this test, so the older splash asks for it.
        loginAs(10003, "token10003", 2);
        SplashActivity splash = start(SplashActivity.class);
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(splash).getLastRequestedPermission();
        // The permission request is itself recorded as a started activity. Consuming it here
        // leaves only the splash's own next screen to check later.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(splash).getNextStartedActivity().getAction());
        long end = System.currentTimeMillis() + 2000;   // time enough for the config to come back
        // `peekNextStartedActivity` looks without consuming. The wait ends early if the splash
        // does go on; otherwise it ends after two seconds.
        waitFor("the splash to go on or two seconds", () -> Shadows.shadowOf(splash).peekNextStartedActivity() != null
                || System.currentTimeMillis() > end);
        // Two seconds passed with no screen started, so the splash held off until the user
        // answered.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());

        // The permissions are granted to the application before the result is delivered, so that
        // the app sees them as granted when it checks.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        next(splash, MainActivity.class);
    }

    /** The older splash, still in the manifest, goes on once a user without a gender has chosen one. */
    @Test
    public void theOlderSplashGoesOnOnceAGenderIsChosen() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject u = StartStore.newUser(server, "13912340030");
        loginAs(u.getIntValue("uid"), u.getString("token"), 0);
        SplashActivity splash = start(SplashActivity.class);
        GenderSelectActivity gender = next(splash, GenderSelectActivity.class);
        click(gender.getWindow().getDecorView(), R.id.boyLayout);
        click(gender.getWindow().getDecorView(), R.id.ok);
        // Just as with `SplashActivity2`, the older splash goes on only once the gender screen's
        // result is handed back to it.
        Shadows.shadowOf(splash).receiveResult(gender.getIntent(), Shadows.shadowOf(gender).getResultCode(), Shadows.shadowOf(gender).getResultIntent());

        next(splash, MainActivity.class);
    }
}
