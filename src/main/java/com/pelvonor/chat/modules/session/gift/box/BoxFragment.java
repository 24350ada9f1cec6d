/*
 * Box tab built on GiftFragment. Its items come from GiftPickerDialogFragment's box list, and a
 * send goes to GiftPickerView.sendBoxGift with the chosen count and the item's id.
 */
package com.pelvonor.chat.modules.session.gift.box;

import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;

import java.util.List;

/**
 * The box tab: boxes are bought like gifts and opened for a prize (box_draw_log).
 */
public class BoxFragment extends GiftFragment {

    @Override
    protected List<? extends GiftList.GiftItem> getItemsFromParent() {
        // Any parent that is not a GiftPickerDialogFragment, or no parent at all, gives null.
        return getParentFragment() instanceof GiftPickerDialogFragment
                ? ((GiftPickerDialogFragment) getParentFragment()).getBoxItemList() : null;
    }

    @Override
    protected void send(GiftPickerView pickerView, int number, GiftList.GiftItem item, GiftPickerView.onGifSendSuccessListener listener) {
        pickerView.sendBoxGift(number, item.getId(), listener);
    }
}
