/*
 * Egg tab built on GiftFragment. Its items come from GiftPickerDialogFragment's egg list, and a
 * send goes to GiftPickerView.sendEggGift with the chosen count and the item's id.
 */
package com.pelvonor.chat.modules.session.gift.egg;

import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;

import java.util.List;

/**
 * The egg tab: eggs are bought like gifts and cracked for a prize (egg_draw_log).
 */
public class EggFragment extends GiftFragment {

    @Override
    protected List<? extends GiftList.GiftItem> getItemsFromParent() {
        // Any parent that is not a GiftPickerDialogFragment, or no parent at all, gives null.
        return getParentFragment() instanceof GiftPickerDialogFragment
                ? ((GiftPickerDialogFragment) getParentFragment()).getEggItemList() : null;
    }

    @Override
    protected void send(GiftPickerView pickerView, int number, GiftList.GiftItem item, GiftPickerView.onGifSendSuccessListener listener) {
        pickerView.sendEggGift(number, item.getId(), listener);
    }
}
