/*
 * Drives the seats of voice room 10003 through its views and checks each result in RoomChatStore's
 * seat, queue and flag maps. Viewers take and leave seats or queue for one, and the owner admits
 * from the queue, closes, reopens and mutes seats. A moderator locks the host with a reason. Each
 * step waits for both the server map and the room's own seat view or list, since either can lag
 * the other.
 */
package com.pelvonor.chat.modules.chatroom;

import android.Manifest;
import android.app.Dialog;
import android.view.View;

import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomOnlineDialog;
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

import static org.junit.Assert.assertFalse;

/** Seats in a voice room. */
public class VoiceSeatTest extends RoomTestCase {

    @Test
    public void aViewerTakesAnEmptySeatAndLeavesIt() {
        // Microphone permission is granted up front on the application's shadow, before any seat
        // is taken.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BaseRoomActivity room = enter(10005, 2, "10003");
        VoiceRoomSeatView seats = room.findViewById(R.id.voice_seat_view);

        click(seats, R.id.seat2);
        // The seat map holds Long uids, so an int would never equal a value.
        // Long.valueOf(...).equals also copes with an empty seat 2.
        waitFor("10005 on seat 2", () -> Long.valueOf(10005).equals(RoomChatStore.seats(server, 10003).get(2))
                && seats.getUserSeat(10005) == 2);

        // A second passes before seat 2 is tapped again. The dialog showing before the tap is kept
        // so dialogAfter waits for the new menu.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog before = ShadowDialog.getLatestDialog();
        click(seats, R.id.seat2);
        clickText(dialogAfter(before), "下麦");
        // A getUserSeat of -1 means the view has 10005 on no seat.
        waitFor("seat 2 free again", () -> !RoomChatStore.seats(server, 10003).containsValue(10005L)
                && seats.getUserSeat(10005) == -1);
    }

    @Test
    public void withTheQueueOpenAViewerAsksForASeatAndTakesItWhenTheOwnerAgrees() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With room_queue set on the owner, asking for a seat only joins the queue. The assertion
        // below checks that no seat was taken.
        RoomChatStore.user(server, 10003).put("room_queue", 1);
        BaseRoomActivity room = enter(10005, 2, "10003");
        VoiceRoomSeatView seats = room.findViewById(R.id.voice_seat_view);

        click(room.getWindow().getDecorView(), R.id.up_mic);
        waitFor("the request in the owner's queue", () -> RoomChatStore.wants(server, 10003).contains(10005L)
                && room.findViewById(R.id.sdv_wait_up_mic_avatar).getVisibility() == View.VISIBLE);
        assertFalse(RoomChatStore.seats(server, 10003).containsValue(10005L));

        // the owner agrees to it from her queue list (her app sends start-talk with created_from=agree)
        RoomChatStore.call(server, 10003, "room/start-talk", "id", "10003", "uid", "10005", "created_from", "agree");
        // getSeat() above zero is the helper's own record of being seated, and the view must place
        // 10005 on that same seat.
        waitFor("10005 on a seat", () -> RoomController.getInstance().getBaseRoomHelper().getSeat() > 0
                && seats.getUserSeat(10005) == RoomController.getInstance().getBaseRoomHelper().getSeat());
    }

    @Test
    public void theOwnerLetsAQueuedViewerOnFromTheQueueList() {
        // The viewer queues through the API before the owner logs in, so the entry already exists
        // when the queue list loads.
        RoomChatStore.call(server, 10005, "room/want-talk", "id", "10003", "uid", "10005");
        loginAs(10003, "token10003", 2);
        // With no room id, startVoiceRoom opens the logged-in owner's own room.
        BaseRoomActivity room = enter("10003", main -> RoomController.getInstance().startVoiceRoom(main));

        click(room.findViewById(R.id.voice_seat_view), R.id.onlineCount);
        Dialog online = VoiceRoomOnlineDialog.getInstance().getDialog();
        click(online.getWindow().getDecorView(), R.id.activity_voice_room_online_order);
        waitFor("琳琳 in the queue", () -> findText(online.getWindow().getDecorView(), "琳琳") != null);
        View row = findText(online.getWindow().getDecorView(), "琳琳");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // dialogAfter(online) skips the online dialog itself and waits for the row's menu.
        clickText(dialogAfter(online), "同意上麦");

        waitFor("琳琳 on a seat", () -> RoomChatStore.seats(server, 10003).containsValue(10005L)
                && !RoomChatStore.wants(server, 10003).contains(10005L));
    }

    /** Whether the seat list the app holds has the seat closed. */
    private static boolean seatShows(int seat, boolean closed) {
        TalkUserList list = RoomController.getInstance().getBaseRoomHelper().getMicList();
        // Returns false when the list, or the given seat, is missing. Waiting for an open seat
        // therefore needs the seat present with close other than 1.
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

        // A second passes between taps on seat 3, as between the earlier menus.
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

    @Test
    public void aModeratorLocksTheHostAndTheReasonIsStoredWhole() {
        // User 10004 enters as a moderator, who gets a lock entry on the host's avatar menu.
        BaseRoomActivity room = enter(10004, 1, "10003");
        Dialog before = ShadowDialog.getLatestDialog();
        click(room.findViewById(R.id.voice_seat_view), R.id.civ_voice_host_avatar);
        clickText(dialogAfter(before), "封号");
        Dialog lock = latestDialog();
        ((android.widget.EditText) lock.findViewById(com.lihang.R.id.content)).setText("刷屏 & 骂人");
        click(lock.getWindow().getDecorView(), R.id.yes);
        waitFor("the reason stored", () -> RoomChatStore.user(server, 10003).containsKey("lock_reason"));
        org.junit.Assert.assertEquals("刷屏 & 骂人", RoomChatStore.user(server, 10003).getString("lock_reason"));
    }
}
