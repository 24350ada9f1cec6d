/*
 * Single shared Observable that forwards each new conversation-list entry to every registered
 * observer.
 */
package com.pelvonor.chat.common.im.observer;

import com.pelvonor.chat.common.im.model.LKChatMessage;

import java.util.Observable;

/**
 * Posts the conversation-list entry of each new message to the conversation lists.
 */
public class LKChatMessageEvent extends Observable {
    private static LKChatMessageEvent instance;

    public static LKChatMessageEvent getInstance() {
        if (instance == null) {
            synchronized (LKChatMessageEvent.class) {
                if (instance == null) {
                    instance = new LKChatMessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(LKChatMessage message) {
        // Observable only notifies after setChanged, and clears the flag again once it has.
        setChanged();
        notifyObservers(message);
    }

    public void clear() {
        // Observers of the dropped instance stay on it; the next getInstance builds a fresh one
        // with none.
        instance = null;
    }
}
