/*
 * Runs an anchor's room actions against the stub server, using RoomTestCase helpers such as
 * startOwnLive, openCard, inRoom and connectMqtt alongside direct API calls. Several tests that
 * change shared server state undo it in finally: putting another anchor on live, a follow, or an
 * admin grant. Outcomes are confirmed on the server through user/info or room calls, not only on
 * screen. isAdmin reads 10002's admin flag in room 10001 as seen by user 10005.
 */
package com.pelvonor.chat.modules.room;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.PKInviteDialog1;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An anchor opens her own room from the app, starts and ends the live, makes a viewer admin, mutes and kicks one, and invites another live anchor to a PK. */
public class RoomAnchorTest extends RoomTestCase {

    @Test
    public void anAnchorStartsHerLiveFromTheStartPage() {
        loginAs(10001, "token10001", 2);
        // The whole check lies in startOwnLive, which also returns the room screen that the other
        // tests drive.
        startOwnLive();
    }

    @Test
    public void anAnchorOnLiveInvitesAFollowedLiveAnchorToPk() {
        // Puts 10005 on live and makes 10001 follow 10005 before login, so the friend PK list has
        // a followed live anchor to invite.
        api(server.getBaseUrl() + "room/start-live?video=1&_uid=10005&token=token10005");
        api(server.getBaseUrl() + "user-fav/create?fuid=10005&_uid=10001&token=token10001");
        try {
            loginAs(10001, "token10001", 2);
            BaseRoomActivity room = startOwnLive();
            waitFor("the PK button", () -> room.findViewById(R.id.room_pk).isShown());
            click(room.getWindow().getDecorView(), R.id.room_pk);
            Dialog[] invite = new Dialog[1];
            // A one-slot array lets the lambda keep the dialog it found. All shown dialogs are
            // searched, not just the latest, in case another dialog opens after the invite dialog.
            waitFor("the PK invite dialog", () -> (invite[0] = ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof PKInviteDialog1 && d.isShowing()).findFirst().orElse(null)) != null);
            click(invite[0].getWindow().getDecorView(), R.id.pk_card_view1);

            DialogFragment[] friends = new DialogFragment[1];
            // The friend list is a DialogFragment tagged "FriendPkDialog". Both its view and an
            // "邀请PK" button must exist before the click.
            waitFor("the followed anchors", () -> (friends[0] = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("FriendPkDialog")) != null
                    && friends[0].getView() != null && find(friends[0].getView(), TextView.class, "邀请PK") != null);
            find(friends[0].getView(), TextView.class, "邀请PK").performClick();

            // The same fragment's view is then polled for "已邀请", which the wait's label ties to
            // pk/apply and a reload of the list.
            waitFor("pk/apply and the list again", () -> find(friends[0].getView(), TextView.class, "已邀请") != null);
        } finally {
            // Undoes the follow and ends 10005's live even when an assert above fails, so the next
            // test starts without them.
            api(server.getBaseUrl() + "user-fav/delete?fuid=10005&_uid=10001&token=token10001");
            api(server.getBaseUrl() + "room/end-live?_uid=10005&token=token10005");
        }
    }

    @Test
    public void anAnchorWhoTapsAddPkBeforeThePkInviteHasLoadedSeesItLoad() {
        loginAs(10001, "token10001", 2);
        BaseRoomActivity room = startOwnLive();
        waitFor("the PK button", () -> room.findViewById(R.id.room_pk).isShown());
        // Clicks directly and reads the latest dialog at once, so the invite dialog is caught
        // before its data has loaded.
        room.findViewById(R.id.room_pk).performClick();
        Dialog invite = latestDialog();
        assertTrue(invite instanceof PKInviteDialog1);

        // The tap on add comes before user/info has answered. The wait then expects "3/3" once the
        // data is in, showing the early tap did not leave the count unloaded.
        invite.findViewById(R.id.iv_add_strand).performClick(); // before user/info has answered

        waitFor("the PK matches left", () -> "3/3".equals(((TextView) invite.findViewById(R.id.tv_strand)).getText().toString()));
    }

    @Test
    public void anAnchorOnLiveWhosePhoneHasOnlyWifiIsToldWhenItDrops() {
        loginAs(10001, "token10001", 2);
        BaseRoomActivity room = startOwnLive();
        ShadowConnectivityManager network = Shadows.shadowOf((ConnectivityManager) room.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Removes mobile data and marks wifi as disconnected, so the device has no network of
        // either type.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        // The room only learns of the new network state once the connectivity broadcast is sent.
        // Idling the main looper for 10 seconds then runs any delayed work queued in response.
        room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        waitFor("the poor-network notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前网络不佳") != null);
    }

    @Test
    public void theAnchorMakesAViewerAnAdminFromTheirCard() {
        api(server.getBaseUrl() + "room/in?id=10001&_uid=10002&token=token10002");
        try {
            loginAs(10001, "token10001", 2);
            // 10002 entered room 10001 through the API beforehand, so openCard has that viewer to
            // open.
            PopupWindow card = openCard(startOwnLive(), 10002);
            waitFor("the card's admin button", () -> card.getContentView().findViewById(R.id.btn_admin).isShown());

            click(card.getContentView(), R.id.btn_admin);
            // Confirms through the dialog's yes button. The server flag is then polled through
            // isAdmin.
            click(latestDialog().getWindow().getDecorView(), R.id.yes);

            waitFor("room/set-admin", () -> isAdmin(10002));
        } finally {
            // Runs set-admin again only while the flag is still 1, then takes 10002 out of the
            // room, whether or not the test passed.
            if (isAdmin(10002)) api(server.getBaseUrl() + "room/set-admin?id=10001&uid=10002&_uid=10001&token=token10001");
            api(server.getBaseUrl() + "room/out?id=10001&_uid=10002&token=token10002");
        }
    }

    @Test
    public void theAnchorMutesAndThenKicksAViewerFromTheirCard() {
        apiAs(10002, "room/in?id=10001");
        loginAs(10001, "token10001", 2);
        PopupWindow card = openCard(startOwnLive(), 10002);
        waitFor("the card's mute button", () -> card.getContentView().findViewById(R.id.btn_gag).isShown());

        click(card.getContentView(), R.id.btn_gag);
        click(latestDialog().getWindow().getDecorView(), R.id.yes);
        // The mute is checked from another user's view, 10005 reading shut_up_state, and then by
        // 10002's own message being refused with "你已被禁言".
        waitFor("room/shut-up", () -> apiAs(10005, "user/info?infos=shut_up_state&uid=10002&created_in_id=10001").getIntValue("shut_up_state") == 1);
        assertEquals("你已被禁言", apiAs(10002, "room/send?id=10001&content=hi").getString("err_msg"));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the card drops a second click within 1 s
        click(card.getContentView(), R.id.btn_kick);
        click(latestDialog().getWindow().getDecorView(), R.id.yes);
        // The kick is confirmed in two ways: 10002 is no longer in the room, and a fresh room/in
        // returns err_code "kicked".
        waitFor("room/kick", () -> !inRoom("10002", "10001"));
        assertEquals("kicked", apiAs(10002, "room/in?id=10001").getString("err_code"));
    }

    @Test
    public void theAnchorEndsHerLiveAndHerRoomGoesOnAsAVoiceRoom() {
        loginAs(10001, "token10001", 2);
        // connectMqtt runs before the room opens. The switch to a voice room after ending the live
        // is then awaited on the screen itself.
        connectMqtt();
        BaseRoomActivity room = startOwnLive();

        click(room.getWindow().getDecorView(), R.id.imageButton_close);
        click(latestDialog().getWindow().getDecorView(), R.id.yes);

        // Waits for both the room type to become "voice" and the voice host name to show the
        // seeded nickname. It then confirms that is_live is 0 on the server and that the activity
        // stayed open.
        waitFor("room/end-live and the voice room", () -> "voice".equals(RoomController.getInstance().getRoomManager().getRoomType())
                && "小美".equals(text(room, R.id.tv_voice_host_name)));
        assertEquals(0, apiAs(10005, "user/info?infos=is_live&uid=10001").getIntValue("is_live"));
        assertFalse(room.isFinishing());
    }

    /**
     * Always asks as 10005 about room 10001, so the answer does not depend on who is logged in.
     */
    private static boolean isAdmin(long uid) {
        return api(server.getBaseUrl() + "user/info?infos=is_admin&uid=" + uid + "&created_in_id=10001&_uid=10005&token=token10005").getIntValue("is_admin") == 1;
    }
}
