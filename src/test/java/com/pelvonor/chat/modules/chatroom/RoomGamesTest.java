/*
 * Covers two room games reached from the room's icons and seat view. The wheel tests set a user's
 * diamonds in the store, open the TurntableDialog, press start, and compare the dialog's diamond
 * label with the stored balance. The dragon-ball test sends gifts to the host through the store
 * and follows the ball's fill percentage in RoomController's room state. A large enough gift makes
 * the ball burst into a coin draw, which is announced in the message list.
 */
package com.pelvonor.chat.modules.chatroom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallHelpDialog;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.turntable.TurntableDialog;
import com.pelvonor.stubserver.RoomChatStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The wheel and the dragon ball of a room. */
public class RoomGamesTest extends RoomTestCase {

    /**
     * Returns the dialog's diamond label as shown, including whatever text surrounds the number.
     */
    private static String diamonds(TurntableDialog wheel) {
        return ((TextView) wheel.findViewById(R.id.diamondNumber)).getText().toString();
    }

    @Test
    public void aTurnOfTheWheelCostsDiamondsAndShowsTheBalance() {
        enter(10002, 1, "10003");
        // The balance is set after entering the room, so the wheel has to read it from the server
        // when it opens.
        RoomChatStore.user(server, 10002).put("diamond", 30);
        tapRoomIcon("幸运转盘");
        TurntableDialog wheel = dialogOf(TurntableDialog.class);
        waitFor("the wheel from the server", () -> diamonds(wheel).contains("30"));

        click(wheel.getWindow().getDecorView(), R.id.startButton);

        // 30 minus one turn leaves 20, so a turn costs 10 diamonds.
        waitFor("the balance after the turn", () -> diamonds(wheel).contains("20"));
        assertEquals(20, RoomChatStore.user(server, 10002).getLongValue("diamond"));
    }

    @Test
    public void withoutDiamondsTheWheelDoesNotTurn() {
        enter(10004, 1, "10003");
        RoomChatStore.user(server, 10004).put("diamond", 0);
        tapRoomIcon("幸运转盘");
        TurntableDialog wheel = dialogOf(TurntableDialog.class);
        // The wheel must finish loading before start is pressed with a zero balance.
        waitFor("the wheel from the server", () -> diamonds(wheel).contains("0"));

        click(wheel.getWindow().getDecorView(), R.id.startButton);

        assertEquals(0, RoomChatStore.user(server, 10004).getLongValue("diamond"));
        // The label keeps the exact " : 0" form, so nothing was taken locally either.
        assertEquals(" : 0", diamonds(wheel));
    }

    @Test
    public void giftsToTheHostFillTheDragonBallUntilItBurstsIntoADraw() {
        BaseRoomActivity room = enter(10005, 2, "10003");
        DragonBall2 ball = ((VoiceRoomSeatView) room.findViewById(R.id.voice_seat_view)).getDragonBall();
        // This is the percentage before any gift, so the wait below needs a real rise rather than
        // a fixed value.
        int before = RoomController.getInstance().getRoomManager().getRoomStateInfo().getBall_percent();

        // another viewer sends the host a 52-coin gift
        RoomChatStore.call(server, 10002, "gift-log/create", "gift_id", "3", "to_uid", "10003", "roomid", "10003",
                "number", "1", "created_in", "room");

        // Waits until the ball view is shown and the room state's percentage has risen above the
        // starting value.
        waitFor("the dragon ball to fill", () -> ball.getVisibility() == View.VISIBLE
                && RoomController.getInstance().getRoomManager().getRoomStateInfo().getBall_percent() > before);
        ball.performClick();
        DragonBallHelpDialog help = dialogOf(DragonBallHelpDialog.class);
        // The help text comes from the server, so the dialog is accepted only once its content
        // contains 龙珠.
        waitFor("the rule from the server", () -> ((TextView) help.findViewById(R.id.content)).getText().toString().contains("龙珠"));
        help.dismiss();

        // the viewer's own 1314-coin gift fills the ball: it bursts and her draw wins coins
        RoomChatStore.user(server, 10005).put("coins", 2000);
        RoomChatStore.call(server, 10005, "gift-log/create", "gift_id", "5", "to_uid", "10003", "roomid", "10003",
                "number", "1", "created_in", "room");
        // Coins are read after the gift is logged, so they already include the winnings. The gift
        // costs 1314 against a balance of 2000, so the win is coins − 686 (2000 − 1314 = 686).
        long coins = RoomChatStore.coins(server, 10005);

        waitFor("the draw in the message list", () -> shows(room.findViewById(R.id.messageListView), "送出跑车，喜获" + (coins - 686) + "金币"));
        // After the burst the ball hides and its type resets to 0.
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals(0, RoomController.getInstance().getRoomManager().getRoomStateInfo().getBall_type());
        // The app's cached user must hold the same coins as the server, so the draw updates the
        // local balance as well.
        assertEquals(coins, UserHelper.getInstance().getUser().getCoins());
    }

    /**
     * Searches the view tree depth-first for any TextView whose text contains the given text;
     * views of other kinds are skipped.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
