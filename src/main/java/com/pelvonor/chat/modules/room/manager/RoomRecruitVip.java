/*
 * Lazily created singleton that holds a recruit-VIP flag and a gift id, starting as false and an
 * empty string. Every caller of getInstance shares the same values, which stay until they are set
 * again.
 */
package com.pelvonor.chat.modules.room.manager;

public class RoomRecruitVip {

    private static RoomRecruitVip _instance;

    private boolean isRecruitVip = false;

    private String giftId = "";

    public static RoomRecruitVip getInstance() {
        if (_instance == null) {
            _instance = new RoomRecruitVip();
        }
        return _instance;
    }

    public boolean isRecruitVip() {
        return isRecruitVip;
    }

    public void setRecruitVip(boolean recruitVip) {
        isRecruitVip = recruitVip;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }
}
