/*
 * Plain holder for one price choice: an id, the price and its label text, all kept as strings and
 * only set and read through getters and setters.
 */
package com.pelvonor.chat.modules.me.model;

/**
 * One selectable video chat price (user/info chat_price_list).
 */
public class VideoChatPrice {
    private String id;
    /**
     * Kept as text, so nothing here parses it or checks its range.
     */
    private String price;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
