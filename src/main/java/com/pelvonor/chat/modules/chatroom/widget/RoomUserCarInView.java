/*
 * Shows a one-shot room-entry banner for a user's ride. show copies the avatar, wealth level,
 * nickname, ride name and ride label, an optional animated effect picture and a cheap or expensive
 * glow into the child views, and stores the RoomDriveCar. startCarAnimation then plays the
 * entrance animation. When that animation ends, it posts a delayed message to the view's own
 * Handler, which calls hide. Call show before startCarAnimation: startCarAnimation does nothing
 * until a car is stored, and the end listener reads that car again to work out the delay.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/**
 * 房间座驾进入效果
 */
public class RoomUserCarInView extends CustomBaseViewLinear {
    /**
     * Message code for the delayed hide request; MyHandler acts only on this value.
     */
    private static final int MESSAGE_WHAT_START_HIDE = 1001;

    /**
     * Created in initView. A no-argument Handler posts to the Looper of the thread that creates
     * it.
     */
    private Handler handler;

    private SimpleDraweeView mAvatar;//用户头像
    private ImageView mVipImage;//VIP标识
    private ImageView mBackgroud;//背景
    private ImageView mEffectImage;//底部光效
    private LevelView mLevelImage;//财富等级
    private TextView mNickName;//昵称
    private TextView mCarName;//座驾名字
    private TextView mRide;//骑乘
    private SimpleDraweeView sdv_pet;

    /**
     * Last car passed to show. startCarAnimation checks it, and its end listener reads the
     * animation time from it.
     */
    private RoomDriveCar roomdrivecar;

    public RoomUserCarInView(Context context) {
        super(context);
    }

    public RoomUserCarInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up child ids in the layout from getLayoutId and creates the handler. If an id is
     * missing, that field stays null and show throws when it uses it.
     */
    protected void initView() {
        mAvatar = (SimpleDraweeView) findViewById(R.id.car_in_avatar);
        mVipImage = (ImageView) findViewById(R.id.car_in_vip);
        mBackgroud = (ImageView) findViewById(R.id.car_in_bg);
        mEffectImage = (ImageView) findViewById(R.id.car_in_effect);
        mLevelImage = (LevelView) findViewById(R.id.car_in_level);
        mNickName = (TextView) findViewById(R.id.car_in_nickname);
        mCarName = (TextView) findViewById(R.id.car_in_carname);
        mRide = (TextView) findViewById(R.id.car_in_ride);
        sdv_pet = findViewById(R.id.sdv_pet);

        handler = new MyHandler();
    }

    public void show(RoomDriveCar roomDriveCar) {
        // A null car returns before anything changes, so the previously stored car and texts stay
        // as they were.
        if (roomDriveCar == null) return;

        this.roomdrivecar = roomDriveCar;

        String avatar = roomDriveCar.getAvatar();
        // A null or empty avatar falls back to the default drawable. Any other value is turned
        // into a full URL by OtherUtils.getFileUrl.
        if (avatar == null || avatar.isEmpty()) {
            mAvatar.setImageResource(R.drawable.touxiang_nan);
        } else {
            mAvatar.setImageURI(OtherUtils.getFileUrl(avatar));
        }

        roomDriveCar.getVip_data();
        mBackgroud.setBackgroundResource(R.drawable.pic_bg_zj);
        int wealthLevel = roomDriveCar.getWealth_level();
        mLevelImage.setWealthLevel(wealthLevel);
        // A null field leaves whatever text an earlier show call set in that view.
        if (roomDriveCar.getNickname() != null) mNickName.setText(roomDriveCar.getNickname());
        if (roomDriveCar.getName() != null) mCarName.setText(roomDriveCar.getName());
        if (roomDriveCar.getRide() != null) mRide.setText(roomDriveCar.getRide());
        // TextUtils.isEmpty covers both null and "". Auto-play starts animated images, and passing
        // the old controller lets Fresco reuse it. With no picture the view is GONE, so it takes
        // no space.
        if (!TextUtils.isEmpty(roomDriveCar.getEffect_pic())) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(roomDriveCar.getEffect_pic()))
                    .setAutoPlayAnimations(true)
                    .setOldController(sdv_pet.getController())
                    .build();
            sdv_pet.setController(controller);
            sdv_pet.setVisibility(VISIBLE);
        } else {
            sdv_pet.setVisibility(GONE);
        }
        int rid = R.drawable.car_in_effect_cheap;
        // Only the exact string "1" selects the expensive glow. Calling equals on the literal
        // makes a null value fall back to the cheap glow instead of throwing.
        if ("1".equals(roomDriveCar.getExpensive())) {
            rid = R.drawable.car_in_effect_expensive;
        }
        mEffectImage.setImageResource(rid);
    }

    /**
     * Does nothing until show has stored a car.
     */
    public void startCarAnimation() {
        if (roomdrivecar != null) {
            Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Message message = Message.obtain();
                    message.what = MESSAGE_WHAT_START_HIDE;
                    // The hide delay is counted from the end of the entrance animation. For
                    // example, 0 gives 3000 ms, 5000 gives 5000 - 1500 = 3500 ms, and 1200 gives
                    // -300, which is raised to 1000 ms.
                    long animation_android_time = roomdrivecar.getAnimation_android_time();
                    long hide_time = 0;
                    if (animation_android_time == 0) {
                        hide_time = 3 * 1000;
                    } else {
                        hide_time = animation_android_time - 1500;
                        if (hide_time <= 0) {
                            hide_time = 1 * 1000;
                        }
                    }
                    handler.sendMessageDelayed(message, hide_time);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(showAnimation);
        }
    }

    /**
     * Called from MyHandler. It starts the exit animation and sets the view GONE in the same step.
     */
    private void hide() {
        Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_hide);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(hideAnimation);
        setVisibility(GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_car_in;
    }

    /**
     * Inner class, so it can call hide on the enclosing view. Any other message code is ignored.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == MESSAGE_WHAT_START_HIDE) hide();
        }
    }
}
