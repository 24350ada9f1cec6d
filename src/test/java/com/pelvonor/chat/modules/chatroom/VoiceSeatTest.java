package com.pelvonor.chat.modules.chatroom;

import android.Manifest;
import android.app.Dialog;

import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.stubserver.RoomChatStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 23: seats in a voice room. */
public class VoiceSeatTest extends RoomTestCase {

    @Test
    public void aViewerTakesAnEmptySeatAndLeavesIt() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BaseRoomActivity room = enter(10005, 2, "10003");
        VoiceRoomSeatView seats = room.findViewById(R.id.voice_seat_view);

        click(seats, R.id.seat2);
        waitFor("10005 on seat 2", () -> Long.valueOf(10005).equals(RoomChatStore.seats(server, 10003).get(2))
                && seats.getUserSeat(10005) == 2);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog before = ShadowDialog.getLatestDialog();
        click(seats, R.id.seat2);
        clickText(dialogAfter(before), "下麦");
        waitFor("seat 2 free again", () -> !RoomChatStore.seats(server, 10003).containsValue(10005L)
                && seats.getUserSeat(10005) == -1);
    }

    /** Whether the seat list the app holds has the seat closed. */
    private static boolean seatShows(int seat, boolean closed) {
        TalkUserList list = RoomController.getInstance().getBaseRoomHelper().getMicList();
        if (list == null || list.getSeat_list_data() == null) return false;
        for (TalkUserList.SeatData s : list.getSeat_list_data()) {
            if (s.getSeat() == seat) return (s.getClose() == 1) == closed;
        }
        return false;
    }

    @Test
    public void theOwnerClosesAndReopensASeatAndMutesAMic() {
        loginAs(10003, "token10003", 2);
        // the host opens her own voice room as the plus menu's "voice room" does
        BaseRoomActivity room = enter("10003", main -> RoomController.getInstance().startVoiceRoom(main));
        VoiceRoomSeatView seats = room.findViewById(R.id.voice_seat_view);
        waitFor("the seat list", () -> seats.getUserSeat(0) > 0);

        click(seats, R.id.seat3);
        clickText(latestDialog(), "封禁此麦位");
        waitFor("seat 3 closed", () -> RoomChatStore.seatFlag(server, 10003, 3, "close") == 1 && seatShows(3, true));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(seats, R.id.seat3);
        clickText(latestDialog(), "解封此麦位");
        waitFor("seat 3 open on the server", () -> RoomChatStore.seatFlag(server, 10003, 3, "close") == 0);
        waitFor("seat 3 open in the room", () -> seatShows(3, false));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(seats, R.id.seat4);
        clickText(latestDialog(), "禁麦");
        waitFor("seat 4 muted", () -> RoomChatStore.seatFlag(server, 10003, 4, "mute") == 1);
    }
}
