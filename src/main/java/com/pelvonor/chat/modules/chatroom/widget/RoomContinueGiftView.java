/*
 * Shows one gift banner in a chat room: the sender's avatar and name, the recipient, a static or
 * animated gift image, and a "×N" combo count. start() fills the views and slides the banner in,
 * then plays the count animation. onceMore() updates the count and restarts the timer for each
 * repeated send. showForOnce() shows a single gift and hides it after 3.5 s. A static Handler runs
 * per-instance runnables that hide the banner after 3500 ms with no new combo, and hide the crit
 * text after 2000 ms.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.textview.FuturaTextView;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class RoomContinueGiftView extends CustomBaseViewRelative {

    private FuturaTextView strokeTextView;
    private AvatarView img_creator_icon;
    private SimpleDraweeView voice_creator_icon;
    private ImageView iv_vip_level;
    private TextView txt_gift_nickname;
    private TextView tv_crit;
    private ImageView img_gift_icon;

    private TextView txt_to_nickname;
    private SimpleDraweeView sdv_gift_webp;

    private GiftModel giftModel;
    private int mRoomType;

    /**
     * Scale-and-fade pulse for the count text. It is built lazily by initNumAnim(), so it stays
     * null until start() has run.
     */
    private AnimationSet anim_count;
    private AnimationSet crit_count;
    private ScaleAnimation scaleAnimation;
    /**
     * Set and cleared by the listener on scaleAnimation, which is shared by anim_count and
     * crit_count.
     */
    private boolean isContinueNumAnimating = false;

    private AnimationSet anim_hide = null;
    private Animation anim_left_in = null;
    /**
     * Static, so every banner posts to the same Handler. Each instance posts its own Runnable
     * objects, so removeCallbacks only cancels this view's timers.
     */
    private static Handler handler = new Handler();
    private ARoomPresenter roomPresenter;

    public RoomContinueGiftView(Context context) {
        super(context);
    }

    public RoomContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoomContinueGiftView);
        // Reads the first attribute of the RoomContinueGiftView styleable. It defaults to 0, which
        // getLayoutId maps to the standard room layout.
        mRoomType = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    /**
     * Expects this.giftModel to be non-null on entry, because replaceRefreshGiftMsg dereferences
     * it. The avatar-frame and gift checks run first, comparing against the previously shown model
     * before it is replaced.
     */
    private void playSendAnim(Animation anim, GiftModel giftModel) {
        if (giftModel == null)
            return;
        checkAvatarFrame(giftModel);
        checkGiftModel(giftModel);
        this.replaceRefreshGiftMsg(this.giftModel, giftModel);
        // The combo count shown comes from the chosen model's seq, not its number.
        setContinueTime(this.giftModel.getSeq());
        if (strokeTextView != null) {
            strokeTextView.startAnimation(anim);
        }
        if (!TextUtils.isEmpty(this.giftModel.getPk_lucky_text()) && tv_crit != null) {
            tv_crit.setText(this.giftModel.getPk_lucky_text());
            tv_crit.setVisibility(VISIBLE);
            tv_crit.startAnimation(crit_count);
            handler.removeCallbacks(runnableCrit);
            // The crit text stays up for 2000 ms. Removing the pending runnable first makes a new
            // crit restart that window instead of ending early.
            handler.postDelayed(runnableCrit, 2000);
        } else {
            hideCrit();
        }
        handler.removeCallbacks(runnable);
        // Restarts the 3500 ms idle timer, so each combo pushes the hide back.
        handler.postDelayed(runnable, 3500);
    }

    private void replaceRefreshGiftMsg(GiftModel currentGift, GiftModel newGift) {
        // Two different gifts created within 5 units of each other are treated as the same burst,
        // and the one with the higher seq wins. Example: current seq 7, new seq 5, created_at 100
        // vs 102 → current is kept and the count stays ×7. At 100 vs 110 the new gift always
        // replaces it.
        if (currentGift != newGift && Math.abs(currentGift.getCreated_at() - newGift.getCreated_at()) < 5) {
            if (currentGift.getSeq() > newGift.getSeq()) {
                this.giftModel = currentGift;
            } else {
                this.giftModel = newGift;
            }
        } else {
            this.giftModel = newGift;
        }
    }

    private void checkAvatarFrame(GiftModel giftModel) {
        if (img_creator_icon == null) {
            return;
        }

        if (giftModel == null || this.giftModel == null) {
            return;
        }

        // The ornament is redrawn only when the frame string changes. A frame gets 6 dp padding;
        // no frame hides the ornament and uses 4 dp.
        if (!TextUtils.isEmpty(giftModel.getDefault_avatar_frame())) {
            if (!TextUtils.equals(giftModel.getDefault_avatar_frame(), this.giftModel.getDefault_avatar_frame())) {
                img_creator_icon.showOrnament(giftModel.getDefault_avatar_frame());
                img_creator_icon.setPadding(OtherUtils.dpToPx(6));
            }
        } else {
            img_creator_icon.getSdvOrnament().setVisibility(GONE);
            img_creator_icon.setPadding(OtherUtils.dpToPx(4));
        }
    }

    private void checkGiftModel(GiftModel giftModel) {
        if (giftModel == null || this.giftModel == null) {
            return;
        }
        // 更新收礼人
        if (giftModel.getTo_uid() != this.giftModel.getTo_uid()) {
            setGiftToNickName(giftModel);
        }
        // A different gift id swaps the displayed image. this.giftModel is assigned here, so
        // replaceRefreshGiftMsg then sees identical references and keeps the new gift.
        if (giftModel.getGift_id() != this.giftModel.getGift_id()) {
            this.giftModel = giftModel;
            setGiftModel(giftModel);
        }
    }

    private void show(final boolean isContinuous) {
        // The slide-in animation is loaded once and reused. Its listener is replaced on every
        // call, so only the latest isContinuous flag decides what follows.
        if (anim_left_in == null) {
            anim_left_in = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
            anim_left_in.setFillAfter(true);
        }
        anim_left_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // In continuous mode, playSendAnim runs with the current model, which replaces the
                // initial number with seq and starts the idle timer. Single mode instead schedules
                // a hide through View.postDelayed.
                if (isContinuous)
                    playSendAnim(anim_count, giftModel);
                else
                    startCountDownForOnce();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        img_gift_icon.startAnimation(anim_left_in);
        startAnimation(anim_left_in);
    }

    private void setData(GiftModel giftModel) {
        this.giftModel = giftModel;
        txt_gift_nickname.setText(giftModel.getFrom_nickname());
        String avatar = giftModel.getFrom_avatar();
        // For the signed-in user's own gifts, the locally stored avatar is used instead of the one
        // carried by the gift.
        if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            avatar = PreferenceManager.getInstance().getUserAvatar();
        }
        if (voice_creator_icon != null)
            voice_creator_icon.setImageURI(OtherUtils.getFileUrl(avatar));
        if (img_creator_icon != null) {
            img_creator_icon.setAvatar(OtherUtils.getFileUrl(avatar));
            if (!TextUtils.isEmpty(giftModel.getDefault_avatar_frame())) {
                img_creator_icon.showOrnament(giftModel.getDefault_avatar_frame());
                img_creator_icon.setPadding(OtherUtils.dpToPx(6));
            } else {
                img_creator_icon.getSdvOrnament().setVisibility(GONE);
                img_creator_icon.setPadding(OtherUtils.dpToPx(4));
            }
        }
        try {
            txt_to_nickname.setVisibility(VISIBLE);
            txt_to_nickname.setText("" + "送给 " + giftModel.getTo_nickname());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (giftModel.getUser_vip_data() != null)
            showVipLevel(giftModel.getUser_vip_data().getLevel());

        setGiftModel(giftModel);
    }

    private void showVipLevel(String level) {
    }

    private void hideCrit() {
        if (tv_crit != null) {
            // Cancelling and clearing the animation removes its fill-after state before the view
            // is hidden.
            if (tv_crit.getAnimation() != null) {
                tv_crit.getAnimation().cancel();
                tv_crit.clearAnimation();
                tv_crit.setAnimation(null);
            }
            tv_crit.setVisibility(GONE);
        }
    }

    private void initNumAnim() {
        if (scaleAnimation == null) {
            // Scales from 1.6× down to normal around the view's centre.
            scaleAnimation = new ScaleAnimation(1.6f, 1.0f, 1.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        if (anim_count == null) {
            anim_count = new AnimationSet(true);
            anim_count.addAnimation(scaleAnimation);
            anim_count.addAnimation(new AlphaAnimation(0.8f, 1.0f));
            anim_count.setInterpolator(new DecelerateInterpolator());
            anim_count.setDuration(230);
            anim_count.setFillAfter(true);
        }
        if (null == crit_count) {
            crit_count = new AnimationSet(true);
            // The same scaleAnimation instance sits in both sets, so its listener reflects either
            // one running.
            crit_count.addAnimation(scaleAnimation);
            crit_count.addAnimation(new AlphaAnimation(0.8f, 1.0f));
            crit_count.setDuration(230);
            crit_count.setFillAfter(true);
        }
        // The listener is reattached on every call, replacing any earlier one.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isContinueNumAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isContinueNumAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startCountDownForOnce() {
        // Uses the view's own post queue, not the shared handler. onceMore's
        // removeCallbacks(runnable) therefore does not cancel this hide.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 3500);
    }

    private void hide() {
        if (anim_hide == null) {
            // The slide distance is captured from getHeight() when anim_hide is first built and
            // reused afterwards. The banner moves up by its full height while fading to 0 over 600
            // ms.
            Animation translateAnimation = new TranslateAnimation(0, 0, 0, -getHeight());
            Animation animation = new AlphaAnimation(1, 0);
            anim_hide = new AnimationSet(true);
            anim_hide.addAnimation(translateAnimation);
            anim_hide.addAnimation(animation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the slide-out ends, reset() clears the model and makes the view
                    // invisible.
                    reset();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            anim_hide.setDuration(600);
        }
        startAnimation(anim_hide);
    }

    private void setContinueTime(int times) {
        // Example: times 3 → "×3 ".
        String number = "×" + times + " ";
        strokeTextView.setText(number);
    }

    private void setGiftModel(GiftModel giftModel) {
        // A non-empty effect_pic plays an animated image through Fresco and hides the static icon.
        // Otherwise the static gift_img is loaded and the animated view is hidden.
        if (!giftModel.getEffect_pic().isEmpty()) {
            img_gift_icon.setImageDrawable(null);
            img_gift_icon.setVisibility(View.GONE);
            if (sdv_gift_webp != null)
                setSdvGiftURI(OtherUtils.getFileUrl(giftModel.getEffect_pic()));
        } else {
            OtherUtils.displayImage(getContext(), giftModel.getGift_img(), img_gift_icon, R.color.transparent);
            sdv_gift_webp.setVisibility(View.GONE);
            img_gift_icon.setVisibility(View.VISIBLE);
        }
    }

    public void setSdvGiftURI(String url) {
        if (sdv_gift_webp != null) {
            sdv_gift_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            // Resetting the hierarchy clears any image left from the previous gift. Passing the
            // old controller lets Fresco reuse it.
            sdv_gift_webp.getHierarchy().reset();
            sdv_gift_webp.setVisibility(View.VISIBLE);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(url))
                    .setOldController(sdv_gift_webp.getController())
                    .build();
            sdv_gift_webp.setController(controller);
        }
    }

    private void setGiftToNickName(GiftModel giftModel) {
        try {
            if (txt_to_nickname != null) {
                txt_to_nickname.setVisibility(VISIBLE);
                txt_to_nickname.setText("" + "送给 " + giftModel.getTo_nickname());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        // Type 2 and any unknown type fall to the default room layout.
        switch (mRoomType) {
            case 0:
            default:
                return R.layout.room_continue_gift_item;
            case 1:
                return R.layout.voice_room_continue_gift_item;
            case 3:
                return R.layout.chat_continue_gift_item;
        }
    }

    @Override
    protected void initView() {
        strokeTextView = findViewById(R.id.txt_times);
        img_creator_icon = findViewById(R.id.img_creator_icon);
        voice_creator_icon = findViewById(R.id.voice_creator_icon);
        iv_vip_level = findViewById(R.id.iv_vip_level);
        txt_gift_nickname = findViewById(R.id.txt_gift_nickname);
        img_gift_icon = findViewById(R.id.img_gift_icon);
        txt_to_nickname = findViewById(R.id.textView_to_nickname);
        sdv_gift_webp = findViewById(R.id.sdv_gift_webp);
        // The gift icon stays hidden until gift data is bound.
        img_gift_icon.setVisibility(GONE);
        tv_crit = findViewById(R.id.tv_crit);

        // The crit view is optional, since it is null-checked; when present it gets a font loaded
        // from the app's assets.
        if (tv_crit != null) {
            tv_crit.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/lkfontnew.ttf"));
        }
    }


    /**
     * 连击方法
     */
    public void onceMore(GiftModel giftModel) {
        // Expects start() to have set a model. A gift created earlier than the shown one is
        // ignored, so late events cannot roll the count back.
        if (this.giftModel.getCreated_at() > giftModel.getCreated_at()) {
            return;
        }
        handler.removeCallbacks(runnable);
        if (anim_hide != null) {
            // A combo arriving during the slide-out cancels it and keeps the banner up.
            if (anim_hide == getAnimation()) {
                anim_hide.cancel();
            }
        }
        if (isContinueNumAnimating) {
            anim_count.cancel();
            isContinueNumAnimating = false;
        }
        // The flag is always false by this point, so playSendAnim always runs and restarts the
        // count pulse.
        if (!isContinueNumAnimating) {
            playSendAnim(anim_count, giftModel);
        }
    }

    public void showForOnce(GiftModel giftModel) {
        setVisibility(VISIBLE);
        strokeTextView.setText("");
        setData(giftModel);

        // Clearing the model makes isSelft return false for this banner.
        this.giftModel = null;
        show(false);
    }

    public void start(GiftModel giftModel) {
        setVisibility(VISIBLE);
        strokeTextView.setText("");
        img_gift_icon.setVisibility(View.INVISIBLE);
        setData(giftModel);
        // The starting count comes from the gift's number until the slide-in ends and seq takes
        // over.
        setContinueTime(giftModel.getNumber());
        initNumAnim();
        show(true);
    }

    public boolean isSelft(GiftModel giftModel) {
        // A sender uid of 0 never matches.
        if (giftModel == null || giftModel.getFrom_uid() == 0 || this.giftModel == null)
            return false;
        return giftModel.getFrom_uid() == this.giftModel.getFrom_uid();
    }

    public void showUserInfoPopWindow(String uid, String nickname, String avatar) {
        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(uid, nickname, avatar);
    }

    public void reset() {
        this.giftModel = null;
        if (anim_count != null && anim_count.hasStarted() && !anim_count.hasEnded()) {
            anim_count.cancel();
        }
        if (anim_hide != null && anim_hide.hasStarted() && !anim_hide.hasEnded()) {
            anim_hide.cancel();
        }
        if (anim_left_in != null && anim_left_in.hasStarted() && !anim_left_in.hasEnded()) {
            anim_left_in.cancel();
        }
        setVisibility(View.INVISIBLE);
        handler.removeCallbacks(runnable);
        // Starting a 0→0 alpha animation replaces any fill-after animation on the view and leaves
        // it fully transparent.
        startAnimation(new AlphaAnimation(0, 0));
    }

    /**
     * Idle-hide timer, posted with a 3500 ms delay by playSendAnim and removed by onceMore and
     * reset.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private Runnable runnableCrit = new Runnable() {
        @Override
        public void run() {
            hideCrit();
        }
    };
}
