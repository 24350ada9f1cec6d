/*
 * Lazily created singleton that holds a show-gift flag and a gift id, starting as false and an
 * empty string. Every caller of getInstance shares these values until they are set again.
 */
package com.pelvonor.chat.modules.room.manager;

public class RoomShowGift {

    private static RoomShowGift _instance;

    private boolean isShowGift = false;

    private String giftId = "";

    public static RoomShowGift getInstance() {
        if (_instance == null) {
            _instance = new RoomShowGift();
        }
        return _instance;
    }

    public boolean isShowGift() {
        return isShowGift;
    }

    public void setShowGift(boolean showGift) {
        isShowGift = showGift;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }
}
