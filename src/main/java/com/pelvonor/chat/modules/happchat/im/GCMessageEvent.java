/*
 * A process-wide Observable that relays group chat messages, including null, to registered
 * observers such as GCChatPresenter.
 */
package com.pelvonor.chat.modules.happchat.im;

import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;

import java.util.Observable;

public class GCMessageEvent extends Observable {
    //使用单例模式
    private static GCMessageEvent instance;

    public static GCMessageEvent getInstance() {
        if (instance == null) {
            synchronized (GCMessageEvent.class) {
                if (instance == null) {
                    instance = new GCMessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(GroupChatMessage message) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag after notifying.
        setChanged();//设置被观察者已经发生变化
        notifyObservers(message);//通知观察者
    }

    public void clear() {
        // The next getInstance creates a fresh instance with no observers, while callers that
        // already hold the old one keep it.
        instance = null;
    }
}
