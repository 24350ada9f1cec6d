package com.tencent.qcloud.timchat.utils;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice file at a time; starting another stops the one playing and tells its listener.
 */
public class MediaUtil {

    private static final MediaUtil instance = new MediaUtil();
    private final MediaPlayer player;
    private EventListener eventListener;

    private MediaUtil() {
        player = new MediaPlayer();
    }

    public static MediaUtil getInstance() {
        return instance;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void setEventListener(final EventListener eventListener) {
        this.eventListener = eventListener;
        player.setOnCompletionListener(mp -> {
            if (eventListener != null) {
                eventListener.onStop();
            }
        });
    }

    public void play(String path) throws IOException {
        stop();
        player.reset();
        player.setDataSource(path);
        player.prepare();
        player.start();
    }

    public void stop() {
        if (player.isPlaying()) {
            player.stop();
        }
        if (eventListener != null) {
            eventListener.onStop();
        }
    }

    public interface EventListener {
        void onStop();
    }
}
