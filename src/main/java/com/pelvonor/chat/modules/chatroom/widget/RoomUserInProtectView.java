/*
 * Shows a temporary entrance banner for a room user who holds a guard level. The banner has an
 * avatar, a rotating guard animation sized for that level, a background and text for the level,
 * and an optional effect image. A call to show fills the views and plays a show animation. When it
 * ends, a hide message is scheduled 3000 ms later; hide plays an exit animation whose end
 * schedules a close message 200 ms later, and that message asks a RoomUserInContainerView parent
 * to remove this view. The handler and init flag set in initView tie these steps together, and
 * mUri keeps the last guard animation address for cache eviction on detach.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class RoomUserInProtectView extends CustomBaseViewLinear {

    /**
     * Carries the deferred show, hide and close steps as delayed messages; it is created in
     * initView, so it is bound to the looper of the thread that runs initView.
     */
    private Handler handler;
    /**
     * Message codes read by MyHandler, one for each step of the banner's lifetime; RoomUserInView
     * uses the same values.
     */
    private static final int MESSAGE_WHAT_START_SHOW = 1000;
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_CLOSE = 1002;

    /**
     * Becomes true at the end of initView; show checks it to decide whether the child views can be
     * used yet.
     */
    private boolean init;

    private SimpleDraweeView sdv_protect_anim;
    private SimpleDraweeView sdv_avatar;
    private ImageView iv_vip;
    private ImageView iv_protect_bg;
    private TextView tv_protect_info;
    private SimpleDraweeView sdv_pet;

    /**
     * Address of the last guard animation loaded in show, kept so onDetachedFromWindow can evict
     * that image from Fresco's memory cache; it stays null until a guard level other than "0" has
     * been shown.
     */
    private Uri mUri;

    public RoomUserInProtectView(Context context) {
        super(context);
    }

    public RoomUserInProtectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        sdv_protect_anim = findViewById(R.id.sdv_protect_anim);
        sdv_avatar = findViewById(R.id.sdv_avatar);
        iv_vip = findViewById(R.id.iv_vip);
        iv_protect_bg = findViewById(R.id.iv_protect_bg);
        tv_protect_info = findViewById(R.id.tv_protect_info);
        sdv_pet = findViewById(R.id.sdv_pet);
        handler = new MyHandler();

        init = true;
    }

    /**
     * Fills the views from avatar, ward_data and effectPic, then starts the show animation, whose
     * end begins the timed hide-and-close chain.
     */
    public void show(final String avatar, final int level, final String nick, final Vip_data vip_data, final Ward_data ward_data, final String effectPic) {
        // Before initView has run, every argument is packed into a Bundle under the keys MyHandler
        // reads back, and the same call is retried 200 ms later through a START_SHOW message.
        if (!init) {
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_START_SHOW;
            Bundle bundle = new Bundle();
            bundle.putString("nick", nick);
            bundle.putString("avatar", avatar);
            bundle.putInt("level", level);
            bundle.putSerializable("vip_data", vip_data);
            bundle.putSerializable("ward_data", ward_data);
            bundle.putString("effect_pic", effectPic);
            message.setData(bundle);
            handler.sendMessageDelayed(message, 200);
            return;
        }

        sdv_avatar.setImageURI(OtherUtils.getFileUrl(avatar));
        // The guard block runs only for a non-null ward level that is not "0", compared ignoring
        // case; otherwise the guard views keep whatever they held before.
        if (null != ward_data&& null != ward_data.getLevel() && !"0".equalsIgnoreCase(ward_data.getLevel())) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sdv_protect_anim.getLayoutParams();
            // The size table returns width then height; each is converted with OtherUtils.dpToPx
            // before being written into the ConstraintLayout params of the animation view.
            int[] wardSize = ImageRes.getProtectRotateSize(ward_data.getLevel());
            layoutParams.width = OtherUtils.dpToPx(wardSize[0]);
            layoutParams.height = OtherUtils.dpToPx(wardSize[1]);
            sdv_protect_anim.setLayoutParams(layoutParams);

            // The asset host, the level's animation path and the fixed query are joined into one
            // address, which is stored in mUri for the later cache eviction.
            mUri = Uri.parse(ApiUtils.getAssetHost() + ImageRes.getProtectRotateUrl(ward_data.getLevel()) + "?from=live");
            // Passing the view's current controller as the old one lets Fresco reuse it, and
            // auto-play starts the animated image as soon as it loads.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(mUri)
                    .setAutoPlayAnimations(true)
                    .setOldController(sdv_protect_anim.getController())
                    .build();
            sdv_protect_anim.setController(controller);

            iv_protect_bg.setImageResource(ImageRes.getWardRoomInBg(ward_data.getLevel()));
            tv_protect_info.setText(ImageRes.getWardRoomInString(ward_data.getLevel(), context));
        }

        // An empty or null effectPic sets the pet view to GONE, so it takes no layout space.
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

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_protect_show);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner stays fully shown for 3000 ms after the entrance animation ends, and
                // only then does hide run.
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_HIDE;
                handler.sendMessageDelayed(message, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim);
    }

    /**
     * Plays the exit animation on the whole view and, 200 ms after it ends, posts the close
     * message that removes the view.
     */
    private void hide() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_hide);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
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
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Only the most recent guard animation address is evicted, and any exception from the
            // image pipeline is caught here so it does not propagate out of detaching.
            if (null != mUri) {
                Fresco.getImagePipeline().evictFromMemoryCache(mUri);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in_protect;
    }

    /**
     * Dispatches the three message codes: START_SHOW unpacks the Bundle and calls show again,
     * START_HIDE calls hide, and START_CLOSE removes the view from its parent.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_START_SHOW:
                    // Any exception while unpacking or replaying show is printed and dropped, so
                    // the banner does not appear for that call.
                    try {
                        Bundle data = msg.getData();
                        String nick = data.getString("nick");
                        String avatar = data.getString("avatar");
                        int level = data.getInt("level");
                        Vip_data vip_data = (Vip_data) data.getSerializable("vip_data");
                        Ward_data ward_data = (Ward_data) data.getSerializable("ward_data");
                        String effectPic = data.getString("effect_pic");
                        show(avatar, level, nick, vip_data, ward_data, effectPic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_HIDE:
                    hide();
                    break;
                case MESSAGE_WHAT_START_CLOSE:
                    // Removal happens only when the parent is a RoomUserInContainerView; with any
                    // other parent the view stays attached after the hide animation.
                    if (getParent() instanceof RoomUserInContainerView) {
                        ((RoomUserInContainerView) getParent()).remove(RoomUserInProtectView.this);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
