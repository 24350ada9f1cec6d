/*
 * Checks the diamond ranking opened from a room's 钻石榜 icon. Two users first send gifts to the host
 * through the store, the ranking then lists both senders in order of diamonds, and the top entry's
 * prize button pays 500 coins the first time and is refused the second time.
 */
package com.pelvonor.chat.modules.chatroom;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.stubserver.RoomChatStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A room's 钻石榜 icon opens the diamond ranking; the first five claim their prize once. */
public class RoomDiamondRankTest extends RoomTestCase {

    @Test
    public void theDiamondIconOpensTheRankingAndItsFirstClaimsHisPrizeOnce() {
        // each of the wheel's gifts sent to a host gets its sender 10 diamonds
        RoomChatStore.call(server, 10005, "gift-log/create", "gift_id", "1", "to_uid", "10003", "roomid", "10003", "number", "3", "created_in", "room");
        // At 10 diamonds a gift, 3 gifts give 10005 30 diamonds and 5 give 10002 50, so 10002
        // ranks first.
        RoomChatStore.call(server, 10002, "gift-log/create", "gift_id", "1", "to_uid", "10003", "roomid", "10003", "number", "5", "created_in", "room");
        BaseRoomActivity room = enter(10002, 1, "10003");

        tapRoomIcon("钻石榜");
        DiamondRankActivity rank = next(room, DiamondRankActivity.class);
        RecyclerView list = rank.findViewById(R.id.recyclerview);
        waitFor("the ranking", () -> list.getAdapter().getItemCount() == 2);
        String shown = shownText(list);
        // The entry with 50 must appear in the shown text before the entry with 30.
        assertTrue(shown, shown.indexOf("阿强|50") >= 0 && shown.indexOf("阿强|50") < shown.indexOf("琳琳|30"));

        long coins = RoomChatStore.coins(server, 10002);
        // Position 0 is the top sender, 10002, the logged-in user, so the prize goes to that
        // balance.
        click(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_get_coins);
        waitFor("the first prize", () -> RoomChatStore.coins(server, 10002) == coins + 500);
        click(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_get_coins);
        waitFor("the refusal", () -> "奖励已领取".equals(latestToast()));
        // The balance is checked again after the refusal toast, so a second payout would be
        // caught.
        assertEquals(coins + 500, RoomChatStore.coins(server, 10002));
    }
}
