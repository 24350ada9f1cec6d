/*
 * Process-wide Observable. onNewMsg hands the raw message string to every registered Observer on
 * the thread that called it.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import java.util.Observable;

/**
 * Hands speed-dating and video-match room messages (end_dating, room_user_list,
 * match_room_user_list) to the dating screens.
 */
public class SpeedDatingMsgHelper extends Observable {
    /**
     * Created lazily by getInstance; the class lock is taken only while the instance is still
     * null.
     */
    private static SpeedDatingMsgHelper instance;

    public static SpeedDatingMsgHelper getInstance() {
        if (instance == null) {
            synchronized (SpeedDatingMsgHelper.class) {
                if (instance == null) {
                    instance = new SpeedDatingMsgHelper();
                }
            }
        }
        return instance;
    }

    public void onNewMsg(String data) {
        // This call is needed because notifyObservers does nothing unless the object is marked
        // changed.
        setChanged();
        notifyObservers(data);
    }
}
