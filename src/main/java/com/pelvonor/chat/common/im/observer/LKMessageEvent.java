package com.pelvonor.chat.common.im.observer;

import com.pelvonor.chat.common.im.model.LKMessage;

import java.util.Observable;

/**
 * Posts every new or changed private chat message to the open chat screens. A null message means
 * "a message already shown has changed: redraw".
 */
public class LKMessageEvent extends Observable {
    private static LKMessageEvent instance;

    public static LKMessageEvent getInstance() {
        if (instance == null) {
            synchronized (LKMessageEvent.class) {
                if (instance == null) {
                    instance = new LKMessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(LKMessage message) {
        setChanged();
        notifyObservers(message);
    }

    public void clear() {
        instance = null;
    }
}
