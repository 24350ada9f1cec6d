/*
 * Checks what the main screen launches on start: the teen-mode prompt, which is limited to once a
 * day, and two call adverts, a pop-up video chat followed by a delayed system advert. It also
 * checks the newcomers' guide dialog. It extends CallTestCase rather than AppTestCase, and the
 * advert test sets another user's chat price on the server before logging in.
 */
package com.pelvonor.chat.modules.main;

import android.app.Dialog;
import android.content.Intent;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.adolescent.activity.AdolescentNotOpenActivity;
import com.pelvonor.chat.modules.adolescent.dialog.AdolescentModelDialog;
import com.pelvonor.chat.modules.avchat.CallTestCase;
import com.pelvonor.chat.modules.avchat.activity.FakeChatActivity;
import com.pelvonor.chat.modules.avchat.activity.PopVideoChatActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the main screen starts: the teen-mode prompt and the call adverts. */
public class MainPromptsTest extends CallTestCase {

    @Test
    public void theTeenPromptShowsOnceADayAndLeadsToTeenMode() {
        loginAs(10005, "token10005", 2);
        // Starting with the "from" login and "isNewUser" extras is how the prompt first shows
        // here.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("from", "login").putExtra("isNewUser", true));
        Dialog prompt = latestDialog();
        assertTrue(prompt instanceof AdolescentModelDialog && prompt.isShowing());
        click(prompt.getWindow().getDecorView(), R.id.tv_go_adolescent);
        next(main, AdolescentNotOpenActivity.class);

        // The dialog record is cleared so that the first launch's prompt cannot satisfy the check
        // after the second launch.
        ShadowDialog.reset();
        start(MainActivity.class);
        // The second start on the same day must not show the prompt again.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AdolescentModelDialog);
    }

    @Test
    public void theMainScreenStartsThePopUpAndTheSystemAdverts() {
        // User 10001's chat price is set first, before the logged-in user's main screen starts.
        apiAs(10001, "user/set-chat-price?id=60");
        loginAs(10002, "token10002", 1);
        PreferenceManager.getInstance().setAdolescentModelShowTime("10002");   // the prompt was seen today
        MainActivity main = start(MainActivity.class);

        // The pop-up video chat starts first, and at once.
        next(main, PopVideoChatActivity.class);
        waitFor("the system advert after its delay", () -> {
            // Each poll moves the main looper clock on by one second until the delayed advert
            // queues an activity. peek leaves that activity in the queue for next.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return Shadows.shadowOf(main).peekNextStartedActivity() != null;
        });
        next(main, FakeChatActivity.class);
    }

    /** The newcomers' guide slides away and closes when dismissed. */
    @Test
    public void theNewcomersGuideClosesWhenDismissed() {
        loginAs(10003, "token10003", 2);
        // The guide is built and shown directly over a freshly started main screen.
        MengXinGuideDialog guide = new MengXinGuideDialog(start(MainActivity.class));
        guide.show();
        guide.dismiss();
        // Idling 300 ms lets the slide-away animation finish before the dialog's state is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(guide.isShowing());
    }
}
