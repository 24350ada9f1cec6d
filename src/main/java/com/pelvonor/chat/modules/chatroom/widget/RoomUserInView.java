/*
 * Shows a temporary entrance banner for a user joining the room. Its look comes from a noble rank
 * when one is given and from the wealth level otherwise. show sets the avatar, border, background,
 * label, nickname, level badge and optional effect image, then plays a show animation. When that
 * animation ends, users at level 60 or above also get a light animation on the foreground image. A
 * hide message follows 2000 ms later; the exit animation clears that light, and a close message
 * 200 ms after it asks a RoomUserInContainerView parent to remove the view, with the handler and
 * init flag from initView carrying these deferred steps.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BorderGradientView;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class RoomUserInView extends CustomBaseViewLinear {

    /**
     * Carries the deferred show, hide and close steps; it is created in initView on that thread's
     * looper.
     */
    private Handler handler;
    private static final int MESSAGE_WHAT_START_SHOW = 1000;
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_CLOSE = 1002;

    /**
     * True once initView has looked up the child views; show defers itself while it is false.
     */
    private boolean init;

    private ImageView iv_bg;
    private ImageView iv_fg;
    private LevelView room_in_level;
    private BorderGradientView borderGradientView;
    private TextView textView_info;
    private ImageView mNoble;
    private SimpleDraweeView sdv_pet;
    private TextView mText;
    private View avatar_layout;
    private SimpleDraweeView sdv_avatar;

    /**
     * Foreground light animation, loaded the first time it is needed and reused by later shows of
     * this view.
     */
    private Animation anim_fg_light;

    public RoomUserInView(Context context) {
        super(context);
    }

    public RoomUserInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        avatar_layout = findViewById(R.id.avatar_layout);
        sdv_avatar = findViewById(R.id.sdv_avatar);
        borderGradientView = findViewById(R.id.borderGradientView);
        iv_bg = findViewById(R.id.iv_bg);
        iv_fg = findViewById(R.id.iv_fg);
        room_in_level = findViewById(R.id.room_in_level);
        textView_info = findViewById(R.id.room_in_info);
        mNoble = findViewById(R.id.noble);
        sdv_pet = findViewById(R.id.sdv_pet);
        mText = findViewById(R.id.tv_label);
        handler = new MyHandler();
        init = true;
    }

    /**
     * noble is a numeric rank string in which null or "0" means none. finalLevel picks the
     * non-noble styling, and in every case it sets the level badge and, at 60 or above, the
     * foreground light.
     */
    public void show(final String avatar, final int finalLevel, final String nick, final String noble, final String effectPic) {
        // Before initView has run, the arguments go into a Bundle under the keys MyHandler reads,
        // and show is retried 200 ms later.
        if (!init) {
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_START_SHOW;
            Bundle bundle = new Bundle();
            bundle.putString("nick", nick);
            bundle.putInt("level", finalLevel);
            bundle.putString("avatar", avatar);
            bundle.putString("effect_pic", effectPic);
            bundle.putString("noble", noble);
            message.setData(bundle);
            handler.sendMessageDelayed(message, 200);
            return;
        }

        // The foreground light is hidden first, so it only appears after the show animation ends
        // and only for level 60 or above.
        iv_fg.setVisibility(GONE);
        // A noble rank must parse as an integer from 1 up to the length of the noble image tables;
        // rank 3, for example, reads index 2 of both imageNoble and imageNobleBg, and a
        // non-numeric value throws NumberFormatException.
        if (noble != null && !TextUtils.equals("0", noble)) {
            mNoble.setVisibility(VISIBLE);
            avatar_layout.setVisibility(VISIBLE);
            sdv_avatar.setImageURI(OtherUtils.getFileUrl(avatar));
            mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(noble) - 1]);
            iv_bg.setImageResource(ImageRes.imageNobleBg[Integer.valueOf(noble) - 1]);
            mText.setText("闪亮登场!");
            borderGradientView.setVisibility(VISIBLE);
            // Noble borders use speed 1 and a color list chosen by rank, while level-based borders
            // use speed 30 and colors chosen by level.
            borderGradientView.setSpeed(1);
            borderGradientView.setCircle(true);
            borderGradientView.setColorList(ImageRes.getRoomUserInBorderViewColor(Integer.valueOf(noble)));
        } else {
            mNoble.setVisibility(GONE);
            mText.setText("来了!");
            // Non-noble tiers work like this: below 30 there is no avatar and no border, from 30
            // to 59 there is an avatar only, and at 60 and above there is an avatar plus the
            // animated border. For example, level 45 shows the avatar with the border hidden.
            if (finalLevel < 30) {
                borderGradientView.setVisibility(GONE);
                avatar_layout.setVisibility(GONE);
            } else {
                avatar_layout.setVisibility(VISIBLE);
                sdv_avatar.setImageURI(OtherUtils.getFileUrl(avatar));
                if (finalLevel < 60) {
                    borderGradientView.setVisibility(GONE);
                } else {
                    borderGradientView.setVisibility(VISIBLE);
                    borderGradientView.setSpeed(30);
                    borderGradientView.setCircle(true);
                    borderGradientView.setColorList(ImageRes.getRoomUserInBorderGradientViewColorList(finalLevel));
                }
            }
            // Only the non-noble path takes its background from the level; nobles use the rank
            // background set above.
            iv_bg.setImageResource(ImageRes.getRoomUserInBg(finalLevel));
        }
        textView_info.setText(nick);
        // The wealth level badge is set for nobles as well, using finalLevel.
        room_in_level.setWealthLevel(finalLevel);

        // An empty or null effectPic sets the pet view to GONE; otherwise Fresco reuses the old
        // controller and auto-plays the effect.
        if (!TextUtils.isEmpty(effectPic)) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(OtherUtils.getFileUrl(effectPic))
                    .setAutoPlayAnimations(true)
                    .setOldController(sdv_pet.getController())
                    .build();
            sdv_pet.setController(controller);
            sdv_pet.setVisibility(VISIBLE);
        } else {
            sdv_pet.setVisibility(GONE);
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The light effect depends only on finalLevel, so a noble below level 60 gets
                // none. The view switches to a hardware layer, and the foreground animation is
                // cleared before it is started again so that it begins from its start.
                if (60 <= finalLevel) {
                    if (anim_fg_light == null) {
                        anim_fg_light = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_fg_light);
                    }
                    setLayerType(LAYER_TYPE_HARDWARE, null);
                    iv_fg.clearAnimation();
                    iv_fg.startAnimation(anim_fg_light);
                    iv_fg.setVisibility(VISIBLE);
                }
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_HIDE;
                // The banner holds for 2000 ms after the show animation, which is shorter than the
                // 3000 ms of the guard banner.
                handler.sendMessageDelayed(message, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim);
    }

    /**
     * Plays the exit animation; when it ends, the foreground light is stopped and hidden before
     * the close message is posted 200 ms later.
     */
    private void hide() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_hide);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (iv_fg != null) {
                    iv_fg.clearAnimation();
                    iv_fg.setVisibility(GONE);
                }

                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_CLOSE;
                handler.sendMessageDelayed(message, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in;
    }

    /**
     * Same dispatch as the guard banner: START_SHOW replays show from the Bundle with exceptions
     * printed and dropped, START_HIDE runs hide, and START_CLOSE removes the view only when its
     * parent is a RoomUserInContainerView.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_START_SHOW:
                    try {
                        Bundle data = msg.getData();
                        String nick = data.getString("nick");
                        int level = data.getInt("level");
                        String noble = data.getString("noble");
                        String avatar = data.getString("avatar");
                        String effectPic = data.getString("effect_pic");
                        show(avatar, level, nick, noble, effectPic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_HIDE:
                    hide();
                    break;
                case MESSAGE_WHAT_START_CLOSE:
                    if (getParent() instanceof RoomUserInContainerView) {
                        ((RoomUserInContainerView) getParent()).remove(RoomUserInView.this);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
