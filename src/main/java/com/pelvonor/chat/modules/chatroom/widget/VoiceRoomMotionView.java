/*
 * Parses the motion JSON into a RoomMotionEntity, shows its animation picture and then schedules
 * runnables on the view's own queue. showResult runs after the animation length, shows the cover
 * picture and schedules finish two seconds later. finish hides the view through reset and calls
 * the listener once. Each setMotion call and each reset cancels pending runnables first, so a
 * newer motion replaces an older one instead of overlapping it.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Plays a room "motion" (an animated sticker) over an avatar: the animation for its length, then
 * its result picture for a moment, then hides and reports the end.
 */
public class VoiceRoomMotionView extends FrameLayout {
    /**
     * Animation time in milliseconds when the JSON gives no length or one that fails to parse.
     */
    private static final long DEFAULT_LENGTH = 2000;
    /**
     * How long the cover picture stays before finish runs.
     */
    private static final long RESULT_SHOW_TIME = 2000;

    public interface OnAnimationFinishListener {
        void onFinish();
    }

    private final ImageView imageView;
    /**
     * Replaced by every setMotion call, even with null, and cleared before it is called, so each
     * listener fires at most once.
     */
    private OnAnimationFinishListener finishListener;

    public VoiceRoomMotionView(Context context) {
        this(context, null);
    }

    public VoiceRoomMotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    /**
     * @param type   the message type ("motion")
     * @param roomId the room the motion was sent in
     * @param json   the motion data: pic (animation), cover (result), length (ms)
     */
    public void setMotion(String type, String roomId, String json) {
        setMotion(type, roomId, json, null);
    }

    public void setMotion(String type, String roomId, String json, OnAnimationFinishListener listener) {
        this.finishListener = listener;
        RoomMotionEntity entity = new RoomMotionEntity(CommonChatEntity.UIType.AUDIO, roomId, json);
        // Cancels the previous motion's timers; otherwise its finish could hide this motion early.
        removeCallbacks(showResult);
        removeCallbacks(finish);
        // Without an animation picture, the motion finishes at once: the view is hidden and the
        // listener is still called.
        if (TextUtils.isEmpty(entity.getPic())) {
            finish.run();
            return;
        }
        setVisibility(VISIBLE);
        load(entity.getPic());
        long length = DEFAULT_LENGTH;
        try {
            // For example, "3000" keeps the animation on screen for 3 seconds, while "abc" throws,
            // is logged and leaves 2000.
            if (!TextUtils.isEmpty(entity.getLength())) length = Long.parseLong(entity.getLength());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Kept in a field because showResult is one shared Runnable that reads the cover only when
        // it runs.
        resultUrl = entity.getCover();
        postDelayed(showResult, length);
    }

    private String resultUrl;

    private final Runnable showResult = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(resultUrl)) {
                load(resultUrl);
                // With a cover, the motion ends RESULT_SHOW_TIME later; without one, it ends as
                // soon as the animation time is over.
                postDelayed(finish, RESULT_SHOW_TIME);
            } else {
                finish.run();
            }
        }
    };

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            reset(false);
            if (finishListener != null) {
                // The field is cleared before the call, so a listener that calls setMotion with a
                // new listener keeps that new one.
                OnAnimationFinishListener l = finishListener;
                finishListener = null;
                l.onFinish();
            }
        }
    };

    private void load(String url) {
        try {
            // The address goes through OtherUtils.getFileUrl before loading. Exceptions are
            // logged, and the scheduled runnables keep running either way.
            Glide.with(getContext()).load(OtherUtils.getFileUrl(url)).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the motion. keepAnimation leaves a running motion on screen.
     */
    public void reset(boolean keepAnimation) {
        // With keepAnimation set, a visible motion keeps its timers, and its listener still fires
        // later. reset itself never calls the listener, even when it cancels a motion.
        if (keepAnimation && getVisibility() == View.VISIBLE) {
            return;
        }
        removeCallbacks(showResult);
        removeCallbacks(finish);
        imageView.setImageDrawable(null);
        setVisibility(GONE);
    }
}
