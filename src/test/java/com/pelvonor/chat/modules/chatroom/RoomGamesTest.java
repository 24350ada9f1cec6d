package com.pelvonor.chat.modules.chatroom;

import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.CreateInType;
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

/** Job 29: the wheel and the dragon ball of a room. */
public class RoomGamesTest extends RoomTestCase {

    private static String diamonds(TurntableDialog wheel) {
        return ((TextView) wheel.findViewById(R.id.diamondNumber)).getText().toString();
    }

    @Test
    public void aTurnOfTheWheelCostsDiamondsAndShowsTheBalance() {
        BaseRoomActivity room = enter(10002, 1, "10003");
        RoomChatStore.user(server, 10002).put("diamond", 30);
        TurntableDialog wheel = new TurntableDialog(room); // as the room's "幸运转盘" icon opens it
        wheel.show("10003", CreateInType.ROOM.getValue());
        waitFor("the wheel from the server", () -> diamonds(wheel).contains("30"));

        click(wheel.getWindow().getDecorView(), R.id.startButton);

        waitFor("the balance after the turn", () -> diamonds(wheel).contains("20"));
        assertEquals(20, RoomChatStore.user(server, 10002).getLongValue("diamond"));
    }

    @Test
    public void withoutDiamondsTheWheelDoesNotTurn() {
        BaseRoomActivity room = enter(10004, 1, "10003");
        RoomChatStore.user(server, 10004).put("diamond", 0);
        TurntableDialog wheel = new TurntableDialog(room);
        wheel.show("10003", CreateInType.ROOM.getValue());
        waitFor("the wheel from the server", () -> diamonds(wheel).contains("0"));

        click(wheel.getWindow().getDecorView(), R.id.startButton);

        assertEquals(0, RoomChatStore.user(server, 10004).getLongValue("diamond"));
        assertEquals(" : 0", diamonds(wheel));
    }

    @Test
    public void giftsToTheHostFillTheDragonBallAndItsHelpShowsTheRule() {
        BaseRoomActivity room = enter(10005, 2, "10003");
        DragonBall2 ball = ((VoiceRoomSeatView) room.findViewById(R.id.voice_seat_view)).getDragonBall();
        int before = RoomController.getInstance().getRoomManager().getRoomStateInfo().getBall_percent();

        // another viewer sends the host a 52-coin gift
        RoomChatStore.call(server, 10002, "gift-log/create", "gift_id", "3", "to_uid", "10003", "roomid", "10003",
                "number", "1", "created_in", "room");

        waitFor("the dragon ball to fill", () -> ball.getVisibility() == View.VISIBLE
                && RoomController.getInstance().getRoomManager().getRoomStateInfo().getBall_percent() > before);
        ball.performClick();
        DragonBallHelpDialog help = dialogOf(DragonBallHelpDialog.class);
        waitFor("the rule from the server", () -> ((TextView) help.findViewById(R.id.content)).getText().toString().contains("龙珠"));
    }
}
