/*
 * Starts one MediaPlayer per sound and keeps each started player in a locked list until it
 * finishes, fails or stopAll() runs. Sounds can come from a path or URL (prepared asynchronously)
 * or from a raw resource (created ready and started at once). play() registers the player and
 * installs completion and error listeners; the completion listener replays the sound until the
 * loop count runs out, then releases it. stopAll() stops and releases everything still listed.
 * Each instance has its own list, so a subclass instance such as GiftEffectMusicManager stops only
 * its own sounds.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays short effect sounds (gift, car and prize sounds), several at once. loop is how many times
 * a sound plays again after the first time.
 */
public class MusicManager {
    /**
     * The shared instance for general room sounds; subclasses create their own instances and
     * lists.
     */
    private static final MusicManager INSTANCE = new MusicManager();

    /**
     * Guarded by its own lock because player callbacks and stopAll() can touch it at different
     * times; it holds every player that has not yet been released.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    public static MusicManager getInstance() {
        return INSTANCE;
    }

    /**
     * Plays a sound from a URL or a file path.
     */
    public void StartMusic(String path, int loop) {
        // A null or blank path plays nothing and creates no player.
        if (path == null || path.trim().isEmpty()) {
            return;
        }
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            // The player starts only when preparation finishes, so the sound begins after a delay
            // for remote URLs.
            player.setOnPreparedListener(MediaPlayer::start);
            // Listeners and list entry are set up before prepareAsync, so an error during
            // preparation still releases the player and removes it from the list.
            play(player, loop);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // The player may already be in the list if play() ran, and release() removes it again.
            if (player != null) {
                release(player);
            }
        }
    }

    /**
     * Plays a sound from a file path.
     */
    public void startLocalMusic(String path, int loop) {
        StartMusic(path, loop);
    }

    /**
     * Plays a sound packed with the app (res/raw); name only labels it.
     */
    public void startLocalMusic(Context context, String name, int rawId, int loop) {
        if (context == null) {
            return;
        }
        try {
            // MediaPlayer.create returns an already prepared player, or null when the resource
            // cannot be opened.
            MediaPlayer player = MediaPlayer.create(context, rawId);
            if (player == null) {
                return;
            }
            play(player, loop);
            // No prepare step is needed here, because create() already prepared the player.
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void play(final MediaPlayer player, final int loop) {
        synchronized (players) {
            players.add(player);
        }
        // loop 2 plays the sound three times: once, then again while the counter falls 2, 1, 0. A
        // negative loop is treated as 0. The one-element array gives the lambda a counter it can
        // change.
        final int[] left = {Math.max(loop, 0)};
        player.setOnCompletionListener(mp -> {
            if (left[0] > 0) {
                left[0]--;
                // Rewinding and restarting the same player repeats the sound without creating a
                // new player.
                mp.seekTo(0);
                mp.start();
            } else {
                release(mp);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            release(mp);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener on this player.
            return true;
        });
    }

    private void release(MediaPlayer player) {
        synchronized (players) {
            players.remove(player);
        }
        try {
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAll() {
        List<MediaPlayer> copy;
        synchronized (players) {
            // The list is copied and emptied under the lock, and stop and release run outside it,
            // so callbacks that also lock the list are not blocked during teardown.
            copy = new ArrayList<>(players);
            players.clear();
        }
        for (MediaPlayer player : copy) {
            try {
                // stop() throws on a player that is not prepared yet, for example one still in
                // prepareAsync; the catch keeps release() running for it.
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
