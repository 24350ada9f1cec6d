/*
 * Tests the guild screens against the stub server: guilds and invitations are made with direct API
 * calls, then the screens are driven as user 10004. The first test accepts an invitation, opens
 * the guild and leaves it, and checks membership through the squad_detail field of user/info after
 * each step. The two paging tests create 21 or 51 guilds, each made by a newly registered phone
 * user. That leaves the list one item past a full page, so scrolling to the end must fetch exactly
 * one more row.
 */
package com.pelvonor.chat.modules.faction;

import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Guilds: another user creates one and invites me; I accept, see my guild and leave it. */
public class GuildTest extends AppTestCase {

    @Test
    public void anAcceptedInvitationMakesMeAMemberUntilILeave() {
        // User 10002 creates the guild and invites 10004 before 10004 logs in, so the notices
        // screen finds the invitation on its first load.
        assertEquals("ok", apiAs(10002, "squad/create", "name=星光帮&desc=一起玩&avatar=squad.png&type=1").getString("status"));
        assertEquals("ok", apiAs(10002, "squad/send-invite", "to_uid=10004").getString("status"));
        loginAs(10004, "token10004", 1);

        FactionInviteNoticeActivity notices = start(FactionInviteNoticeActivity.class);
        waitFor("invitation", () -> notices.findViewById(R.id.agreeButton) != null);
        click(notices.getWindow().getDecorView(), R.id.agreeButton);
        // Membership is read from the server rather than the screen: the test takes a non-null
        // squad_detail as being in a guild and null as having left.
        waitFor("joined", () -> apiAs(10004, "user/info", "infos=squad_detail").getJSONObject("squad_detail") != null);

        FactionActivity faction = start(FactionActivity.class);
        TextView title = faction.findViewById(com.lihang.R.id.title);
        waitFor("my guild", () -> "星光帮".contentEquals(title.getText()));
        click(faction.getWindow().getDecorView(), R.id.moreButton);
        // The leave option is found by its text in the more-menu dialog; the confirmation dialog
        // that follows is then accepted with its positive button.
        TextView leave = findText(latestDialog().getWindow().getDecorView(), "退出帮派");
        assertNotNull(leave);
        leave.performClick();
        click(latestDialog().getWindow().getDecorView(), R.id.positiveButton);
        waitFor("left", () -> apiAs(10004, "user/info", "infos=squad_detail").getJSONObject("squad_detail") == null);
    }

    /** Invitations come twenty a page: scrolling to the end of the notices brings the next page. */
    @Test
    public void scrollingToTheEndOfTheInvitationsLoadsTheNextPage() {
        for (int i = 1; i <= 21; i++) { // each guild's new leader invites me
            // A distinct number per pass, e.g. i = 7 gives 13700020007, so every pass registers a
            // new user; the other paging test uses the 1370001 prefix, so the two never share
            // users.
            String phone = String.format("1370002%04d", i);
            api(server.getBaseUrl() + "user/sms?phone=" + phone);
            com.alibaba.fastjson.JSONObject u = api(server.getBaseUrl() + "user/login?type=phone&gender=1&phone=" + phone + "&code="
                    + com.pelvonor.stubserver.MeStore.smsCode(server, phone));
            com.pelvonor.stubserver.MeStore.user(server, u.getLongValue("uid")).put("coins", 1000);
            String as = "_uid=" + u.getString("uid") + "&token=" + u.getString("token");
            api(server.getBaseUrl() + "squad/create?" + as + "&name=帮派" + i + "&type=1");
            assertEquals("ok", api(server.getBaseUrl() + "squad/send-invite?" + as + "&to_uid=10004").getString("status"));
        }
        loginAs(10004, "token10004", 1);

        FactionInviteNoticeActivity notices = start(FactionInviteNoticeActivity.class);
        androidx.recyclerview.widget.RecyclerView list = notices.findViewById(R.id.recyclerView);
        // Twenty invitations fill the first page; the 21st is expected only after the scroll
        // below.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        // A scroll far larger than the list reaches its last row whatever the row height, which
        // must bring the next page.
        list.scrollBy(0, 100_000);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 21);
    }

    /** The guild list shows fifty guilds a page: scrolling to its end brings the next page. */
    @Test
    public void scrollingToTheEndOfTheGuildListLoadsTheNextPage() {
        for (int i = 1; i <= 51; i++) { // each guild made by a new user who can pay for it
            String phone = String.format("1370001%04d", i);
            api(server.getBaseUrl() + "user/sms?phone=" + phone);
            com.alibaba.fastjson.JSONObject u = api(server.getBaseUrl() + "user/login?type=phone&gender=1&phone=" + phone + "&code="
                    + com.pelvonor.stubserver.MeStore.smsCode(server, phone));
            com.pelvonor.stubserver.MeStore.user(server, u.getLongValue("uid")).put("coins", 1000);
            api(server.getBaseUrl() + "squad/create?_uid=" + u.getString("uid") + "&token=" + u.getString("token") + "&name=帮派" + i + "&type=1");
        }
        loginAs(10004, "token10004", 1);

        FactionActivity faction = start(FactionActivity.class);
        // The recycler view is checked for null first, so the count is read only once the screen
        // has found its list.
        waitFor("the first page", () -> faction.findViewById(R.id.recyclerView) != null
                && ((androidx.recyclerview.widget.RecyclerView) faction.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 50);
        androidx.recyclerview.widget.RecyclerView list = faction.findViewById(R.id.recyclerView);
        list.scrollBy(0, 100_000);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 51);
    }
}
