/*
 * Checks that MassMessageActivity lists only users who accept mass messages, and that a text
 * containing an ampersand reaches the first listed user unchanged. Each test logs in as user
 * 10001. The first test reads the recipient's message list through apiAs, and the second opts user
 * 10005 out before the screen loads.
 */
package com.pelvonor.chat.modules.me;

import android.app.Dialog;
import android.widget.EditText;

import com.pelvonor.chat.AppTestCase;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A mass message goes to the users listed, each of whom takes mass messages. */
public class MassMessageTest extends AppTestCase {

    @Test
    public void aTextWithAnAmpersandArrivesWhole() {
        loginAs(10001, "token10001", 2);
        MassMessageActivity mass = start(MassMessageActivity.class);
        // The selected users load asynchronously, and the first one becomes the recipient checked
        // later.
        waitFor("the users", () -> !mass.getSelectedUser().isEmpty());
        long to = mass.getSelectedUser().get(0).getUid();
        click(mass.getWindow().getDecorView(), R.id.topBarRightBtnTxt);
        findText(latestDialog().getWindow().getDecorView(), "发送文字消息").performClick();
        Dialog send = latestDialog();
        ((EditText) send.findViewById(R.id.et_message)).setText("今晚八点&九点都在");
        send.findViewById(R.id.yes).performClick();

        waitFor("sent", () -> "消息发送成功".equals(latestToast()));
        String sent = apiAs(10001, "user/info", "infos=msg_list&uid=" + to).toJSONString();
        assertTrue(sent, sent.contains("今晚八点&九点都在"));
    }

    @Test
    public void theListHoldsTheUsersWhoTakeMassMessages() {
        // Setting get_mass_msg to 0 for user 10005 removes them from the list before the screen
        // loads.
        apiAs(10005, "user-setting/create", "key=get_mass_msg&value=0");
        loginAs(10001, "token10001", 2);
        MassMessageActivity mass = start(MassMessageActivity.class);

        // The count in the title drops to three, and the nickname that HomeListsTest maps to 10005
        // is absent.
        waitFor("the users", () -> shownText(mass.getWindow().getDecorView()).contains("群发(3)"));
        String shown = shownText(mass.getWindow().getDecorView());
        assertFalse(shown, shown.contains("琳琳"));
    }
}
