/*
 * Holds the reply shown when a price is refused: the total coin figure, the allowed ranges and a
 * notice text, all stored exactly as set with no checks.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

/**
 * The price ranges allowed by call time, shown when a price is refused.
 */
public class VideoChatPriceDesc {
    private String total_coin_chat;
    /**
     * Each inner list is one range made of strings; nothing here fixes how many entries it has or
     * their order, and the field is null until set.
     */
    private List<List<String>> chat_price_range;
    private String chat_price_notice;

    public String getTotal_coin_chat() {
        return total_coin_chat;
    }

    public void setTotal_coin_chat(String total_coin_chat) {
        this.total_coin_chat = total_coin_chat;
    }

    public List<List<String>> getChat_price_range() {
        return chat_price_range;
    }

    public void setChat_price_range(List<List<String>> chat_price_range) {
        this.chat_price_range = chat_price_range;
    }

    public String getChat_price_notice() {
        return chat_price_notice;
    }

    public void setChat_price_notice(String chat_price_notice) {
        this.chat_price_notice = chat_price_notice;
    }
}
