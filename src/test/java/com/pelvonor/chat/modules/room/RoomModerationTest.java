package com.pelvonor.chat.modules.room;

import android.widget.PopupWindow;

import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** Job 24: the anchor mutes and kicks a viewer from their card (the room's online list fills once per test JVM, so this has its own class). */
public class RoomModerationTest extends RoomTestCase {

    @Test
    public void theAnchorMutesAndThenKicksAViewerFromTheirCard() {
        apiAs(10002, "room/in?id=10001");
        loginAs(10001, "token10001", 2);
        PopupWindow card = openCard(startOwnLive(), 10002);
        waitFor("the card's mute button", () -> card.getContentView().findViewById(R.id.btn_gag).isShown());

        click(card.getContentView(), R.id.btn_gag);
        click(latestDialog().getWindow().getDecorView(), R.id.yes);
        waitFor("room/shut-up", () -> apiAs(10005, "user/info?infos=shut_up_state&uid=10002&created_in_id=10001").getIntValue("shut_up_state") == 1);
        assertEquals("你已被禁言", apiAs(10002, "room/send?id=10001&content=hi").getString("err_msg"));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the card drops a second click within 1 s
        click(card.getContentView(), R.id.btn_kick);
        click(latestDialog().getWindow().getDecorView(), R.id.yes);
        waitFor("room/kick", () -> !inRoom("10002", "10001"));
        assertEquals("kicked", apiAs(10002, "room/in?id=10001").getString("err_code"));
    }
}
