package com.pelvonor.chat.modules.chatroom.music;

/**
 * States of the room's local music player as the play list shows them.
 */
public class LocalMusicPlayerController {

    public enum PlayStatus {
        PLAYING, PAUSE
    }

    public enum LoopType {
        SINGLE_LOOP, SEQUENTIAL_PLAY, RANDOM_PLAY
    }
}
