/*
 * Tests the group chat screen against the stub server's MQTT broker. openGroup logs in as 10002,
 * connects MQTT and opens group 316; other members' messages are injected through the coin/text
 * API with the group id as to_uid. Each check reads the screen through shownAtTheEnd. One test
 * subscribes its own Paho client to the group's topic to read the raw payload the app publishes.
 */
package com.pelvonor.chat.modules.happchat;

import android.app.Dialog;
import android.content.Intent;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.happchat.dialog.ReceiveLuckyMoneyDialog;
import com.quavovia.huadeng.R;
import com.tencent.qcloud.ui.ChatInput;

import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The group chat (chat_room_id 316, the one group the server keeps). */
public class GroupChatTest extends AppTestCase {

    private HappyChatActivity openGroup() {
        loginAs(10002, "token10002", 1);
        connectMqtt();
        return start(HappyChatActivity.class, new Intent().putExtra("chat_room_id", 316));
    }

    /** What the user sees after scrolling the list to its newest message. */
    private static String shownAtTheEnd(HappyChatActivity group) {
        androidx.recyclerview.widget.RecyclerView list = group.findViewById(R.id.rv_groupchat);
        // Scrolling to the last position puts the newest messages on screen before the text is
        // gathered.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return shownText(group.getWindow().getDecorView());
    }

    @Test
    public void myMessageAndAnotherMembersMessageShowOverMqtt() throws Exception {
        HappyChatActivity group = openGroup();
        ChatInput input = group.findViewById(R.id.input_panel);
        input.setText("大家晚上好");
        findText(input, "发送").performClick();
        waitFor("my message in the group", () -> shownAtTheEnd(group).contains("大家晚上好"));
        apiAs(10005, "coin/text", "to_uid=316&content=" + URLEncoder.encode("欢迎欢迎", "UTF-8"));
        waitFor("the member's message in the group", () -> shownAtTheEnd(group).contains("欢迎欢迎"));
        // mine came back on the group's topic before the member's: shown once all the same
        assertEquals(1, shownAtTheEnd(group).split("大家晚上好", -1).length - 1);
    }

    @Test
    public void aGroupChatOpenedAgainForAnotherGroupShowsThatGroup() {
        loginAs(10002, "token10002", 1);
        connectMqtt();
        // The activity is built through a controller so the test can later deliver it a new
        // intent.
        org.robolectric.android.controller.ActivityController<HappyChatActivity> controller = org.robolectric.Robolectric.buildActivity(
                HappyChatActivity.class, new Intent().putExtra("chat_room_id", 317)).setup().visible();
        HappyChatActivity group = controller.get();
        ChatInput input = group.findViewById(R.id.input_panel);
        input.setText("大家晚上好");
        findText(input, "发送").performClick();
        waitFor("my message in the group", () -> shownAtTheEnd(group).contains("大家晚上好"));
        // Delivering group 318 to the open screen must replace group 317's messages, so the
        // earlier text must be gone.
        controller.newIntent(new Intent().putExtra("chat_room_id", 318));   // groups the other tests leave alone
        assertFalse(shownAtTheEnd(group).contains("大家晚上好"));
    }

    @Test
    public void aRedPacketInTheGroupOpensAndShowsItsResult() throws Exception {
        openGroup();
        // The content is JSON of type chat_redpacket, which the group must show as a red-packet
        // dialog.
        apiAs(10005, "coin/text", "to_uid=316&content=" + URLEncoder.encode("{\"type\":\"chat_redpacket\",\"content\":\"恭喜发财\"}", "UTF-8"));
        waitFor("the red packet dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof ReceiveLuckyMoneyDialog);
        Dialog packet = latestDialog();
        click(packet.getWindow().getDecorView(), R.id.red_packet_op);
        // After opening, the dialog must show the text that the packet has already been taken.
        assertTrue(shownText(packet.getWindow().getDecorView()).contains("手慢了，红包已领完"));
    }

    @Test
    public void aMessageWithAnAmpersandReachesTheOtherMembersWhole() throws Exception {
        loginAs(10002, "token10002", 1);
        connectMqtt();
        // Opened with no chat_room_id extra, yet the message is expected on the groupchat_316
        // topic the client below listens to.
        HappyChatActivity group = start(HappyChatActivity.class); // as the chat square opens it
        java.util.List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A second MQTT client on the stub broker's port, with in-memory persistence, listens as
        // another member would.
        org.eclipse.paho.client.mqttv3.MqttClient member = new org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:" + server.getMqttPort(),
                "member10005", new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        member.connect();
        member.subscribe("groupchat_316", (topic, m) -> heard.add(new String(m.getPayload(), "UTF-8")));
        ChatInput input = group.findViewById(R.id.input_panel);
        input.setText("牛奶&面包");
        findText(input, "发送").performClick();
        // The payload must hold the text as one quoted value, showing the ampersand did not split
        // it.
        waitFor("the whole message on the group's topic", () -> heard.stream().anyMatch(m -> m.contains("\"牛奶&面包\"")));
        member.disconnect();
    }

    @Test
    public void theMembersIconOpensTheMembersOfThisGroup() {
        HappyChatActivity group = openGroup();
        click(group.getWindow().getDecorView(), R.id.iv_members);
        // The members screen must receive this group's id, as a string extra named family_id.
        assertEquals("316", next(group, com.pelvonor.chat.modules.happchat.activity.HappyChatMembersActivity.class).getIntent().getStringExtra("family_id"));
    }
}
