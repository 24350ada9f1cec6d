/*
 * Plays the call sounds through a single shared instance. Short clips are loaded into a one-stream
 * SoundPool and start playing in the load-complete callback. RING first tries the device's default
 * ringtone through a looping MediaPlayer, and uses a bundled clip if that fails. While a sound is
 * active, a receiver for ringer-mode changes is registered; on each real mode change it replays
 * the last requested type. stop stops and releases both players and unregisters the receiver.
 */
package com.pelvonor.chat.modules.avchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/**
 * 声音播放管理类
 */

public class AVChatSoundPlayer {
    public enum RingerTypeEnum {
        CONNECTING,    // 连接音
        NO_RESPONSE,   // 电话无人接听
        PEER_BUSY,     // 对方占线
        PEER_REJECT,   // 对方拒绝
        RING,          // 铃声
        MONEY,         // 转账音效
        CHAT_UP,       // 搭讪
        SUPEI_VIDEO_COME
        ;
    }

    private boolean loop;   // 是否循环播放
    private int streamType = AudioManager.STREAM_MUSIC;
    /**
     * Set to true only when the system ringtone started; stop releases the MediaPlayer only while
     * this is true.
     */
    private boolean suc = false;

    // context
    private Context context;

    // media player
    private MediaPlayer mMediaPlayer;

    // audio effect
    private SoundPool soundPool;
    /**
     * Non-zero while a clip is loaded. stop resets it to 0, and the load callback checks for that
     * value.
     */
    private int soundId;
    /**
     * Non-zero while a SoundPool stream is playing; it is used to stop that stream.
     */
    private int streamId;
    private AudioManager audioManager;

    private boolean isRingModeRegister = false;
    private RingModeChangeReceiver ringModeChangeReceiver;
    /**
     * Stays -1 until an AudioManager has been captured, and the receiver ignores broadcasts while
     * it is -1.
     */
    private int ringMode = -1;
    /**
     * The last type passed to play, which the receiver replays after a ringer-mode change.
     */
    private RingerTypeEnum ringerTypeEnum;

    /**
     * 音效播放监听
     */
    SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // If stop ran between load and this callback, soundId is already 0, so the clip is not
            // played.
            if (soundId == 0) {
                return;
            }
            if (status == 0) {
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) { // 非静音模式
                    int curVolume = audioManager.getStreamVolume(streamType);
                    // A loop count of -1 repeats until the stream is stopped and 0 plays once;
                    // priority is 1 and rate 1f is normal speed.
                    streamId = soundPool.play(soundId, curVolume, curVolume, 1, loop ? -1 : 0, 1f);
                }
            }
        }
    };

    public AVChatSoundPlayer() {
        context = MyApplication.applicationContext;
    }

    private static AVChatSoundPlayer instance;

    /**
     * Double-checked lazy creation under the class lock. The instance always uses the application
     * context, so it holds no activity.
     */
    public static AVChatSoundPlayer instance() {
        if (instance == null) {
            synchronized (AVChatSoundPlayer.class) {
                if (instance == null) {
                    instance = new AVChatSoundPlayer();
                }
            }
        }
        return instance;
    }


    /**
     * 播放配置
     */
    public void setStreamType(int type) {
        streamType = type;
    }

    /**
     * Maps the type to a raw resource and a loop flag. resId 0 means no clip is mapped. For RING
     * that leads to the system ringtone, with the bundled ring clip only when playSystemRingtone
     * returns false.
     */
    public synchronized void play(RingerTypeEnum type) {
        ringerTypeEnum = type;
        int resId = 0;
        switch (type) {
            case NO_RESPONSE:
                loop = false;
                resId = R.raw.avchat_no_response;
                break;
            case PEER_BUSY:
                loop = false;
                resId = R.raw.avchat_peer_busy;
                break;
            case PEER_REJECT:
                loop = false;
                resId = R.raw.avchat_peer_reject;
                break;
            case CONNECTING:
                loop = true;
                resId = R.raw.avchat_connecting;
                break;
            case MONEY:
                loop = false;
                resId = R.raw.money;
                break;
            case SUPEI_VIDEO_COME:
                loop = false;
                resId = R.raw.supei_video_come;
            default:
                break;
        }
        if (resId != 0) {
            play(resId);
        } else {
            if (type == RingerTypeEnum.RING) {
                loop = true;
                suc = playSystemRingtone();
                if (!suc) {
                    loop = true;
                    play(R.raw.avchat_ring);
                }
            }
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // media player
        if (suc && mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // sound pool
        if (soundPool != null) {
            // The active stream is stopped before the clip is unloaded, and both ids are reset to
            // 0 so later callbacks see nothing to play.
            if (streamId != 0) {
                soundPool.stop(streamId);
                streamId = 0;
            }
            if (soundId != 0) {
                soundPool.unload(soundId);
                soundId = 0;
            }
            // Drops the pool, so the next initSoundPool builds a new one.
            soundPool = null;
        }

        // Unregisters only when registered, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (isRingModeRegister) {
            registerVolumeReceiver(false);
        }
    }

    /**
     * Loading is asynchronous, and playback starts in onLoadCompleteListener. In silent or vibrate
     * mode nothing is loaded, but the receiver is still registered by initSoundPool, so switching
     * back to normal mode replays the sound.
     */
    private void play(int resId) {
        initSoundPool();

        // 静音模式
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        soundId = soundPool.load(context, resId, 1); // 流程见 onLoadCompleteListener
    }


    /**
     * Returns false when there is no default ringtone URI or when any step throws. In that case
     * the partly built player is released so the caller can fall back to the bundled clip. If a
     * player already exists, it is left running and only the receiver is registered.
     */
    private boolean playSystemRingtone() {
        try {
            Uri notification = getSystemDefultRingtoneUri();
            if (notification == null) {
                return false;
            }
            final String filePath = OtherUtils.getRealFilePath(context, notification);
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(filePath);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setAudioStreamType(streamType);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // Captured here as well because the ringtone path does not go through
                // initSoundPool, and the receiver needs audioManager and ringMode.
                audioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
                ringMode = audioManager.getRingerMode();
            }
            registerVolumeReceiver(true);
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            return false;
        }
        return true;
    }

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
    }


    private void initSoundPool() {
        // stop clears any previous clip, stream, pool and receiver first, so only one sound plays.
        // Because stop sets soundPool to null, a new pool is built on every call.
        stop();
        if (soundPool == null) {
            // At most 1 simultaneous stream on the configured stream type; srcQuality is 0.
            soundPool = new SoundPool(1, streamType, 0);
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
            audioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
            ringMode = audioManager.getRingerMode();
        }
        // Registered again on every play, after stop has unregistered the previous registration.
        registerVolumeReceiver(true);
    }

    private void registerVolumeReceiver(boolean register) {
        // Created once and reused, so register and unregister always refer to the same receiver
        // object.
        if (ringModeChangeReceiver == null) {
            ringModeChangeReceiver = new RingModeChangeReceiver();
        }

        if (register) {
            isRingModeRegister = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            context.registerReceiver(ringModeChangeReceiver, filter);
        } else {
            context.unregisterReceiver(ringModeChangeReceiver);
            isRingModeRegister = false;
        }
    }

    private class RingModeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only after initialization and only when the mode really differs from the one
            // recorded. It records the new mode and replays the last type. Going into silent mode
            // therefore stops the clip through initSoundPool without loading a new one, and
            // returning to normal mode plays it again.
            if (ringMode != -1) {
                if (ringMode != audioManager.getRingerMode()) {
                    if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                        ringMode = audioManager.getRingerMode();
                        AVChatSoundPlayer.this.play(ringerTypeEnum);
                    }
                }
            }
        }
    }
}
