/*
 * Plays a wealth level-up banner. show() loads the user's avatar with Fresco; only when that image
 * arrives are the nickname, level text and backgrounds filled in and faded to full alpha over 200
 * ms. When the fade of sdv_level_up ends, texts and backgrounds are cleared and the view is
 * hidden. The working flag drops any show() call made while one is running. It is cleared on a
 * load failure, on a null image, when the view was hidden before the image arrived, and at the end
 * of the fade. Tapping the banner opens the user's homepage or enters their room.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.customview.CustomGradientTextView;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/***
 * 财富等级升级动画
 */

public class WealthLevelUpAnimationView extends ConstraintLayout {

    SimpleDraweeView sdv_level_up;
    private SimpleDraweeView sdv_avatar;
    ImageView iv_avatar_border;
    TextView tv_nickname;
    CustomGradientTextView tv_content;
    CustomGradientTextView tv_level;

    /**
     * True from the start of show() until the banner finishes or fails; overlapping calls return
     * at once instead of queuing.
     */
    boolean working = false;


    public WealthLevelUpAnimationView(Context context) {
        super(context);
        init();
    }

    public WealthLevelUpAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WealthLevelUpAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates with attach set to true, so the layout's children become children of this view
        // before the lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.wealth_level_up_animation, this, true);

        sdv_level_up = (SimpleDraweeView) findViewById(R.id.sdv_level_up);
        sdv_avatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        iv_avatar_border = (ImageView) findViewById(R.id.iv_avatar_border);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_content = (CustomGradientTextView) findViewById(R.id.tv_content);
        tv_level = (CustomGradientTextView) findViewById(R.id.tv_level);
    }

    public void show(String uid, String avatar, String nickname, String level, String roomid) {
        if (working)
            return;
        working = true;
        // Set again on every show, replacing the previous listener, so a tap uses this call's uid,
        // avatar, nickname and roomid.
        sdv_level_up.setOnClickListener(view -> {
            //跳转直播间或主页
            try {
                Activity activity = MyApplication.getInstance().getTopActivityStance();
                // A roomid equal to "0" leads to the homepage with uid, avatar and nickname; any
                // other value starts the voice room for roomid.
                if (TextUtils.equals("0", roomid)) {
                    // When the jump-tips preference is on, a confirm dialog comes first. Position
                    // 0 cancels, and ticking the check box turns the preference off so later taps
                    // jump at once.
                    if (PreferenceManager2.getInstance().getOtherRoomGrandPrizeJumpTips()) {
                        //提示
                        SelectDialog.Builder(activity).setTitle("是否跳转ta的主页？").setNoLongerCheckBoxStatus(true,false).setOnSelectedListener((position, isCheck) -> {
                            if (position == 0) {
                                //取消
                                return;
                            }
                            if (isCheck) {
                                PreferenceManager2.getInstance().setOtherRoomGrandPrizeJumpTips(false);
                            }
                            // Request code 1; the result goes to the top activity, not to this
                            // view.
                            activity.startActivityForResult(new Intent(activity, HomepageActivity.class).putExtra("uid", uid).putExtra("avatar", avatar).putExtra("nickname", nickname),1);
                        }).build().show();
                    } else {
                        activity.startActivityForResult(new Intent(activity, HomepageActivity.class).putExtra("uid", uid).putExtra("avatar", avatar).putExtra("nickname", nickname),1);
                    }
                } else {
                    //跳转房间
                    if (PreferenceManager2.getInstance().getOtherRoomGrandPrizeJumpTips()) {
                        //提示
                        SelectDialog.Builder(activity).setTitle("是否跳转房间？").setNoLongerCheckBoxStatus(true,false).setOnSelectedListener((position, isCheck) -> {
                            if (position == 0) {
                                //取消
                                return;
                            }
                            if (isCheck) {
                                PreferenceManager2.getInstance().setOtherRoomGrandPrizeJumpTips(false);
                            }
                            RoomController.getInstance().startVoiceRoom(activity, roomid);
                        }).build().show();
                    } else {
                        RoomController.getInstance().startVoiceRoom(activity, roomid);
                    }
                }
            } catch (Exception e) {
                // Any exception from the jump is printed and swallowed, so the tap simply does
                // nothing.
                e.printStackTrace();
            }
        });
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // A null ImageInfo is handled like a failure: the banner hides and working is
                // released.
                if (imageInfo == null) {
                    working = false;
                    setVisibility(GONE);
                    return;
                }
                // If the view was hidden while the avatar loaded, no banner is shown and only
                // working is released.
                if (getVisibility() == VISIBLE)
                    loadingSuccess(nickname, level);
                else
                    working = false;
            }


            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                working = false;
                setVisibility(GONE);
            }
        };
        // setOldController hands over sdv_avatar's previous controller, and auto-play starts
        // animated avatars on their own.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setUri(OtherUtils.getFileUrl(avatar)).setAutoPlayAnimations(true).setOldController(sdv_avatar.getController()).build();
        // Made visible right before the load starts. The visibility check above relies on this.
        setVisibility(VISIBLE);
        sdv_avatar.setController(controller);
    }

    private void loadingSuccess(String nickname, String level) {
        // Backgrounds and texts are set only after the avatar has loaded, so the banner content
        // appears together with the picture.
        sdv_level_up.setBackgroundResource(R.drawable.shengjidonghua);
        iv_avatar_border.setBackgroundResource(R.drawable.tx_bk);
        tv_nickname.setText(nickname);
        tv_content.setText("财富等级达到");
        tv_level.setText("LV" + level);

        // Only this animator has an end listener, so its 200 ms fade decides when everything is
        // reset; the other four fades run alongside it with the same duration.
        sdv_level_up.animate().alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                working = false;
                sdv_level_up.setBackground(null);
                iv_avatar_border.setBackground(null);
                tv_nickname.setText("");
                tv_content.setText("");
                tv_level.setText("");
                setVisibility(GONE);
            }
        }).start();

        iv_avatar_border.animate().alpha(1f).setDuration(200).start();
        tv_nickname.animate().alpha(1f).setDuration(200).start();
        tv_content.animate().alpha(1f).setDuration(200).start();
        tv_level.animate().alpha(1f).setDuration(200).start();
    }
}
