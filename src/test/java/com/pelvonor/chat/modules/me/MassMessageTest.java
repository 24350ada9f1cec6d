package com.pelvonor.chat.modules.me;

import com.pelvonor.chat.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** Job: a mass message goes to the users listed, each of whom takes mass messages. */
public class MassMessageTest extends AppTestCase {

    @Test
    public void theListHoldsTheUsersWhoTakeMassMessages() {
        apiAs(10005, "user-setting/create", "key=get_mass_msg&value=0");
        loginAs(10001, "token10001", 2);
        MassMessageActivity mass = start(MassMessageActivity.class);

        waitFor("the users", () -> shownText(mass.getWindow().getDecorView()).contains("群发(3)"));
        String shown = shownText(mass.getWindow().getDecorView());
        assertFalse(shown, shown.contains("琳琳"));
    }
}
