/*
 * Drives PK battles between anchors 10001 and 10005 on the stub server, from the anchor's screen
 * and from a viewer's. Each test starts the lives it needs over the API, logs into the app and
 * connects MQTT so PK pushes reach the screen. It then waits on PkRoomHelper.isPKMode, the score
 * views or a toast. Some tests check the server with a follow-up call whose error message shows
 * the PK or invite is gone. Each RoomStore.endPkStage call moves a PK one stage on: the first into
 * punishment, the second to its end. Each test ends in finally the lives it started over the API.
 */
package com.pelvonor.chat.modules.room;

import android.app.Dialog;
import android.widget.TextView;

import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.PkAnswerDialog;
import com.quavovia.huadeng.R;

import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.stubserver.RoomStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** A PK between two live anchors after the invite (accepted or refused) or a random match, the blood bar from the PK messages, quitting; a viewer entering mid-PK, its punishment stage and end. */
public class RoomPkTest extends RoomTestCase {

    @Test
    public void theInvitedAnchorAcceptsGiftsMoveTheBloodBarAndQuittingEndsThePk() {
        // The inviter must be live before the invite. 10001 goes live through the app itself.
        apiAs(10005, "room/start-live?video=1");
        try {
            loginAs(10001, "token10001", 2);
            connectMqtt();
            BaseRoomActivity room = startOwnLive();
            apiAs(10005, "pk/apply?to_uid=10001");
            Dialog[] ask = new Dialog[1];
            // The invite arrives as a push, so the dialog is searched for among all shown dialogs
            // instead of being taken as the latest one.
            waitFor("the PK invite", () -> (ask[0] = ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof PkAnswerDialog && d.isShowing()).findFirst().orElse(null)) != null);
            click(ask[0].getWindow().getDecorView(), R.id.dialog_accept);

            PkRoomHelper pk = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
            waitFor("pk/accept and the PK view", () -> pk.isPKMode() && room.findViewById(R.id.fragment_pk_score) != null
                    && room.findViewById(R.id.fragment_pk_score).isShown());
            // The opponent recorded in the room manager must be the inviter.
            assertEquals("10005", RoomController.getInstance().getRoomManager().getPkHostUid());

            // One gift 2 goes to 10005's room. The wait below expects that side's score to end in
            // 10, while this room's own score stays 0.
            apiAs(10002, "gift-log/create?gift_id=2&number=1&to_uid=10005&roomid=10005&created_in=room");
            TextView theirs = room.findViewById(R.id.fragment_pk_score);
            // a push missed while the app resubscribes its room topics comes again with the anchor's heartbeat, every 3 s
            waitFor("the other side's score", () -> {
                // Each poll advances the looper by one second, so the 3 s heartbeat comes round
                // within a few polls if the push was lost.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return theirs.getText().toString().endsWith(" 10");
            });
            // This side got no gifts, so its formatted score is built from 0.
            assertEquals(room.getString(R.string.pk_left_score, "0"), ((TextView) room.findViewById(R.id.fragment_score)).getText().toString());

            click(room.getWindow().getDecorView(), R.id.imageButton_close);
            // The confirming button of the exit dialog is found by its string's text, not by an
            // id.
            findText(latestDialog().getWindow().getDecorView(), room.getString(R.string.pk_exit_dialog_cancel)).performClick();
            waitFor("pk/quit and back to live", () -> !pk.isPKMode());
            // The server must agree that the PK ended: a quit from the other anchor now gets the
            // no-PK error.
            assertEquals("当前没有PK", apiAs(10005, "pk/quit?to_uid=10001").getString("err_msg"));
        } finally {
            // Only matters when the test failed mid-PK. After a clean run the server has no PK
            // left to quit.
            apiAs(10001, "pk/quit");
            apiAs(10005, "room/end-live");
        }
    }

    @Test
    public void aRandomPkMatchesTheAnchorWithOneWaiting() {
        apiAs(10005, "room/start-live?video=1");
        try {
            // 10005 joins the season queue first, so it is the one waiting when 10001 asks for a
            // random match.
            apiAs(10005, "pk/join-season");
            loginAs(10001, "token10001", 2);
            connectMqtt();
            BaseRoomActivity room = startOwnLive();
            click(room.getWindow().getDecorView(), R.id.room_pk);
            // Opens the PK picker and takes its second card, the random match. The match is then
            // expected with the waiting anchor.
            click(latestDialog().getWindow().getDecorView(), R.id.pk_card_view2);

            PkRoomHelper pk = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
            waitFor("pk/join-season and the PK view", pk::isPKMode);
            assertEquals("10005", RoomController.getInstance().getRoomManager().getPkHostUid());
        } finally {
            apiAs(10001, "pk/quit");
            apiAs(10005, "room/end-live");
        }
    }

    @Test
    public void aViewerEnteringMidPkSeesItThenItsPunishmentThenTheLiveAgain() {
        apiAs(10005, "room/start-live?video=1");
        apiAs(10001, "room/start-live?video=1");
        apiAs(10005, "pk/apply?to_uid=10001");
        apiAs(10001, "pk/accept?to_uid=10005");
        // The gift goes to 10005 before the viewer enters, so room/in already brings that side's
        // score of 10.
        apiAs(10002, "gift-log/create?gift_id=2&number=1&to_uid=10005&roomid=10005&created_in=room");
        try {
            loginAs(10004, "token10004", 1);
            connectMqtt();
            BaseRoomActivity room = enter("10001");
            PkRoomHelper pk = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
            // The viewer's screen must show the PK, score included, from the room/in data alone,
            // before any push.
            waitFor("the PK view from room/in", () -> pk.isPKMode() && room.findViewById(R.id.fragment_pk_score) != null && room.findViewById(R.id.fragment_pk_score).isShown()
                    && ((TextView) room.findViewById(R.id.fragment_pk_score)).getText().toString().endsWith(" 10"));

            waitForRoomTopics();
            RoomStore.endPkStage(server, 10001);
            // The punishment stage is recognised by its label, found by its text, together with
            // the result view.
            waitFor("the punishment stage with its result", () -> findText(room.getWindow().getDecorView(), "惩罚中") != null
                    && room.findViewById(R.id.fragment_result_left).isShown());

            RoomStore.endPkStage(server, 10001);
            waitFor("the PK to end", () -> !pk.isPKMode());
            // Example: on a 1920 px tall screen the message list must be back at 1920 / 3 = 640
            // px.
            assertEquals(OtherUtils.getScreenHeight(room) / 3, RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter()
                    .getWidgetsHelper().getRoomMessageList().getLayoutParams().height); // switchLiveMode ran to its end
        } finally {
            apiAs(10001, "room/end-live");
            apiAs(10005, "room/end-live");
        }
    }

    @Test
    public void aRefusedInviteTellsTheInviterTheOtherSideIsBusy() {
        apiAs(10005, "room/start-live?video=1");
        try {
            loginAs(10001, "token10001", 2);
            connectMqtt();
            startOwnLive();
            apiAs(10001, "pk/apply?to_uid=10005");

            // The refusal is sent over the API by the other anchor, so 10001's app learns of it
            // only through the push.
            apiAs(10005, "pk/refuse?to_uid=10001");

            // The inviter is shown the busy toast.
            waitFor("pk_refuse", () -> "对方正忙".equals(latestToast()));
            // Accepting after the refusal is rejected with the expired-invite error, which shows
            // the server dropped the invite.
            assertEquals("邀请已失效", apiAs(10005, "pk/accept?to_uid=10001").getString("err_msg"));
        } finally {
            apiAs(10005, "room/end-live");
        }
    }

    @Test
    public void aViewerConfirmingAPunishmentChangeAfterThePkEndedStaysInTheRoom() {
        apiAs(10005, "room/start-live?video=1");
        apiAs(10001, "room/start-live?video=1");
        // Both anchors join the season queue, which pairs them into a PK without any invite.
        apiAs(10005, "pk/join-season?origin=skill");
        apiAs(10001, "pk/join-season?origin=skill");
        try {
            loginAs(10004, "token10004", 1);
            connectMqtt();
            BaseRoomActivity room = enter("10001");
            PkRoomHelper pk = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
            waitFor("the punishment panel", () -> pk.isPKMode() && room.findViewById(R.id.cl_punishment) != null && room.findViewById(R.id.cl_punishment).isShown());
            Dialog[] prompt = new Dialog[1];
            // If the prompt is not yet the latest showing dialog, each poll taps the panel again,
            // in case an earlier tap came before the panel could open it.
            waitFor("the change prompt", () -> {
                if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更换提示") != null) {
                    prompt[0] = ShadowDialog.getLatestDialog();
                    return true;
                }
                click(room.getWindow().getDecorView(), R.id.cl_punishment);
                return false;
            });

            waitForRoomTopics();
            RoomStore.endPkStage(server, 10001);
            waitFor("the punishment stage", () -> findText(room.getWindow().getDecorView(), "惩罚中") != null);
            RoomStore.endPkStage(server, 10001);
            waitFor("the PK to end", () -> !pk.isPKMode());
            // The prompt opened during the PK is confirmed only after the PK has ended. The room
            // must not finish because of that late confirmation.
            click(prompt[0].getWindow().getDecorView(), R.id.yes);
            assertEquals(false, room.isFinishing());
        } finally {
            apiAs(10001, "pk/quit");
            apiAs(10001, "room/end-live");
            apiAs(10005, "room/end-live");
        }
    }
}
