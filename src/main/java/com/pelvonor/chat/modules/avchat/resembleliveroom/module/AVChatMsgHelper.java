/*
 * Relays each incoming call message string to two places: the registered message panel and every
 * java.util.Observable observer. One shared instance holds the current panel, which the screen
 * sets and can replace. onNewMsg hands the raw string to the panel first and then notifies the
 * observers.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.module;

import java.util.Observable;

/**
 * Hands the messages of the call's dating topic to the message panel and to the observers.
 */
public class AVChatMsgHelper extends Observable {
    private static AVChatMsgHelper instance;
    private AVChatMsgListPanel avChatMsgListPanel;

    /**
     * Created lazily on first use and reused afterwards.
     */
    public static AVChatMsgHelper getInstance() {
        if (instance == null) {
            synchronized (AVChatMsgHelper.class) {
                if (instance == null) {
                    instance = new AVChatMsgHelper();
                }
            }
        }
        return instance;
    }

    public AVChatMsgListPanel getAVChatMsgListPanel() {
        return avChatMsgListPanel;
    }

    public void setAVChatMsgListPanel(AVChatMsgListPanel avChatMsgListPanel) {
        this.avChatMsgListPanel = avChatMsgListPanel;
    }

    public void onNewMsg(String data) {
        // The panel is skipped when none is set; observers are still notified.
        if (avChatMsgListPanel != null) avChatMsgListPanel.onNewMsg(data);
        // Observable's notifyObservers does nothing unless the changed flag is set first.
        setChanged();
        notifyObservers(data);
    }
}
