package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

/**
 * Sounds of the full-screen gift effects, kept apart from the other room sounds so that ending an
 * effect stops only its own sound.
 */
public class GiftEffectMusicManager extends MusicManager {
    private static final GiftEffectMusicManager INSTANCE = new GiftEffectMusicManager();

    public static GiftEffectMusicManager getInstance() {
        return INSTANCE;
    }

    public void stop() {
        stopAll();
    }
}
