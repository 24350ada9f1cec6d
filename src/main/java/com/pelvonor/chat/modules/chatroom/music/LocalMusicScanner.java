/*
 * Each call to getMusicList starts a new thread that queries the device's external audio store.
 * The size and duration limits are applied inside the query, and rows come sorted by title. Each
 * row becomes a Music value, and the finished list is posted to the main thread. A failing query
 * still delivers whatever rows were read, possibly none. Nothing cancels the scan, so the callback
 * runs even when its caller is gone.
 */
package com.pelvonor.chat.modules.chatroom.music;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the songs on the device (MediaStore audio) that are at least minSize bytes and minDuration
 * ms long; the result is delivered on the main thread.
 */
public class LocalMusicScanner {

    public interface OnScanResult {
        void onResult(List<Music> results);
    }

    public static class Music implements Serializable {
        public String title;
        public String artist;
        public String path;
        public long duration;
        public long size;

        @Override
        public boolean equals(Object o) {
            // Two songs match by file path only; a Music with a null path equals nothing, not even
            // itself.
            return o instanceof Music && path != null && path.equals(((Music) o).path);
        }

        @Override
        public int hashCode() {
            // A null path hashes to 0, which keeps hashing consistent with equals.
            return path == null ? 0 : path.hashCode();
        }
    }

    public static void getMusicList(final Context context, final long minSize, final long minDuration, final OnScanResult callback) {
        // The handler is tied to the main looper rather than the calling thread, so getMusicList
        // may be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final List<Music> list = new ArrayList<>();
            String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Audio.Media.SIZE + ">=? AND " + MediaStore.Audio.Media.DURATION + ">=?",
                    new String[]{String.valueOf(minSize), String.valueOf(minDuration)}, MediaStore.Audio.Media.TITLE)) {
                // A null cursor skips the loop, so the callback gets an empty list.
                while (cursor != null && cursor.moveToNext()) {
                    Music music = new Music();
                    // Column indexes follow the projection array: 0 title, 1 artist, 2 DATA (the
                    // path), 3 duration, 4 size. Reordering the projection means changing these
                    // reads.
                    music.title = cursor.getString(0);
                    music.artist = cursor.getString(1);
                    music.path = cursor.getString(2);
                    music.duration = cursor.getLong(3);
                    music.size = cursor.getLong(4);
                    list.add(music);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.post(() -> {
                // A null callback is allowed and just drops the result.
                if (callback != null) callback.onResult(list);
            });
        }).start();
    }
}
