/*
 * A ConstraintLayout that inflates a panel inviting the current user onto the mic. show parses a
 * JSON user. If its uid matches the stored current user id, it reveals the panel with a show
 * animation, and the end of that animation schedules the hide animation 3000 ms later; for any
 * other user it hides the panel. The panel's button sends a mic request for the current room and
 * user through the room's LiveRoomPresenter, then starts hiding right away. When the hide
 * animation ends, it sets the panel GONE and detaches the animation.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.quavovia.huadeng.R;

public class RoomUserWheatView extends ConstraintLayout  {
    /**
     * The empty click listener set on this panel makes it consume taps, so they do not reach the
     * views behind it.
     */
    public ConstraintLayout mClUserWheat;


    public RoomUserWheatView(Context context) {
        this(context, null);
    }

    public RoomUserWheatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomUserWheatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.room_user_wheat_view, this, true);
        mClUserWheat = findViewById(R.id.cl_user_wheat);
        mClUserWheat.setOnClickListener(v -> {

        });
        findViewById(R.id.tv_wheat_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRoomPresenter liveRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter();
                // With no presenter available the tap does nothing and the panel stays on screen.
                if (liveRoomPresenter != null) {
                    liveRoomPresenter.doRequestMic(Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()), PreferenceManager.getInstance().getUserId());
                    // An offset of 0 starts the hide animation with no delay.
                    hideView(0);
                }
            }
        });
    }

    public void show(String content) {
        // Null content is ignored and the panel keeps its current visibility.
        if (content == null) {
            return;
        }
        User user = JSON.parseObject(content, User.class);
        int userId = PreferenceManager.getInstance().getUserId();
        // Only an event about the logged-in user shows the panel. Any other uid hides it.
        if (user.getUid() == userId) {
            mClUserWheat.setVisibility(VISIBLE);
            // Detaches any earlier show or hide animation before the new show animation is
            // attached.
            if (mClUserWheat.getAnimation() != null) {
                mClUserWheat.getAnimation().cancel();
                mClUserWheat.clearAnimation();
                mClUserWheat.setAnimation(null);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wheat_show_ani);
            // setAnimation attaches the animation without calling start; this panel's animations
            // get going when it is next drawn.
            mClUserWheat.setAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel lingers: the hide animation begins 3000 ms after the show
                    // animation finishes.
                    hideView(3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            mClUserWheat.setVisibility(View.GONE);
        }
    }

    /**
     * time is the start offset in milliseconds applied to the hide animation.
     */
    private void hideView(int time) {
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.wheat_hide_ani);
        mClUserWheat.setAnimation(animation);
        // For example, 3000 holds the hide animation back for three seconds after it starts, and 0
        // plays it at once.
        animation.setStartOffset(time);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is set GONE only after the hide animation has played out. The
                // animation is then detached so the next show starts from a clean state.
                mClUserWheat.setVisibility(View.GONE);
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
