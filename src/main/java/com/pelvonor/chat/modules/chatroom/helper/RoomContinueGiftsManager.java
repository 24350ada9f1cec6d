package com.pelvonor.chat.modules.chatroom.helper;

import com.pelvonor.chat.modules.chatroom.model.GiftModel;

/**
 * Hands combo gifts to the view that shows the combo lanes (its ContinueGiftListener).
 */
public class RoomContinueGiftsManager {

    public interface ContinueGiftListener {
        void showGift(GiftModel gift, boolean isSelftSend);

        boolean hasAnSpace(GiftModel giftModel);

        boolean hasVoidSpace();

        void reset();
    }

    private ContinueGiftListener continueGiftListener;

    public static RoomContinueGiftsManager newInstance() {
        return new RoomContinueGiftsManager();
    }

    public void setContinueGiftListener(ContinueGiftListener continueGiftListener) {
        this.continueGiftListener = continueGiftListener;
    }

    public void showGift(GiftModel gift, boolean isSelftSend) {
        if (continueGiftListener != null) {
            continueGiftListener.showGift(gift, isSelftSend);
        }
    }

    /**
     * True when the sender already has a lane showing, so the gift joins it.
     */
    public boolean hasAnSpace(GiftModel giftModel) {
        return continueGiftListener != null && continueGiftListener.hasAnSpace(giftModel);
    }

    public boolean hasVoidSpace() {
        return continueGiftListener != null && continueGiftListener.hasVoidSpace();
    }

    public void reset() {
        if (continueGiftListener != null) {
            continueGiftListener.reset();
        }
    }
}
