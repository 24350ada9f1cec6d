package com.pelvonor.chat.model.event;

/**
 * Window position and visible size of the card a strike-up was sent from, and the gift picture to
 * fly from it.
 */
public class ChatUpGiftEvent {
    public int x;
    public int y;
    public int width;
    public int height;
    public int position;
    public String giftPath;

    public ChatUpGiftEvent(int x, int y, int width, int height, int position, String giftPath) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.position = position;
        this.giftPath = giftPath;
    }
}
