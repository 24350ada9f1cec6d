/*
 * Exercises the room's chat input dialog. Each test enters room 10003, opens the
 * InputTextMsgDialog from the bottom bar's chat button and sends through its send button. Results
 * are checked either in the room's message list through listShows, or in the store's room history
 * and coin balances. One test injects a message from another user straight into the store, to show
 * that it reaches the room.
 */
package com.pelvonor.chat.modules.chatroom;

import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvonor.chat.modules.chatroom.widget.InputTextMsgDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.stubserver.RoomChatStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chat, bullet comments and the speaker in a room. */
public class RoomChatTest extends RoomTestCase {

    private InputTextMsgDialog openInput(BaseRoomActivity room) {
        click(room.findViewById(R.id.chat_container), R.id.tv_room_chat);
        InputTextMsgDialog dialog = widgets().getInputTextMsgDialog();
        // The dialog must already be showing right after the click, so opening it has to be
        // synchronous.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Sets the text and clicks send but does not wait, so callers poll the list for the result.
     */
    private static void send(InputTextMsgDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.editTextMessage)).setText(text);
        click(dialog.getWindow().getDecorView(), R.id.buttonSendMessage);
    }

    @Test
    public void aChatMessageIsSentAndShowsInTheList() {
        BaseRoomActivity room = enter(10002, 1, "10003");
        send(openInput(room), "hello room");
        waitFor("the message in the list", () -> listShows(room, "hello room"));
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        BaseRoomActivity room = enter(10002, 1, "10003");
        InputTextMsgDialog dialog = openInput(room);
        send(dialog, "   ");
        // The real message is sent after the blank one, so once it shows, the blank one has had
        // the same chance to reach the history.
        send(dialog, "after the blank one");
        waitFor("the message in the list", () -> listShows(room, "after the blank one"));
        // The history is searched as JSON text for the quoted three-space string.
        assertFalse(RoomChatStore.roomHistory(server, 10003).toString().contains("\"   \""));
    }

    @Test
    public void aBulletAndASpeakerBroadcastCostCoinsAndShow() {
        BaseRoomActivity room = enter(10002, 1, "10003");
        long before = RoomChatStore.coins(server, 10002);
        InputTextMsgDialog dialog = openInput(room);
        ((CheckBox) dialog.findViewById(R.id.checkbox_fly_screen)).setChecked(true);
        InputTextMsgDialog input = dialog;
        // the price the server charges, loaded as the input opens; the user picks room bullets once it is there
        waitFor("the room bullet's price in the hint", () -> {
            // Both buttons are clicked on every poll, so the room-bullet choice is made again
            // after the price arrives; the wait ends when the hint reads the room rate of 10 coins
            // per message.
            input.findViewById(R.id.rb_global_horn).performClick();
            input.findViewById(R.id.rb_room_fly).performClick();
            return "房间飞屏：10金币/条".equals(String.valueOf(((EditText) input.findViewById(R.id.editTextMessage)).getHint()));
        });
        send(dialog, "a bullet");
        waitFor("the bullet in the list", () -> listShows(room, "a bullet"));
        long afterBullet = RoomChatStore.coins(server, 10002);
        // Only a fall in coins is asserted, not the exact price.
        assertTrue(afterBullet < before);

        // A fresh dialog is taken from openInput for the second send, and the fly-screen box is
        // checked again.
        dialog = openInput(room);
        ((CheckBox) dialog.findViewById(R.id.checkbox_fly_screen)).setChecked(true);
        // Picking the global horn, without picking room bullets again, sends a broadcast, which
        // must lower the balance once more.
        dialog.findViewById(R.id.rb_global_horn).performClick();
        send(dialog, "a broadcast");
        waitFor("the broadcast in the list", () -> listShows(room, "a broadcast"));
        assertTrue(RoomChatStore.coins(server, 10002) < afterBullet);
    }

    @Test
    public void aMessageFromAnotherUserArrivesOverMqtt() {
        BaseRoomActivity room = enter(10002, 1, "10003");
        // The store's call acts as user 10005 on room/send, so the message can reach the app only
        // through the server's push, not through the app's own send.
        RoomChatStore.call(server, 10005, "room/send", "id", "10003", "content", "hi from 10005");
        waitFor("the other user's message", () -> listShows(room, "hi from 10005"));
    }

    @Test
    public void theRoomsGreetingsShowInTheInput() {
        BaseRoomActivity room = enter(10002, 1, "10003");
        String shown = shownText(openInput(room).getWindow().getDecorView());
        // The whole shown text is the assertion message, so a failure prints what the input
        // actually displayed.
        assertTrue(shown, shown.contains("主播好|") && shown.contains("来了来了|"));
    }
}
