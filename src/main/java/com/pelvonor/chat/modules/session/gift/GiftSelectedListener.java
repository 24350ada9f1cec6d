package com.pelvonor.chat.modules.session.gift;

/**
 * A gift page reports the gift picked in it: its index, intro text and extra text.
 */
public interface GiftSelectedListener {
    void onGiftSelected(int position, String intro, String extra);
}
