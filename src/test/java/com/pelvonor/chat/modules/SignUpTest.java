/*
 * Covers what follows login for a new account: choosing a gender at start and entering an
 * invitation code. `newUser` creates an account on the server, grants storage and logs it in with
 * gender 0. The tests then start `SplashActivity2` or `InvitationCodeInputActivity`, click through
 * the screens and check both the server's record and the app's preferences. Results from the
 * gender screen go back to the splash through `receiveResult`, which is what makes the splash go
 * on.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.invite.InvitationCodeInputActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.stubserver.StartStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A new account chooses a gender and may name the user who invited it. */
public class SignUpTest extends AppTestCase {

    private JSONObject newUser(String phone) {
        // storage was allowed at login (LoginActivity asks for it)
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server hands out the new account's `uid` and token, and `loginAs` stores them with
        // gender 0, which means none has been chosen yet.
        JSONObject u = StartStore.newUser(server, phone);
        loginAs(u.getIntValue("uid"), u.getString("token"), 0);
        return u;
    }

    @Test
    public void aUserWithoutGenderChoosesOneAtStartAndTheServerKeepsIt() {
        JSONObject u = newUser("13912340020");
        SplashActivity2 splash = start(SplashActivity2.class);
        GenderSelectActivity gender = next(splash, GenderSelectActivity.class);
        // The OK button stays disabled until a gender is picked.
        assertFalse(gender.findViewById(R.id.ok).isEnabled());

        click(gender.getWindow().getDecorView(), R.id.girlLayout);
        click(gender.getWindow().getDecorView(), R.id.ok);
        ShadowActivity shown = Shadows.shadowOf(gender);
        assertEquals(Activity.RESULT_OK, shown.getResultCode());
        // The gender screen's result has to be delivered to the splash by hand; only then does the
        // splash send the choice and go on.
        Shadows.shadowOf(splash).receiveResult(gender.getIntent(), shown.getResultCode(), shown.getResultIntent());

        next(splash, MainActivity.class);
        // The girl layout is stored as gender 2, both on the server and in the preferences.
        assertEquals(2, StartStore.userByPhone(server, "13912340020").getIntValue("gender"));
        assertEquals(2, PreferenceManager.getInstance().getUserGender());
        assertEquals(u.getLongValue("uid"), PreferenceManager.getInstance().getUserId());
    }

    /** The network fails while the chosen gender is sent: the choice opens again, and the next try goes on. */
    @Test
    public void aGenderThatDidNotReachTheServerIsChosenAgain() {
        newUser("13912340024");
        SplashActivity2 splash = start(SplashActivity2.class);
        GenderSelectActivity gender = next(splash, GenderSelectActivity.class);
        click(gender.getWindow().getDecorView(), R.id.boyLayout);
        click(gender.getWindow().getDecorView(), R.id.ok);
        GenderSelectActivity again;
        String domain = HttpDns.DOMAIN;
        // While the domain points at port 1 of the local host, the splash's request to save the
        // gender fails.
        HttpDns.DOMAIN = "http://127.0.0.1:1/";   // no server answers there
        try {
            Shadows.shadowOf(splash).receiveResult(gender.getIntent(), Shadows.shadowOf(gender).getResultCode(), Shadows.shadowOf(gender).getResultIntent());
            again = next(splash, GenderSelectActivity.class);
        } finally {
            // The domain is restored in the `finally` block, so later requests reach the server
            // even if the `next` call above fails.
            HttpDns.DOMAIN = domain;
        }
        // The failed request left the stored gender at 0, and the splash opened the gender screen
        // again.
        assertEquals(0, PreferenceManager.getInstance().getUserGender());
        click(again.getWindow().getDecorView(), R.id.boyLayout);
        click(again.getWindow().getDecorView(), R.id.ok);
        Shadows.shadowOf(splash).receiveResult(again.getIntent(), Shadows.shadowOf(again).getResultCode(), Shadows.shadowOf(again).getResultIntent());

        next(splash, MainActivity.class);
        // The second try reached the server, which now holds gender 1 for the boy layout.
        assertEquals(1, StartStore.userByPhone(server, "13912340024").getIntValue("gender"));
    }

    private static void enterCode(InvitationCodeInputActivity invite, String code) {
        ((EditText) invite.findViewById(R.id.et_invitation_code)).setText(code);
        click(invite.getWindow().getDecorView(), R.id.tv_ok);
    }

    @Test
    public void theCodeOfASeededUserShowsThatInviterAndBindsIt() {
        newUser("13912340021");
        InvitationCodeInputActivity invite = start(InvitationCodeInputActivity.class);
        // The code 10002 is the `uid` of a seeded user. The check below finds it stored on the
        // server as the inviter.
        enterCode(invite, "10002");

        waitFor("the inviter to show", () -> {
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Waiting for a dialog that has the name view tells the inviter dialog apart from any
            // other dialog that might be showing.
            return d != null && d.isShowing() && d.findViewById(R.id.tv_name_dialog) != null;
        });
        Dialog master = latestDialog();
        assertEquals("阿强", ((TextView) master.findViewById(R.id.tv_name_dialog)).getText().toString());
        click(master.getWindow().getDecorView(), R.id.yes);

        next(invite, MainActivity.class);
        // The inviter is bound only after the dialog's yes button, and then the main screen
        // follows.
        assertEquals("10002", StartStore.userByPhone(server, "13912340021").getString("inviter"));
        assertEquals("拜师成功", latestToast());
    }

    @Test
    public void anUnknownCodeShowsTheServersMessageAndBindsNothing() {
        newUser("13912340022");
        InvitationCodeInputActivity invite = start(InvitationCodeInputActivity.class);
        // No user has the code 99999, so the server answers with an error.
        enterCode(invite, "99999");

        waitFor("the server's answer", () -> "邀请码不存在".equals(latestToast()));
        assertNull(StartStore.userByPhone(server, "13912340022").getString("inviter"));
        // An unknown code binds nothing and keeps the user on the invitation screen.
        assertNull(Shadows.shadowOf(invite).getNextStartedActivity());
    }

    @Test
    public void skippingGoesOnToTheMainScreenAsANewUser() {
        newUser("13912340023");
        InvitationCodeInputActivity invite = start(InvitationCodeInputActivity.class);
        click(invite.getWindow().getDecorView(), R.id.ll_pass);

        MainActivity main = next(invite, MainActivity.class);
        // Skipping marks the main screen's start as a new user's, and the invitation screen
        // finishes.
        assertTrue(main.getIntent().getBooleanExtra("isNewUser", false));
        assertTrue(invite.isFinishing());
    }
}
