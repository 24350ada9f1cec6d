package com.pelvonor.chat.model.event;

import com.pelvonor.chat.common.im.model.ReceiveChatUpedGift;

import java.util.List;

/**
 * Posted when a sent message earned gifts: the chat screen rains them.
 */
public class ChatUpGiftShowEvent {
    public List<ReceiveChatUpedGift> gifts;

    public ChatUpGiftShowEvent(List<ReceiveChatUpedGift> gifts) {
        this.gifts = gifts;
    }
}
