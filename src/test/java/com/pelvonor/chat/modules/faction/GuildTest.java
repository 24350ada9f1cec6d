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
        assertEquals("ok", apiAs(10002, "squad/create", "name=星光帮&desc=一起玩&avatar=squad.png&type=1").getString("status"));
        assertEquals("ok", apiAs(10002, "squad/send-invite", "to_uid=10004").getString("status"));
        loginAs(10004, "token10004", 1);

        FactionInviteNoticeActivity notices = start(FactionInviteNoticeActivity.class);
        waitFor("invitation", () -> notices.findViewById(R.id.agreeButton) != null);
        click(notices.getWindow().getDecorView(), R.id.agreeButton);
        waitFor("joined", () -> apiAs(10004, "user/info", "infos=squad_detail").getJSONObject("squad_detail") != null);

        FactionActivity faction = start(FactionActivity.class);
        TextView title = faction.findViewById(com.lihang.R.id.title);
        waitFor("my guild", () -> "星光帮".contentEquals(title.getText()));
        click(faction.getWindow().getDecorView(), R.id.moreButton);
        TextView leave = findText(latestDialog().getWindow().getDecorView(), "退出帮派");
        assertNotNull(leave);
        leave.performClick();
        click(latestDialog().getWindow().getDecorView(), R.id.positiveButton);
        waitFor("left", () -> apiAs(10004, "user/info", "infos=squad_detail").getJSONObject("squad_detail") == null);
    }
}
