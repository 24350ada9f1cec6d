/*
 * Joins a club through the API before logging in, which takes 100 coins in the stub store. It then
 * opens FansClubActivity2, waits for the host's name and taps the badge button. The worn badge
 * must then show both in PreferenceManager and as the store's club_pick.
 */
package com.pelvonor.chat.modules.me.fansclub;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.stubserver.MeStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The fans clubs I joined are listed; I wear one club's badge. */
public class FansClubTest extends AppTestCase {

    @Test
    public void aJoinedClubIsListedAndItsBadgeWorn() {
        long coins = MeStore.user(server, 10003).getLongValue("coins");
        assertEquals("ok", apiAs(10003, "club/join", "to_uid=10001").getString("status")); // joined in 小美's room
        assertEquals(coins - 100, MeStore.user(server, 10003).getLongValue("coins"));
        loginAs(10003, "token10003", 2);

        FansClubActivity2 clubs = start(FansClubActivity2.class);
        waitFor("my club", () -> findText(clubs.getWindow().getDecorView(), "小美") != null);
        click(clubs.getWindow().getDecorView(), R.id.tv_badge_status);

        // The local pick is awaited first, and the store is asserted right after, so both must
        // hold once the tap is handled.
        waitFor("badge worn", () -> "小美团".equals(PreferenceManager.getInstance().getFansClubPick()));
        assertEquals("小美团", MeStore.user(server, 10003).getString("club_pick"));
    }
}
