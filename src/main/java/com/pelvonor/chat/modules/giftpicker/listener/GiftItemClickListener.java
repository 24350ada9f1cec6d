/*
 * Callback for choosing a gift in the picker, carrying the item, its library type and its pager
 * position.
 */
package com.pelvonor.chat.modules.giftpicker.listener;

import com.pelvonor.chat.model.GiftList;

public interface GiftItemClickListener {
    /**
     * 选择礼物
     * @param item 当前选择的礼物内容
     */
    void onGiftSelected(GiftList.GiftItem item, int libraryType, int vpPosition);


}
