/*
 * Single shared Observable that forwards each like, comment or message notice to every registered
 * observer.
 */
package com.pelvonor.chat.common.im.observer;

import com.pelvonor.chat.common.im.model.LKNoticeMessage;

import java.util.Observable;

/**
 * Posts like, comment and message notices to their observers (the notice badge).
 */
public class LKNoticeMessageEvent extends Observable {
    private static LKNoticeMessageEvent instance;

    public static LKNoticeMessageEvent getInstance() {
        if (instance == null) {
            synchronized (LKNoticeMessageEvent.class) {
                if (instance == null) {
                    instance = new LKNoticeMessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(LKNoticeMessage message) {
        // Without setChanged, notifyObservers would return without calling anyone.
        setChanged();
        notifyObservers(message);
    }

    public void clear() {
        // Registered observers go with the old instance; later getInstance calls start with an
        // empty one.
        instance = null;
    }
}
