/*
 * Opens a gift pack that sits in user 10002's bag from the room's gift picker. The test switches
 * the picker to the bag tab, taps the only item, which must be of type pack, and presses send to
 * get the pack's popup. It then presses open, switches tabs to reload the bag, and checks both the
 * shown page and the stored bag_item_list for the pack's two gifts.
 */
package com.pelvonor.chat.modules.chatroom;

import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.stubserver.RoomChatStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A gift pack in the bag opens (打开) into its gifts. */
public class RoomGiftPackTest extends RoomTestCase {

    @Test
    public void openingAPackPutsItsGiftsIntoTheBag() {
        enter(10002, 1, "10003");
        // The picker is shown directly for host 10003 instead of through the bottom bar.
        widgets().showGiftView(10003, "host", "");
        waitFor("the gift picker", () -> widgets().getGiftPickerDialogFragment().getGiftPickerView() != null
                && widgets().getGiftPickerDialogFragment().getGiftPickerView().getGiftFragment() != null);
        GiftPickerView picker = widgets().getGiftPickerDialogFragment().getGiftPickerView();
        click(picker, R.id.gift_layout_radio_bag);
        // A one-element array lets the wait lambdas store the page they find, since a lambda
        // cannot assign a local variable.
        RecyclerView[] page = new RecyclerView[1];
        waitFor("the seeded pack in the bag", () -> picker.getBagFragment() != null && picker.getBagFragment().getView() != null
                && (page[0] = bagPage(picker.getBagFragment().getView())) != null && page[0].getChildCount() == 1);
        tap(page[0], page[0].getChildAt(0));
        assertEquals("pack", picker.getBagFragment().getSelectedGift().getType());

        // Sending a pack opens its popup instead of sending a gift.
        click(picker.getBagFragment().getView(), R.id.button_send_gift);
        PopupWindow pack = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pack.isShowing());
        assertNotNull(findText(pack.getContentView(), "新人礼包"));
        click(pack.getContentView(), R.id.tv_open);
        waitFor("the pack to open", () -> !pack.isShowing());

        // the bag page shows the pack's gifts when the user comes back to it
        click(picker, R.id.gift_layout_radio_gift);
        click(picker, R.id.gift_layout_radio_bag);
        // After reopening, the page holds two items, and the stored list below shows only the
        // pack's gifts, with no pack left.
        waitFor("the bag with the pack's gifts", () -> (page[0] = bagPage(picker.getBagFragment().getView())) != null && page[0].getAdapter().getItemCount() == 2);
        JSONArray bag = RoomChatStore.user(server, 10002).getJSONArray("bag_item_list");
        assertEquals(2, bag.size());
        assertEquals("玫瑰", bag.getJSONObject(0).getJSONObject("item").getString("name"));
        // The first gift comes as a stack of 5, stored as a string.
        assertEquals("5", bag.getJSONObject(0).getString("number"));
        assertEquals("爱心", bag.getJSONObject(1).getJSONObject("item").getString("name"));
    }
}
