/*
 * Runs a PK bonus end to end. Two anchors go live, 10005 invites 10001, 10001 accepts, and a gift
 * from 10002 to 10001 decides the winner before viewer 10004 enters room 10001. Ending the PK
 * stage on the stub server then shows the bonus view. A first tap puts the bonus item in the
 * viewer's bag, and a second tap is refused with a toast, with the bag count unchanged. Both lives
 * are ended in finally.
 */
package com.pelvonor.chat.modules.room;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.stubserver.RoomChatStore;
import com.pelvonor.stubserver.RoomStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The PK's bonus goes to the winner's room, where a viewer claims it once in the punishment stage. */
public class RoomPkBonusTest extends RoomTestCase {

    @Test
    public void aViewerOfTheWinningRoomClaimsTheBonusOnce() {
        apiAs(10005, "room/start-live?video=1");
        apiAs(10001, "room/start-live?video=1");
        apiAs(10005, "pk/apply?to_uid=10001");
        apiAs(10001, "pk/accept?to_uid=10005");
        // The only gift of the PK goes to 10001, so that side wins and its room is the one that
        // gets the bonus.
        apiAs(10002, "gift-log/create?gift_id=2&number=1&to_uid=10001&roomid=10001&created_in=room");
        try {
            loginAs(10004, "token10004", 1);
            connectMqtt();
            BaseRoomActivity room = enter("10001");
            PkRoomHelper pk = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper();
            waitFor("the PK view from room/in", () -> pk.isPKMode() && room.findViewById(R.id.fragment_pk_score) != null && room.findViewById(R.id.fragment_pk_score).isShown());
            // Called before the stage change, so the push announcing it is not sent while the
            // room's topics are still being subscribed.
            waitForRoomTopics();

            // The first stage end moves the PK into its punishment stage, where the bonus can be
            // claimed.
            RoomStore.endPkStage(server, 10001);
            View award = room.findViewById(R.id.fragement_award_ani);
            waitFor("the bonus to claim in the winner's room", award::isShown);
            award.performClick();

            waitFor("the bonus", () -> ShadowDialog.getLatestDialog() instanceof ReceiveRewardDialog && ShadowDialog.getLatestDialog().isShowing());
            // The bag is read from the stub server, where the grant is kept. Its first entry must
            // be the named item with a number of 5.
            JSONObject bonus = RoomChatStore.user(server, 10004).getJSONArray("bag_item_list").getJSONObject(0);
            assertEquals("玫瑰", bonus.getJSONObject("item").getString("name"));
            assertEquals("5", bonus.getString("number"));
            // A second tap on the same view is the second claim. It must get the refusal toast and
            // leave the count at 5.
            award.performClick();
            waitFor("the second claim refused", () -> "已经领取过了".equals(latestToast()));
            assertEquals("5", RoomChatStore.user(server, 10004).getJSONArray("bag_item_list").getJSONObject(0).getString("number"));
        } finally {
            // Runs even when an assertion fails, so neither anchor stays live for later tests.
            apiAs(10001, "room/end-live");
            apiAs(10005, "room/end-live");
        }
    }
}
