/*
 * Tests sending gifts in room 10003 from the gift picker and from the bag, and what the room shows
 * when other users send gifts. Most tests enter the room as a given user, open the picker through
 * openPicker and press send. They then check two places: the room's message entities through
 * listShowsGiftFrom, and the store's gift logs and balances. Other tests drive the store directly,
 * as another user sending gifts or going on mic. One test checks the resource helper's callbacks
 * without entering a room.
 */
package com.pelvonor.chat.modules.chatroom;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.stubserver.RoomChatStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sending gifts in a room. */
public class RoomGiftTest extends RoomTestCase {

    /** The gift button in the room's bottom bar opens the gift panel for the room's host. */
    private GiftFragment openPicker(BaseRoomActivity room) {
        click(room.findViewById(R.id.chat_container), R.id.tv_room_gift);
        GiftPickerDialogFragment picker = widgets().getGiftPickerDialogFragment();
        // A selected gift must exist, so callers can read its price and send at once; nothing is
        // tapped, so the picker has to select one by itself once the list loads.
        waitFor("the gifts from the server", () -> picker.getGiftPickerView() != null
                && picker.getGiftPickerView().getGiftFragment() != null
                && picker.getGiftPickerView().getGiftFragment().getSelectedGift() != null);
        return picker.getGiftPickerView().getGiftFragment();
    }

    /**
     * Scans the room's message entities rather than its views, and matches any GiftChatEntity from
     * the given uid.
     */
    private static boolean listShowsGiftFrom(BaseRoomActivity room, long uid) {
        for (ChatEntity e : messages(room)) {
            if (e instanceof GiftChatEntity && e.getUid() == uid) return true;
        }
        return false;
    }

    @Test
    public void aGiftFromThePickerCostsCoinsAndShowsInTheList() {
        BaseRoomActivity room = enter(10002, 1, "10003");
        long before = RoomChatStore.coins(server, 10002);
        // The log count before sending, so the one new log can be told apart from logs left by
        // earlier tests.
        int logs = RoomChatStore.giftLogs(server).size();
        GiftFragment gifts = openPicker(room);
        // Price of the gift the picker selected; the charge for one gift must equal it.
        long price = gifts.getSelectedGift().getPrice();

        click(gifts.getView(), R.id.button_send_gift);

        waitFor("the gift in the list", () -> listShowsGiftFrom(room, 10002));
        // Index 0 is read as the gift just sent, which holds only if the store keeps its newest
        // log first.
        JSONObject log = RoomChatStore.giftLogs(server).get(0);
        assertEquals(logs + 1, RoomChatStore.giftLogs(server).size());
        assertEquals(10003, log.getLongValue("to_uid"));
        assertEquals(before - price, RoomChatStore.coins(server, 10002));
    }

    @Test
    public void theRecipientsNameOpensTheUsersOnMicToChooseFrom() {
        // 10005 goes on mic in room 10003 before 10002 enters, so the mic list holds someone
        // besides the host.
        RoomChatStore.call(server, 10005, "room/start-talk", "id", "10003");
        try {
            BaseRoomActivity room = enter(10002, 1, "10003");
            openPicker(room);
            GiftPickerView picker = widgets().getGiftPickerDialogFragment().getGiftPickerView();

            // Tapping the recipient's name is what opens the list of users on mic.
            click(picker, R.id.textView_nickname);

            View users = picker.findViewById(R.id.gift_layout_send_to_ll);
            waitFor("the users on mic", () -> users.isShown() && shownText(users).contains("琳琳"));
        } finally {
            // Ending the talk in finally frees the mic for other tests even when the wait fails.
            RoomChatStore.call(server, 10005, "room/end-talk", "id", "10003");
        }
    }

    @Test
    public void aComboOfAnotherGiftToAnotherUserNamesTheNewRecipient() {
        BaseRoomActivity room = enter(10004, 1, "10003");
        // The parent of gift_one holds every combo panel, so its shown text covers all combos at
        // once.
        View gifts = (View) room.findViewById(R.id.gift_one).getParent(); // the combo panels
        String anchor = RoomChatStore.user(server, 10003).getString("nickname");
        String other = RoomChatStore.user(server, 10005).getString("nickname");
        // 10002 sends through the API while 10004 watches, so the combo can reach the room only by
        // push.
        apiAs(10002, "gift-log/create?gift_id=1&number=1&to_uid=10003&roomid=10003&created_in=room");
        waitFor("the combo to the anchor", () -> shownText(gifts).contains("送给 " + anchor));

        // A different gift to a different user must show the new recipient's name instead of the
        // host's.
        apiAs(10002, "gift-log/create?gift_id=2&number=1&to_uid=10005&roomid=10003&created_in=room");

        waitFor("the combo to the other user", () -> shownText(gifts).contains("送给 " + other));
    }

    /** Two gifts' resources checked at once (the room's effects do so): each check answers its own caller. */
    @Test
    public void twoResourceChecksStartedTogetherEachAnswerTheirOwnCaller() {
        loginAs(10004, "token10004", 1);
        // With no stored list, both checks start from the same empty state.
        PreferenceManager.getInstance().setGiftFileInfo(""); // a first start: the list of effect zips not yet fetched
        boolean[] answered = new boolean[2];
        for (int i = 0; i < 2; i++) {
            int check = i;
            // Each callback sets only its own slot, so one check answering twice cannot end the
            // wait for the other.
            ResourceHelper.getInstance().checkOneResourceFile(String.valueOf(i + 1), new ResourceHelper.IDownloadRes() {
                public void DownloadFinish() {
                    answered[check] = true;
                }

                public void DownloadError() {
                    answered[check] = true;
                }
            });
        }

        // Either finishing or failing counts, because only which caller gets the answer is under
        // test.
        waitFor("both checks to answer", () -> answered[0] && answered[1]);
    }

    @Test
    public void withTooFewCoinsTheRechargePromptOpens() {
        BaseRoomActivity room = enter(10004, 1, "10003");
        int logs = RoomChatStore.giftLogs(server).size();
        GiftFragment gifts = openPicker(room);

        click(gifts.getView(), R.id.button_send_gift);

        // The recharge prompt is a BottomSheetDialog that holds the recharge grid.
        waitFor("the recharge prompt", () -> latestDialog() instanceof BottomSheetDialog && latestDialog().isShowing());
        Dialog prompt = latestDialog();
        assertTrue(prompt.findViewById(R.id.gridView_recharge) != null);
        // The log count is unchanged, so no gift was sent.
        assertEquals(logs, RoomChatStore.giftLogs(server).size());
    }

    @Test
    public void aGiftFromTheBagIsTakenFromTheBagNotFromTheCoins() {
        BaseRoomActivity room = enter(10005, 2, "10003");
        // Three gifts of type 2 go into 10005's bag after entering, and the coin balance read next
        // must not change.
        RoomChatStore.addToBag(server, 10005, 2, 3);
        long coins = RoomChatStore.coins(server, 10005);
        openPicker(room);
        GiftPickerView picker = widgets().getGiftPickerDialogFragment().getGiftPickerView();

        click(picker, R.id.gift_layout_radio_bag);
        RecyclerView[] page = new RecyclerView[1];
        waitFor("the bag from the server", () -> picker.getBagFragment() != null && picker.getBagFragment().getView() != null
                && (page[0] = bagPage(picker.getBagFragment().getView())) != null && page[0].getChildCount() > 0);
        tap(page[0], page[0].getChildAt(0));
        // The tapped item must be type 2, the one just added.
        assertEquals("2", picker.getBagFragment().getSelectedGift().getType_id());
        click(picker.getBagFragment().getView(), R.id.button_send_gift);

        waitFor("the gift in the list", () -> listShowsGiftFrom(room, 10005));
        // 3 − 1 leaves 2, stored as a string at index 0 of bag_item_list.
        assertEquals("2", RoomChatStore.user(server, 10005).getJSONArray("bag_item_list").getJSONObject(0).getString("number"));
        assertEquals(coins, RoomChatStore.coins(server, 10005));
    }
}
