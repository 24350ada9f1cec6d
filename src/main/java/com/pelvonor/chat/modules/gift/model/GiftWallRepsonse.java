/*
 * Wrapper whose gift_wall list holds GiftEnty entries; the list stays null until set.
 */
package com.pelvonor.chat.modules.gift.model;

import java.util.List;

public class GiftWallRepsonse {
    private List<GiftEnty> gift_wall;

    public List<GiftEnty> getGift_wall() {
        return gift_wall;
    }

    public void setGift_wall(List<GiftEnty> gift_wall) {
        this.gift_wall = gift_wall;
    }

}
