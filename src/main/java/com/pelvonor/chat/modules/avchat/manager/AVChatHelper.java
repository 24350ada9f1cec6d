/*
 * Holds the settings of one audio or video chat session and plays gift stickers on the local video
 * through a beauty controller. startVideoEffect keeps only gifts sent to the current user.
 * setVideoEffect waits until that gift's resource file is ready and then posts a message, so every
 * sticker change and timer runs on the handler's thread. The handler picks a refresh flag and
 * calls one of four update methods. Each update may apply the sticker and always restarts a single
 * close timer; when that timer fires, stickers are turned off and the current effect path is set
 * again.
 */
package com.pelvonor.chat.modules.avchat.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.benqu.demo.wutasdk.WTBeautyController;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;
import com.pelvonor.common.log.Log;

public class AVChatHelper {

    public static final String TAG = AVChatHelper.class.getSimpleName();

    private String chatType;
    private String hostId;
    private String identifier;
    private String created_from;

    private String extraInfo;

    private String from;

    private Activity activity;

    /**
     * Both init overloads reset this to true; only setMan changes it afterwards.
     */
    private boolean isMan=true;

    /**
     * Used both as the delay before the sticker is closed and as the window in which a repeated
     * gift does not re-send the sticker.
     */
    private static final int VIDEO_EFFECT_TIME_DURATION = 8000;// 视频礼物 全屏道具时长

    /**
     * Null until setWTBeautyController is called; while null, updates skip the sticker call but
     * still schedule the close.
     */
    private WTBeautyController wtBeautyController;
    private static final int MESSAGE_DELAY_CLOSE_EFFECT = 103;//关闭礼物特效
    private static final int MESSAGE_WHAT_SET_VIDEO_EFFECT = 105;//设置礼物特效

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * helper, so that thread must have one, and every message below runs there.
     */
    private Handler handler = new MyHandler();
    /**
     * Time of the last update for gift 75. Gifts 6 and 67 have their own fields, and every other
     * gift shares videoEffectTimeStamp. All start at 0, so the first gift of each group is always
     * past the 8000 ms window.
     */
    private long videoEffectTimeStamp75 = 0L;//时间戳
    private long videoEffectTimeStamp6 = 0L;//时间戳
    private long videoEffectTimeStamp67 = 0L;//时间戳
    private long videoEffectTimeStamp = 0L;//时间戳
    /**
     * Id of the last gift whose sticker was applied, or 0 before any.
     */
    private int videoEffectGiftId = 0;//id

    /**
     * Unlike the overload below, this one leaves extraInfo as it was.
     */
    public void init(String chatType, String hostId, String identifier, String created_from,String from) {
        this.chatType = chatType;
        this.hostId = hostId;
        this.identifier = identifier;
        this.created_from = created_from;
        this.from = from;
        isMan=true;
    }

    public void init(String chatType, String hostId, String identifier, String created_from,String from,String extraInfo) {
        this.chatType = chatType;
        this.hostId = hostId;
        this.identifier = identifier;
        this.created_from = created_from;
        this.from = from;
        this.extraInfo = extraInfo;
        this.isMan=true;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        Log.w(TAG, "setActivity: " +activity );
        this.activity = activity;
    }

    public String getChatType() {
        return chatType;
    }

    public String getHostId() {
        return hostId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCreated_from() {
        return created_from;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Compares the user id, as a string, with hostId; a null hostId gives false.
     */
    public boolean isHost() {
        return String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getHostId());
    }

    public boolean isVideo() {
        return "video".equals(getChatType());
    }

    public boolean isMan() {
        return isMan;
    }

    public void setMan(boolean man) {
        isMan = man;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setWTBeautyController(WTBeautyController controller) {
        this.wtBeautyController = controller;
    }

    public void startVideoEffect(GiftModel giftModel) {
        // Gifts addressed to other users are ignored, as is everything while the global wtEnabled
        // switch is off.
        if (MyApplication.wtEnabled && giftModel.getTo_uid() == PreferenceManager.getInstance().getUserId()) {
            setVideoEffect(giftModel.getGift_id());
        }
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_DELAY_CLOSE_EFFECT:
                    WTBeautyApiManager.setStickerEnable(false);
                    VideoEffectHelper.getInstance().setSticker(VideoEffectHelper.current_effect_path);
                    break;
                case MESSAGE_WHAT_SET_VIDEO_EFFECT: {
                    int giftId = msg.arg1;
                    // 新礼物与当前礼物不同，且是75号礼物或75号礼物特效已超时，才强制刷新
                    boolean timeNotOut;
                    // Example: gift 6 arrives 3000 ms after gift 75 was shown, so the flag is
                    // false since 3000 is not above 8000. Whether gift 6 is drawn then depends
                    // only on its own timestamp in updateVideoEffect6.
                    if (videoEffectGiftId == giftId) {
                        timeNotOut = false;
                    } else if (giftId==75) {
                        timeNotOut = true;
                    } else {
                        timeNotOut = System.currentTimeMillis() - videoEffectTimeStamp75 > VIDEO_EFFECT_TIME_DURATION;
                    }

                    // Gifts 75, 6 and 67 go to methods that track their own timestamps; any other
                    // id goes to the shared one.
                    if(giftId==75){
                        updateVideoEffect75(giftId, timeNotOut);
                  }else if(giftId==6){
                        updateVideoEffect6(giftId, timeNotOut);
                  }else if(giftId==67){
                        updateVideoEffect67(giftId, timeNotOut);
                  }else{
                  updateVideoEffect(giftId, timeNotOut);}
                    break;
                }
            }
        }
    }

    private void setVideoEffect(final int giftId) {
        // The resource is looked up by the gift id as a decimal string. A message is posted only
        // from DownloadFinish, so if the file cannot be fetched no sticker is shown.
        ResourceHelper.getInstance().checkOneResourceFile(giftId + "", new ResourceHelper.IDownloadRes() {
            @Override
            public void DownloadFinish() {
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT_SET_VIDEO_EFFECT;
                msg.arg1 = giftId;
                handler.sendMessage(msg);
            }

            @Override
            public void DownloadError() {

            }
        });
    }

    /**
     * 刷新视频礼物特效
     *
     * @param giftId  礼物id
     * @param timeOut 是否强制刷新
     */
    private void updateVideoEffect75(int giftId, boolean timeOut) {

        // The sticker is re-sent when the flag is set or this gift's last update is over 8000 ms
        // old. Example: gift 75 at t=0 and again at t=5000: the flag is true, because any 75 sets
        // it, so the sticker is re-sent.
        if (timeOut || System.currentTimeMillis() - videoEffectTimeStamp75 > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = giftId;
            String effectName = ResourceHelper.getInstance().getEffectName(giftId);
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(giftId,effectName);
            }
        }
        // Removing the pending close first leaves only one close outstanding. A gift at t=5000
        // therefore moves the close from t=8000 to t=13000 instead of adding a second one.
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        // Updated even when the sticker was not re-sent, so gifts that repeat within 8000 ms keep
        // extending the window.
        videoEffectTimeStamp75 = System.currentTimeMillis();
  }   private void updateVideoEffect6(int giftId, boolean timeOut) {

        // Same rule as for gift 75, but with gift 6's own timestamp. A repeat of gift 6 at t=5000
        // arrives with the flag false, is within the window, and only pushes the close out.
        if (timeOut || System.currentTimeMillis() - videoEffectTimeStamp6 > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = giftId;
            String effectName = ResourceHelper.getInstance().getEffectName(giftId);
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(giftId,effectName);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp6 = System.currentTimeMillis();
  }   private void updateVideoEffect67(int giftId, boolean timeOut) {

        // Same rule, measured against gift 67's timestamp.
        if (timeOut || System.currentTimeMillis() - videoEffectTimeStamp67 > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = giftId;
            String effectName = ResourceHelper.getInstance().getEffectName(giftId);
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(giftId,effectName);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp67 = System.currentTimeMillis();
  }
    private void updateVideoEffect(int giftId, boolean timeOut) {

        // All gifts other than 75, 6 and 67 share one timestamp. Gift 10 at t=0 and then gift 11
        // at t=3000, with no gift 75 ever shown, get the flag true because the 75 timestamp is
        // still 0, so gift 11 replaces gift 10 at once.
        if (timeOut || System.currentTimeMillis() - videoEffectTimeStamp > VIDEO_EFFECT_TIME_DURATION) {
            videoEffectGiftId = giftId;
            String effectName = ResourceHelper.getInstance().getEffectName(giftId);
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(giftId,effectName);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp = System.currentTimeMillis();
    }
}
