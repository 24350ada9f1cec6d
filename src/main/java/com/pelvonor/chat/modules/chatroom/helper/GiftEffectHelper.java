/*
 * Plays a downloaded gift effect as a frame animation with sound in one ImageView. start asks
 * GiftResourceHelper to check the resource for a gift id and forwards the outcome as a message to
 * MyHandler, which calls startEffect on the handler's thread. startEffect either parses the
 * resource folder and has doStartAnimation build a new AnimationDrawable on a worker thread, or
 * replays the cached one when the id is unchanged. Repeats are counted by delayed
 * MESSAGE_WHAT_ANIMATION_AGAIN messages that compare the first actor's times with its repeat, and
 * canShow stays false from start until the effect ends, fails, or is switched off or reset.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftEffectAnalyzer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.LogUtil;

import java.io.File;

public class GiftEffectHelper {
    /**
     * Frames of the most recently built effect, kept so a second start of the same gid can replay
     * them without reparsing; its bitmaps are recycled when a different gid replaces it.
     */
    private AnimationDrawable animation;
    private ImageView imageView;
    public static final int MESSAGE_WHAT_ANIMATION_AGAIN = 1000;
    public static final int MESSAGE_WHAT_ANIMATION_START = 1002;
    public static final int MESSAGE_WHAT_START_EFFECT = 1003;
    public static final int MESSAGE_WHAT_DOWNLOAD_EFFECT_ERROR = 1004;
    /**
     * MyHandler binds to the looper of the thread that creates this helper, so startEffect and
     * every message below run there, while worker threads only post to it.
     */
    private Handler handler = new MyHandler();
    /**
     * False while an effect is pending or playing; set back to true when playback finishes,
     * loading fails, or the effect is switched off or reset.
     */
    private boolean canShow = true;
    private GiftEffectAnalyzer giftEffectAnalyzer = new GiftEffectAnalyzer();
    private GiftEffectMusicManager musicManager = GiftEffectMusicManager.getInstance();
    private GiftEffectAnalyzer.GiftAni giftAni;
    /**
     * Gift id whose resource check is still in flight, 0 when none; startEffect and the
     * download-error message clear it.
     */
    private int prepare_gid;
    /**
     * Gift id that animation and giftAni currently belong to; doStartAnimation sets it to 0 after
     * a failed load so the next start reparses.
     */
    private int gid;

    public GiftEffectHelper(ImageView imageView) {
        this.imageView = imageView;
    }

    public boolean isCanShow() {
        return canShow;
    }

    public void start(final int gid) {
        // When a room helper exists and reports effects off, the call returns without touching
        // canShow.
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isEffectOn()) {
            return;
        }
        canShow = false;
        // A repeat start for the id already being checked is dropped, though canShow has already
        // gone false; the pending check's callback will start the effect.
        if (prepare_gid == gid) {
            return;
        }
        prepare_gid = gid;
        // Both outcomes are forwarded as messages carrying gid in arg1, so startEffect and the
        // error handling run on the handler's thread whatever thread the listener is called on.
        GiftResourceHelper.getInstance().checkResourceFile(String.valueOf(gid), new GiftResourceHelper.GiftResourceCheckListener() {
            @Override
            public void onSucceed() {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_EFFECT;
                message.arg1 = gid;
                handler.sendMessage(message);
            }

            @Override
            public void onError() {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_DOWNLOAD_EFFECT_ERROR;
                message.arg1 = gid;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Example: playing gift 5 and then gift 7 recycles gift 5's bitmaps and parses the folder
     * named 7 under the external resource dir; playing 7 again skips parsing, resets times to 1
     * and restarts the cached frames.
     */
    private void startEffect(int gid) {
        prepare_gid = 0;
        // Drops a pending repeat tick from the previous effect so it cannot stop or count against
        // the new one.
        handler.removeMessages(MESSAGE_WHAT_ANIMATION_AGAIN);

        if (imageView != null && imageView.getDrawable() != null) {
            AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
            if (drawable != null) drawable.stop();
        }
        // The old drawable is captured in a local before the recycle thread starts, because
        // doStartAnimation reassigns the animation field right after on this thread.
        if (this.gid != gid && animation != null) {
            final AnimationDrawable animationDrawable = animation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++)
                            ((BitmapDrawable) animationDrawable.getFrame(i)).getBitmap().recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        LogUtil.log("xx --> " + this.gid + " -- " + gid);
        if (this.gid != gid) {
            this.gid = gid;
            giftAni = null;
            String path = AppHelper.getExternalResourceDir() + File.separator + gid;
            giftAni = giftEffectAnalyzer.analyzeResourceFile(path);
            doStartAnimation(giftAni);
        } else {
            // Replay path: this pass counts as the first, so times restarts at 1 and the tick
            // scheduled below compares it with repeat after each duration.
            giftAni.actors.get(0).times = 1;
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_ANIMATION_START;
            handler.sendMessage(message);
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_ANIMATION_AGAIN, giftAni.actors.get(0).duration);
        }
    }

    /**
     * Stops playback and sound, clears every queued message, and then releases the view and
     * analyzer references, which setEffectOff keeps so that later starts can still draw and parse.
     */
    public void reset() {
        canShow = true;
        handler.removeCallbacksAndMessages(null);
        if (imageView != null && imageView.getDrawable() != null) {
            AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
            imageView.setImageDrawable(null);
            musicManager.stop();
            drawable.stop();
        }
        imageView = null;
        giftEffectAnalyzer = null;
    }

    /**
     * Same stop as reset, but imageView and the analyzer stay in place; the cast and stops are
     * wrapped so an exception is only logged.
     */
    public void setEffectOff() {
        canShow = true;
        handler.removeCallbacksAndMessages(null);
        if (imageView != null && imageView.getDrawable() != null) {
            AnimationDrawable drawable = null;
            try {
                drawable = (AnimationDrawable) imageView.getDrawable();
                imageView.setImageDrawable(null);
                musicManager.stop();
                drawable.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Example: with times 1 after the first pass and repeat 3, the tick at one
                    // duration makes times 2, the tick at two durations makes it 3, and the tick
                    // at three durations clears the view, stops the music and reopens canShow.
                    case MESSAGE_WHAT_ANIMATION_AGAIN:
                        try {
                            if (giftAni.actors.get(0).times == giftAni.actors.get(0).repeat) {
                                canShow = true;
                                AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
                                if (drawable != null) drawable.stop();
                                imageView.setImageDrawable(null);
                                musicManager.stop();
                            } else {
                                giftAni.actors.get(0).times++;
                                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_ANIMATION_AGAIN, giftAni.actors.get(0).duration);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Puts the built frames on the view and starts them, then plays each sound of
                    // the first actor, passing repeat - 1 to the music manager.
                    case MESSAGE_WHAT_ANIMATION_START:
                        if (animation != null && imageView != null) {
                            imageView.setImageDrawable(animation);
                            animation.start();
                            for (int i = 0; i < giftAni.actors.get(0).sound.size(); i++) {
                                musicManager.startLocalMusic(giftAni.actors.get(0).sound.get(i), giftAni.actors.get(0).repeat - 1);
                            }
                        }
                        break;
                    case MESSAGE_WHAT_START_EFFECT:
                        int gid = msg.arg1;
                        startEffect(gid);
                        break;
                    // Clearing prepare_gid lets a later start retry the same gid.
                    case MESSAGE_WHAT_DOWNLOAD_EFFECT_ERROR:
                        canShow = true;
                        prepare_gid = 0;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns null when the file is missing or BitmapFactory cannot decode it.
     */
    private Bitmap getImgFromLocal(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) bitmap = BitmapFactory.decodeFile(path);
        return bitmap;
    }

    private void doStartAnimation(final GiftEffectAnalyzer.GiftAni ani) {
        // When parsing yields no actor, canShow reopens and gid goes back to 0 so the next start
        // of any id reparses.
        if (ani == null || ani.actors == null || ani.actors.size() == 0) {
            canShow = true;
            gid = 0;
            return;
        }
        final GiftEffectAnalyzer.Actor actor = ani.actors.get(0);
        // Only the first actor is played; the new AnimationDrawable is assigned here on the
        // calling thread, and the worker thread below then decodes every frame from disk and adds
        // it with the actor's frameRate.
        if (actor.frameBmps != null && actor.frameBmps.size() != 0) {
            animation = new AnimationDrawable();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < actor.frameBmps.size(); i++) {
                        GiftEffectAnalyzer.Frame frame = actor.frameBmps.get(i);
                        Bitmap bitmap = getImgFromLocal(frame.img_path);
                        animation.addFrame(new BitmapDrawable(bitmap), actor.frameRate);
                    }
                    // A repeat of 1 or less plays the frames once; above 1 they loop, and the
                    // AGAIN ticks stop them after repeat durations.
                    if (actor.repeat > 1) {
                        animation.setOneShot(false);
                    } else {
                        animation.setOneShot(true);
                    }
                    // Counts this first pass, then posts both the first tick and the start message
                    // to the handler so the view is touched only on its thread.
                    actor.times++;
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_ANIMATION_AGAIN, actor.duration);
                    Message message = Message.obtain();
                    message.what = MESSAGE_WHAT_ANIMATION_START;
                    handler.sendMessage(message);
                }
            }).start();
        } else {
            canShow = true;
            gid = 0;
        }
    }
}
