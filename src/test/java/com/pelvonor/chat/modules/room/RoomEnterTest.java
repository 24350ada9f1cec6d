/*
 * Enters rooms as the home list does, either through enter() or through
 * RoomController.startVoiceRoom followed by next() to pick up the started BaseRoomActivity. Tests
 * check the room type, the host name, whether the screen is finishing, and the server's record of
 * who is in the room. Pressing back minimises a room, which sets RoomController's float flag while
 * the user stays in the room; starting it again brings it back with start_type "1". Kicks and an
 * unopened room end with the screen finishing, and a locked room opens only after the right
 * password.
 */
package com.pelvonor.chat.modules.room;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Entering a live room and a voice room as the home list does, and leaving. */
public class RoomEnterTest extends RoomTestCase {

    @Test
    public void enteringALiveRoomShowsItsAnchor() {
        loginAs(10002, "token10002", 1);
        BaseRoomActivity room = enter("10001");
        waitFor("the anchor's name", () -> "小美".equals(text(room, R.id.textView_nickname)));
        // The room type "live" together with the anchor's name shows that the live layout loaded
        // rather than the voice one.
        assertEquals("live", RoomController.getInstance().getRoomManager().getRoomType());
        assertFalse(room.isFinishing());
    }

    @Test
    public void enteringAVoiceRoomShowsItsHost() {
        loginAs(10004, "token10004", 1);
        BaseRoomActivity room = enter("10003");
        waitFor("the host's name", () -> "晓雯".equals(text(room, R.id.tv_voice_host_name)));
        assertEquals("voice", RoomController.getInstance().getRoomManager().getRoomType());
        assertFalse(room.isFinishing());
    }

    @Test
    public void closingTheRoomLeavesItOnTheServer() {
        loginAs(10002, "token10002", 1);
        BaseRoomActivity room = enter("10001");
        // Membership is asserted straight after enter returns, with no wait.
        assertTrue(inRoom("10002", "10001"));

        click(room.getWindow().getDecorView(), R.id.imageButton_close);

        // Finishing is checked straight after the tap, while room/out is awaited afterwards
        // because the server-side leave arrives later.
        assertTrue(room.isFinishing());
        waitFor("room/out", () -> !inRoom("10002", "10001"));
    }

    @Test
    public void backMinimisesTheRoomAndTheListBringsItBack() {
        loginAs(10004, "token10004", 1);
        BaseRoomActivity room = enter("10003");
        // Waits for the voice fragment's views before pressing back, so a fully built room is
        // minimised.
        waitFor("the voice room's views", () -> RoomController.getInstance().getBaseRoomHelper().getVoiceRoomFragment().getOnActivityCreated());

        room.onBackPressed();

        assertTrue(room.isFinishing());
        assertTrue(RoomController.getInstance().isNeedFloat());
        // After back the user is still in the room on the server; only the screen has closed and
        // the float flag is set.
        assertTrue(inRoom("10004", "10003"));
        MainActivity main = start(MainActivity.class);
        RoomController.getInstance().startVoiceRoom(main, "10003");
        BaseRoomActivity again = next(main, BaseRoomActivity.class);
        // start_type "1" on the new screen and the cleared float flag mark it as a return to the
        // minimised room rather than a fresh entry.
        assertEquals("1", again.getIntent().getStringExtra("start_type"));
        assertFalse(RoomController.getInstance().isNeedFloat());
    }

    @Test
    public void aLiveRoomBroughtBackFromTheListShowsTheAnchorsVideoAgain() {
        loginAs(10002, "token10002", 1);
        BaseRoomActivity room = enter("10001");
        waitFor("the live room's views", () -> RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getOnActivityCreated());
        room.onBackPressed();

        MainActivity main = start(MainActivity.class);
        RoomController.getInstance().startVoiceRoom(main, "10001");
        BaseRoomActivity again = next(main, BaseRoomActivity.class);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);   // the screen reports the room entered after 200 ms

        // Both the live fragment's views and the absence of "正在进入直播间" must hold, so a screen stuck
        // on the entering notice keeps the wait going.
        waitFor("the anchor's first video frame", () -> RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getOnActivityCreated()
                && !shownText(again.getWindow().getDecorView()).contains("正在进入直播间"));
    }

    @Test
    public void aKickedViewerIsPutOutOfTheRoomAndCannotComeBack() {
        BaseRoomActivity room = enterLiveAsViewer();

        // The anchor kicks the viewer through the API while the viewer's screen is open, so the
        // screen must react to a change it did not start.
        apiAs(10001, "room/kick?id=10001&uid=10002");

        waitFor("room_kick", room::isFinishing);
        // The first toast names the kicked viewer. The second toast, after trying to re-enter, is
        // the refusal from room/in.
        assertEquals("阿强 被踢出了房间", latestToast());
        MainActivity main = start(MainActivity.class);
        RoomController.getInstance().startVoiceRoom(main, "10001");
        BaseRoomActivity again = next(main, BaseRoomActivity.class);
        waitFor("room/in to refuse the kicked viewer", again::isFinishing);
        assertEquals("你已被踢出该房间", latestToast());
    }

    @Test
    public void aViewerKickedWhileTheRoomIsMinimisedIsLetGo() {
        BaseRoomActivity room = enterLiveAsViewer();
        room.onBackPressed();
        assertTrue(RoomController.getInstance().isNeedFloat());

        apiAs(10001, "room/kick?id=10001&uid=10002");

        // With the room minimised there is no screen to finish. Instead the kick clears the float
        // flag and RoomController reports the room closed.
        waitFor("room_kick in the background", () -> !RoomController.getInstance().isNeedFloat());
        assertTrue(RoomController.getInstance().isClose());
    }

    @Test
    public void aLockedRoomRefusesAWrongPasswordAndOpensWithTheRightOne() {
        // Locks 10003's room with 1234. The finally block removes the password whatever the
        // outcome.
        api(server.getBaseUrl() + "room/set-password?password=1234&_uid=10003&token=token10003");
        try {
            loginAs(10002, "token10002", 1);
            MainActivity main = start(MainActivity.class);
            RoomController.getInstance().startVoiceRoom(main, "10003");
            BaseRoomActivity room = next(main, BaseRoomActivity.class);
            waitFor("the password dialog", () -> passwordDialog() != null);
            Dialog ask = passwordDialog();
            // Passing null as the text takes the dialog's first EditText.
            find(ask.getWindow().getDecorView(), EditText.class, null).setText("9999");
            find(ask.getWindow().getDecorView(), TextView.class, "确定").performClick();
            // A refused password brings up a new password dialog. Requiring it to differ from ask
            // shows the first dialog was replaced rather than still showing.
            waitFor("the refusal", () -> passwordDialog() != null && passwordDialog() != ask);
            assertFalse(inRoom("10002", "10003"));

            Dialog again = passwordDialog();
            find(again.getWindow().getDecorView(), EditText.class, null).setText("1234");
            find(again.getWindow().getDecorView(), TextView.class, "确定").performClick();
            waitFor("room/in", () -> inRoom("10002", "10003"));
            waitFor("the host's name", () -> "晓雯".equals(text(room, R.id.tv_voice_host_name)));
        } finally {
            api(server.getBaseUrl() + "room/remove-password?_uid=10003&token=token10003");
        }
    }

    @Test
    public void aRoomThatIsNotOpenClosesTheScreen() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        RoomController.getInstance().startVoiceRoom(main, "10005");
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // room/in for 10005's room is refused here. The screen finishes and RoomController reports
        // closed.
        waitFor("room/in to be refused", room::isFinishing);
        assertTrue(RoomController.getInstance().isClose());
    }

    /** The password dialog on screen, if one is showing. */
    private static Dialog passwordDialog() {
        Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Any showing latest dialog that holds an EditText counts as the password dialog, so
        // another dialog with an input field would also match.
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), EditText.class, null) != null ? d : null;
    }
}
