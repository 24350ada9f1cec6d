package com.pelvonor.chat.modules.videodating.helper;

import java.util.Observable;

/**
 * Hands the video_match messages (match_uid of the matched user) to the video-match screen.
 */
public class VideoDatingMsgHelper extends Observable {
    private static VideoDatingMsgHelper instance;

    public static VideoDatingMsgHelper getInstance() {
        if (instance == null) {
            synchronized (VideoDatingMsgHelper.class) {
                if (instance == null) {
                    instance = new VideoDatingMsgHelper();
                }
            }
        }
        return instance;
    }

    public void onNewMsg(String data) {
        setChanged();
        notifyObservers(data);
    }
}
