/*
 * Shows a panel with a user's avatar that invites that user onto the mic, then hides it with an
 * animation. show parses the user from JSON, loads the avatar and attaches a show animation; when
 * that animation ends, a hide animation is attached that starts 3000 ms later. Pressing the button
 * sends the invite through the room's BaseRoomHelper and starts the hide with no delay. The user
 * that show stores is the one the button invites, so the button does nothing until show has run
 * with content. The hide's end sets the panel GONE and detaches the animation.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/**
 * @描述 主播邀请用户上麦弹窗
 */
public class RoomAnchorInviteUserWheatView extends ConstraintLayout {
    /**
     * Panel that show makes visible and the hide animation's end sets GONE; every animation here
     * is attached to it.
     */
    public ConstraintLayout mClUserWheat;
    private TextView tv_wheat_btn;
    private SimpleDraweeView sdvAvatar;
    /**
     * 上麦用户
     */
    private User user;

    /**
     * Inflates the layout into this view itself (attachToRoot true) before looking up children.
     * Each constructor reaches it through the three-argument one, after super.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.room_anchor_invite_user_wheat_view, this, true);
        mClUserWheat = findViewById(R.id.cl_user_wheat);
        sdvAvatar = findViewById(R.id.sdv_avatar);
        // Even an empty listener makes the panel clickable, so taps on it are consumed rather than
        // reaching views behind it.
        mClUserWheat.setOnClickListener(view -> {

        });
        findViewById(R.id.tv_wheat_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                // With no room helper, or before any show has stored a user, the tap does nothing
                // and the panel stays up.
                if (baseRoomHelper != null && user != null) {
                    baseRoomHelper.inviteMic(Long.valueOf(user.getUid()));
                    hideView(0);
                }
            }
        });
    }

    public RoomAnchorInviteUserWheatView(Context context) {
        this(context, null);
    }

    public RoomAnchorInviteUserWheatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomAnchorInviteUserWheatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * @描述 显示邀请界面，播放动画
     */
    public void show(String content) {
        if (content == null) return;//没有内容显示，阻断动画
        // Each call replaces the stored user, so the button always invites whoever was shown last.
        user = JSON.parseObject(content, User.class);
        sdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));

        mClUserWheat.setVisibility(VISIBLE);
        // Drops any animation still attached, such as a pending delayed hide, so the new show
        // starts from its first frame. Its listener goes first, so the cancel does not run the old
        // hide's end and set the panel GONE again.
        if (mClUserWheat.getAnimation() != null) {
            mClUserWheat.getAnimation().setAnimationListener(null);
            mClUserWheat.getAnimation().cancel();
            mClUserWheat.clearAnimation();
            mClUserWheat.setAnimation(null);
        }
        // Attached with setAnimation rather than started directly; its end listener chains into
        // hideView(3000).
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wheat_show_ani);
        mClUserWheat.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // For example, the panel stays fully shown for 3000 ms after the show animation
                // finishes, then the hide animation plays.
                hideView(3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * @描述 隐藏自动消失动画
     */
    private void hideView(int startOffset) {
        // Replaces whatever animation is attached, including a pending show or hide, with the hide
        // animation. startOffset delays its start by that many milliseconds.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wheat_hide_ani);
        mClUserWheat.setAnimation(animation);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE after the hide finishes, so the panel no longer takes space or catches
                // taps. The animation is then detached, so the next show finds none to cancel.
                mClUserWheat.setVisibility(GONE);
                if (mClUserWheat.getAnimation() != null) {
                    mClUserWheat.getAnimation().cancel();
                    mClUserWheat.clearAnimation();
                    mClUserWheat.setAnimation(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
