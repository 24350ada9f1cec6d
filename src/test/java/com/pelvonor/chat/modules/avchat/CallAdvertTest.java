/*
 * Checks the two video-call adverts. PopVideoChatHelper opens PopVideoChatActivity over the
 * current screen. FakeAVChat, started on a screen, opens FakeChatActivity after a delay that the
 * test passes by advancing the main looper. Both adverts offer user 10001, whose price is set to
 * 60 first. Answering leads to a call to 10001, or to the recharge sheet when the caller lacks
 * coins.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelvonor.chat.modules.FakeAVChat;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.activity.FakeChatActivity;
import com.pelvonor.chat.modules.avchat.activity.PopVideoChatActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.me.SettingActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The pop-up (room/pop-video-chat) and system (ad/sys-video-chat) video-call adverts. */
public class CallAdvertTest extends CallTestCase {

    @Test
    public void thePopUpAdvertOffersAWomanAndAnsweringCallsHer() {
        apiAs(10001, "user/set-chat-price?id=60");
        loginAs(10002, "token10002", 1);
        connectMqtt();
        Activity screen = start(SettingActivity.class);
        // SettingActivity only serves as the screen the advert is started from.
        PopVideoChatHelper.getInstance().start(screen);

        PopVideoChatActivity advert = next(screen, PopVideoChatActivity.class);
        assertEquals("小美", ((TextView) advert.findViewById(R.id.tv_nickname)).getText().toString());
        click(advert.getWindow().getDecorView(), R.id.tv_accept);
        next(advert, AVChatActivity.class);
        // The call's identifier is the uid of the user the advert offered.
        assertEquals("10001", AVChatController.getInstance().getAvChatHelper().getIdentifier());
    }

    @Test
    public void theSystemAdvertShowsAfterItsDelayAndWithoutCoinsAnsweringPromptsARecharge() {
        apiAs(10001, "user/set-chat-price?id=60");
        loginAs(10004, "token10004", 1);
        Activity screen = start(SettingActivity.class);
        new FakeAVChat(screen).start();

        // Advances the main looper one second per poll until the delayed advert is started. peek
        // leaves the intent in place for next to take.
        waitFor("the advert after first_at", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return Shadows.shadowOf(screen).peekNextStartedActivity() != null;
        });
        FakeChatActivity advert = next(screen, FakeChatActivity.class);
        assertEquals("小美", ((TextView) advert.findViewById(R.id.tv_nickname)).getText().toString());

        click(advert.getWindow().getDecorView(), R.id.tv_accept);
        // Without enough coins, answering opens the recharge sheet and does not close the advert.
        waitFor("the recharge prompt", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertFalse(advert.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
    }
}
