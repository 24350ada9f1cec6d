/*
 * Plays a single MediaPlayer from one of two sources: a looping raw resource, or a one-shot URL.
 * For URL playback it also reports a countdown of the remaining time. A once-per-second Timer
 * reads the player position on its own thread and hands a formatted string through a Handler to
 * the thread that constructed this object, where it reaches the listener. stop() and the timer
 * task lock the same object, so the task never reads a player while stop() releases it.
 */
package com.pelvonor.chat.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 音频播放类
 */

public class AudioPlayer {

    /**
     * Length of the current URL track in milliseconds, set when prepared; the countdown subtracts
     * the position from it.
     */
    private int mMusicDuration = 0;
    private MediaPlayer mMediaPlayer;
    /**
     * Created in the constructor, so timer ticks are delivered on the constructing thread's
     * Looper.
     */
    private MyHandler mHandler;
    private Timer mTimer;

    private AudioPlayerEvent mAudioPlayerEvent;

    public AudioPlayer() {
        mHandler = new MyHandler(this);
    }

    private void startTimer() {
        if (mTimer == null)
            mTimer = new Timer();
        // Ticks start at once and repeat every 1000 ms. Callers stop the old timer first;
        // otherwise a second task would run on the same Timer.
        mTimer.schedule(new MyTimerTask(), 0, 1000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped here and startTimer builds
            // a new one.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    public synchronized void stop() {
        if (mMediaPlayer != null) {
            // Releases the player and nulls it so the next play builds a new one; a second call
            // finds null and only stops the timer.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        stopTimer();
    }

    public void play(Context context, int rawId) {
        // stop() always leaves mMediaPlayer null, so a fresh player is created from the raw
        // resource each time.
        stop();
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(context, rawId);
        }
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Raw resources loop until stop(), with no timer or listener set.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(Context context, String url, final AudioPlayerEvent audioPlayerEvent) {
        mAudioPlayerEvent = audioPlayerEvent;
        // Unlike the raw path, an existing player is reset and reused rather than released.
        stopTimer();
        if (mMediaPlayer != null)
            mMediaPlayer.reset();
        if (mMediaPlayer == null)
            mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player and timer are released before the listener hears of completion.
                    stop();
                    if (audioPlayerEvent != null)
                        audioPlayerEvent.onCompleted();
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMusicDuration = mp.getDuration();
                    // A zero or negative duration reports no total, but the timer still starts.
                    if (mMusicDuration > 0) {
                        if (audioPlayerEvent != null) {
                            audioPlayerEvent.onPrepared(OtherUtils.getTimeStr2(mMusicDuration / 1000));
                        }
                    }
                    startTimer();
                }
            });
            // prepare() blocks until the source is ready; any failure here or in setDataSource is
            // only printed, and playback does not start.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the duration metadata of the media at the URL as text and parses it as milliseconds.
     */
    private int getDurationInMilliseconds(String url) {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        retriever.setDataSource(url);
        int duration = Integer.parseInt(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
        retriever.release();
        return duration;
    }

    public int getAudioSessionId() {
        // -1 means no player exists, as before the first play or after stop.
        if (mMediaPlayer == null)
            return -1;
        return mMediaPlayer.getAudioSessionId();
    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference lets the player be collected while messages are still queued; a cleared
         * reference drops the tick.
         */
        WeakReference<AudioPlayer> weak;

        public MyHandler(AudioPlayer audioUtils) {
            weak = new WeakReference<>(audioUtils);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weak.get() != null) {
                // msg.obj holds the formatted remaining-time string built by the timer task.
                weak.get().setPlayProgress(msg.obj.toString());
            }
        }
    }

    private void setPlayProgress(String progress) {
        if (mAudioPlayerEvent != null)
            mAudioPlayerEvent.onPrepared(progress);
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Uses the same lock as stop(), so the player is not released between the null check
            // and getCurrentPosition.
            synchronized (AudioPlayer.this) {
                if (mMediaPlayer != null) {
                    // This is the time left, not the time elapsed. For example, duration 65000 and
                    // position 20000 give 45000, sent as 45 seconds; past the end the value is
                    // clamped to 0.
                    int elapsedTime = mMusicDuration - mMediaPlayer.getCurrentPosition();
                    if (elapsedTime <= 0)
                        elapsedTime = 0;

                    Message message = mHandler.obtainMessage();
                    message.obj = OtherUtils.getTimeStr2(elapsedTime / 1000);
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    public interface AudioPlayerEvent {
        void onCompleted();

        void onPrepared(String progress);
    }

}
