package com.pelvonor.chat.model.event;

/**
 * Posted when a gift bag's buy button is tapped: opens the pay dialog for that goods.
 */
public class FirstPayEvent {
    public String id;
    public String price;
    public String category;

    public FirstPayEvent(String id, String price, String category) {
        this.id = id;
        this.price = price;
        this.category = category;
    }
}
