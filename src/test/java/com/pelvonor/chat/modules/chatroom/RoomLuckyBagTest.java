/*
 * Tests the two lucky-bean games opened from the room's activity icons. Each test sets the user's
 * lucky_bean balance in the store as a string, opens the dialog fragment by its tag, waits for the
 * server's prices, and presses buy or open. With 30 beans a LuckyBagAwardDialog must appear and
 * the balance must drop to 20. With none, a BlindBoxCoinDialog appears instead and the balance
 * stays unchanged.
 */
package com.pelvonor.chat.modules.chatroom;

import android.widget.TextView;

import com.pelvonor.chat.customview.dialog.BlindBoxCoinDialog;
import com.pelvonor.chat.customview.dialog.BlindBoxDialog;
import com.pelvonor.chat.customview.dialog.LuckyBagAwardDialog;
import com.pelvonor.chat.customview.dialog.LuckyBagDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.stubserver.RoomChatStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The lucky bag and the blind box of the room's activity list. */
public class RoomLuckyBagTest extends RoomTestCase {

    private LuckyBagDialog open(BaseRoomActivity room) {
        tapRoomIcon("幸运福袋");
        // The fragment is found by its tag "luckybag", so the icon must add it under that tag.
        LuckyBagDialog bag = (LuckyBagDialog) room.getSupportFragmentManager().findFragmentByTag("luckybag");
        waitFor("the bags from the server", () -> bag.getView() != null
                && ((TextView) bag.getView().findViewById(R.id.tv_price)).getText().toString().contains("10"));
        return bag;
    }

    @Test
    public void openingABagSpendsLuckyBeansAndShowsTheGifts() {
        BaseRoomActivity room = enter(10002, 1, "10003");
        RoomChatStore.user(server, 10002).put("lucky_bean", "30");
        LuckyBagDialog bag = open(room);
        click(bag.getView(), R.id.ll_buy_container);

        // Only the award dialog's appearance is needed here; its contents are not checked.
        dialogOf(LuckyBagAwardDialog.class);
        // 30 − 20: one bag costs 10 beans, the price waited for when opening.
        assertEquals("20", RoomChatStore.user(server, 10002).getString("lucky_bean"));
    }

    @Test
    public void withoutLuckyBeansTheShortfallIsOffered() {
        BaseRoomActivity room = enter(10004, 1, "10003");
        RoomChatStore.user(server, 10004).put("lucky_bean", "0");
        LuckyBagDialog bag = open(room);
        click(bag.getView(), R.id.ll_buy_container);

        // Without beans, the buy button leads to the coin dialog for the shortfall.
        dialogOf(BlindBoxCoinDialog.class);
        assertEquals("0", RoomChatStore.user(server, 10004).getString("lucky_bean"));
    }

    @Test
    public void openingABlindBoxSpendsLuckyBeansAndShowsTheGifts() {
        BaseRoomActivity room = enter(10005, 2, "10003");
        RoomChatStore.user(server, 10005).put("lucky_bean", "30");
        tapRoomIcon("幸运盲盒");
        BlindBoxDialog box = (BlindBoxDialog) room.getSupportFragmentManager().findFragmentByTag("blindbox");
        waitFor("the boxes from the server", () -> box.getView() != null
                && "10".contentEquals(((TextView) box.getView().findViewById(R.id.tv_unit_price)).getText()));

        // The first open button opens a single box.
        click(box.getView(), R.id.box_open_btn_1);

        dialogOf(LuckyBagAwardDialog.class);
        assertEquals("20", RoomChatStore.user(server, 10005).getString("lucky_bean"));
    }
}
