/*
 * Shows a room gift effect, either a static gift image for 4000 ms or an info card from sender to
 * receiver that fades in, downloads a webp or mp4 effect and plays it with optional audio.
 * showGift is the entry point, and the end of showLoading's fade-in leads to showWebp. showWebp
 * starts the download and two delayed handler messages, and together with the download callback
 * these decide whether showMiniTimeGift or showMaxTimeGift plays the effect. Playback ends in
 * hide, whose fade-out runs resetMy and then takes the next gift from giftModelList. mGiftModel,
 * the file paths, mEffectType and the messages pending on mHandler are state shared by these
 * steps, and resetMy clears them between gifts.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.VideoGiftView;
import com.pelvonor.chat.modules.chatroom.helper.GiftHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.ss.ugc.android.alpha_player.IMonitor;
import com.ss.ugc.android.alpha_player.IPlayerAction;
import com.ss.ugc.android.alpha_player.model.ScaleType;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class RoomLuxuryGiftView extends CustomBaseViewRelative {

    /**
     * The gift now on screen, or null between gifts. The download callback compares it by identity
     * to drop results for a gift that has been replaced. mTimeLength below holds its
     * effect_length, used as a delay in milliseconds.
     */
    private GiftModel mGiftModel;
    //动画持续时间
    private long mTimeLength;
    /**
     * Posted 3000 ms after showWebp. While it is pending, a finished download waits; when it
     * fires, showMiniTimeGift plays the effect only if the download has already finished.
     */
    private static final int HANDLER_WHAT_lOADING = 1001; // 展示礼物最少时间，动画
    /**
     * Posted 10000 ms after showWebp. If it fires before the download finishes, showMaxTimeGift
     * only hides the info card and the crit text.
     */
    private static final int HANDLER_WHAT_lOADING_MAX = 1002; // 展示礼物最长时间，动画
    private GiftEffectMusicManager musicManager;
    /**
     * A MyHandler. resetMy removes every message and runnable on it, which cancels both timers,
     * the showImage fade-out and the pending end-of-effect runnables.
     */
    private Handler mHandler;
    /**
     * Delays in milliseconds for the two messages above.
     */
    private static final long HANDLER_WHAT_DELAYED_MINI_TIME = 3000;
    private static final long HANDLER_WHAT_DELAYED_MAX_TIME = 10000;

    /**
     * The sender and receiver info card; it fades in before the effect and is hidden once playback
     * starts.
     */
    private ConstraintLayout mLaodingLayout;
    private SimpleDraweeView fromAvatar;
    private SimpleDraweeView toAvatar;
    private TextView fromNickname;
    private TextView toNickname;
    private TextView contentView;
    /**
     * Optional lucky text; every use checks it for null, so a layout without it still works.
     */
    private TextView tv_crit;
    /**
     * Either "webp" or "mp4", set by showWebp; showMiniTimeGift and showMaxTimeGift use it to
     * choose the video view or the Fresco view.
     */
    private String mEffectType;

    public RoomLuxuryGiftView(Context context) {
        super(context);
    }

    public RoomLuxuryGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        musicManager = GiftEffectMusicManager.getInstance();
        mHandler = new MyHandler(this);
        mLaodingLayout = findViewById(R.id.giftInfoLayout);
        mLuxuryWebp = (SimpleDraweeView) findViewById(R.id.sdv_gift_webp);

        fromAvatar = (SimpleDraweeView) findViewById(R.id.fromAvatar);
        toAvatar = (SimpleDraweeView) findViewById(R.id.toAvatar);
        fromNickname = (TextView) findViewById(R.id.fromNickname);
        toNickname = (TextView) findViewById(R.id.toNickname);
        // This id is taken from the R class of the com.lihang package, not from the app's own R.
        contentView = (TextView)findViewById(com.lihang.R.id.content);
        tv_crit = (TextView)findViewById(R.id.tv_crit);
        if(tv_crit != null){
            tv_crit.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/lkfontnew.ttf"));
        }
        // The player controller must exist before any mp4 gift reaches startVideoGift.
        initVideoGiftView();
    }

    private VideoGiftView video_gift_view;

    private void initVideoGiftView(){
        video_gift_view = findViewById(R.id.video_gift_view);
        IPlayerAction playerAction = new IPlayerAction() {
            @Override
            public void onVideoSizeChanged(int w, int h, @org.jetbrains.annotations.NotNull ScaleType scaleType) {
            }

            @Override
            public void startAction() {
                LogUtil.log("开始播放");
            }

            @Override
            public void endAction() {
                LogUtil.log("播放结束");
                // Ends the video view first, then hide fades out; the end of that fade runs
                // resetMy and shows any queued gift.
                video_gift_view.endView();
                hide();
            }
        };
        IMonitor monitor = new IMonitor() {
            @Override
            public void monitor(boolean success, @org.jetbrains.annotations.NotNull String from, int errorType, int errorCode, @org.jetbrains.annotations.Nullable String description) {
            }
        };
        // Uses the top activity both as context and as lifecycle owner; the cast needs that
        // activity to implement LifecycleOwner, otherwise it throws ClassCastException.
        video_gift_view.initPlayerController(MyApplication.getInstance().getTopAct(), (LifecycleOwner) MyApplication.getInstance().getTopAct(), playerAction, monitor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_luxury_gift_view;
    }

    /**
     * Each fade is built on first use and then reused for every gift, so its listener is the one
     * created at that time.
     */
    private AnimationSet anim_show = null, anim_hide = null;

    /**
     * Starts or queues a gift. With isQueue true and a gift on screen, a gift from the same
     * from_uid is added to giftModelList to play later, while a gift from another sender calls
     * reset, which drops the queue and the current gift, and then the new gift starts at once.
     * With isQueue false, reset is not called before the new gift replaces the current one.
     */
    public void showGift(final GiftModel mGiftModel, boolean isQueue) {
        // Returns only when the room helper reports effects switched off; if the controller or
        // helper is missing, the gift is still shown.
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isEffectOn()) {
            return;
        }
        if (mGiftModel == null) return;
        if (isQueue && getVisibility() == View.VISIBLE) {
            if(mGiftModel.getFrom_uid() == this.mGiftModel.getFrom_uid()){
                Log.e("NUM","giftModelList" + giftModelList.size());
                giftModelList.add(mGiftModel);
                return;
            }else {
                reset();
            }
        }

        setVisibility(View.VISIBLE);
        this.mGiftModel = mGiftModel;
        // A non-empty effect field of either kind takes the animated path, and otherwise only
        // gift_img is shown. Example: effect_pic empty and effect_mp4 set leads to showLoading,
        // and showWebp then picks the mp4.
        if ((mGiftModel.getEffect_pic() != null && !mGiftModel.getEffect_pic().isEmpty()) ||
                (mGiftModel.getEffect_mp4() != null && !mGiftModel.getEffect_mp4().isEmpty())) {
            showLoading();
        } else {
            mLuxuryWebp.setImageURI(OtherUtils.getFileUrl(mGiftModel.getGift_img()));
            mLuxuryWebp.setVisibility(View.VISIBLE);
            showImage();
        }
    }

    private void showImage() {
        // Posted on mHandler, so removeCallbacksAndMessages in resetMy cancels this 4000 ms
        // fade-out.
        mHandler.postDelayed(() -> hide(), 4000);
    }

    /**
     * Fades the whole view from opaque to transparent in 600 ms. State and visibility are reset
     * only when the fade ends, so right after hide returns, mAnimationPath still holds its value.
     */
    private void hide() {
        if (anim_hide == null) {
            anim_hide = new AnimationSet(true);
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetMy();
                    // resetMy has already set the view GONE, so showGift skips its queuing branch
                    // and starts the polled gift directly, one queued gift per fade-out.
                    if (giftModelList != null && giftModelList.size() > 0) {
                        GiftModel mGiftModel = giftModelList.poll();
                        RoomLuxuryGiftView.this.showGift(mGiftModel, true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(600);
            anim_hide.addAnimation(animation);
        }
        startAnimation(anim_hide);
    }

    private SimpleDraweeView mLuxuryWebp;

    /**
     * Shows the info card with empty content and no crit text, then fades it in over 500 ms.
     * showWebp fills in the card and starts the download only after this fade ends. A failed
     * Fresco decode also re-enters here to retry.
     */
    private void showLoading() {
        mLaodingLayout.setVisibility(VISIBLE);
        hideTvCrit();
        contentView.setText("");
        if (anim_show == null) {
            anim_show = new AnimationSet(true);
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showWebp();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(500);
            anim_show.addAnimation(animation);
        }
        mLaodingLayout.startAnimation(anim_show);
    }

    private String mAnimationPath;
    private String mAudioPath;
    private GiftModel mRetriedGift;

    /**
     * Picks the effect URL, and the mp4 wins when both effect fields are set. It then fills in the
     * card, starts both timers and begins the download.
     */
    private void showWebp() {
        if (mGiftModel == null || mLuxuryWebp == null) {
            return;
        }
        mLuxuryWebp.setVisibility(View.GONE);

        mAnimationPath = null;
        mEffectType = "webp";
        String download_url = OtherUtils.getFileUrl(mGiftModel.getEffect_pic());
        if (!TextUtils.isEmpty(mGiftModel.getEffect_mp4())) {
            mEffectType = "mp4";
            download_url = OtherUtils.getFileUrl(mGiftModel.getEffect_mp4());
        }
        mAudioPath = null;
        mTimeLength = mGiftModel.getEffect_length();

        fromAvatar.setImageURI(com.pelvonor.chat.utils.OtherUtils.getFileUrl(mGiftModel.getFrom_avatar()));
        fromNickname.setText(mGiftModel.getFrom_nickname());
        toAvatar.setImageURI(com.pelvonor.chat.utils.OtherUtils.getFileUrl(mGiftModel.getTo_avatar()));
        toNickname.setText(mGiftModel.getTo_nickname());
        // Example: number 3 and gift_name "rose" give "3个 价值" + format3Num(price) + "金币的rose";
        // with number 1 or less, the count prefix is left out.
        String s = "";
        if (mGiftModel.getNumber() > 1) {
            s += mGiftModel.getNumber() + "个 ";
        }
        s += "价值" + OtherUtils.format3Num(mGiftModel.getGift_price()) + "金币的" + mGiftModel.getGift_name();
        contentView.setText(s);

        // Both timers start before the download, so the effect never plays earlier than 3000 ms
        // after the card has faded in.
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_lOADING, HANDLER_WHAT_DELAYED_MINI_TIME);
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_lOADING_MAX, HANDLER_WHAT_DELAYED_MAX_TIME);

        mLuxuryWebp.setImageDrawable(null);

        // Captured so that a late callback for an older gift is ignored once reset or a new gift
        // has replaced mGiftModel.
        final GiftModel requestModel = mGiftModel;
        GiftHelper.getInstance().downLoadMedias(download_url, mGiftModel.getEffect_audio(), new GiftHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(String path, String musicPath) {
                if (mGiftModel != requestModel) return;
                mAnimationPath = path;
                mAudioPath = musicPath;

                //优先显示时间展示最长的动画
                if (mHandler != null) {
                    // Both inner branches call showMaxTimeGift, so a download that finishes after
                    // the 3000 ms mark plays at once, and one that finishes earlier only stores
                    // its paths. Example: finishing at 1200 ms plays at 3000 ms through
                    // showMiniTimeGift, and finishing at 5000 ms plays at 5000 ms.
                    if (!mHandler.hasMessages(HANDLER_WHAT_lOADING)) { //超过展示最少时间
                        if (mHandler.hasMessages(HANDLER_WHAT_lOADING_MAX)) { //未超过展示最长时间
                            showMaxTimeGift();
                        } else {
                            //时间到了展示最长动画时间的
                            showMaxTimeGift();
                        }
                    }
                }
            }

            @Override
            public void fail() {
                // A failed download fades out the card and moves on to the next queued gift.
                hide();
            }
        });
        // Crit text shows while loading; showMiniTimeGift and showMaxTimeGift hide it when
        // playback starts.
        if(!TextUtils.isEmpty(mGiftModel.getPk_lucky_text()) && tv_crit != null){
            tv_crit.setVisibility(VISIBLE);
            tv_crit.setText(mGiftModel.getPk_lucky_text());
            showCritAnimation();
        }else {
            hideTvCrit();
        }

    }

    /**
     * Full stop: clears the current gift and also drops every queued gift.
     */
    public void reset() {
        resetMy();
        giftModelList.clear();
    }

    /**
     * Clears per-gift state but keeps the queue, so hide can move on to the next gift.
     * mRetriedGift is kept, because it is compared by identity against each new gift.
     */
    private void resetMy() {
        // Cleared first, so if cancelling the fade-in below fires its end listener, showWebp
        // returns at its null check instead of loading.
        mGiftModel = null;
        if (musicManager != null) {
            musicManager.stop();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Stops a fade-in still running, so the card does not finish appearing for a gift that has
        // been cleared.
        if (mLaodingLayout.getAnimation() != null) {
            mLaodingLayout.getAnimation().cancel();
            mLaodingLayout.clearAnimation();
            mLaodingLayout.setAnimation(null);
        }
        mAnimationPath = null;
        mAudioPath = null;
        mTimeLength = 0;

        mLuxuryWebp.setVisibility(View.GONE);
        // Stops a playing mp4, so its end can not hide the gift that follows.
        video_gift_view.endView();
        setVisibility(GONE);
    }

    /**
     * Holds the view through a WeakReference so a pending delayed message does not keep it
     * reachable; a message that arrives after the view is collected is dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<RoomLuxuryGiftView> mRoomLuxuryGiftView;

        private MyHandler(RoomLuxuryGiftView mRoomLuxuryGiftView) {
            this.mRoomLuxuryGiftView = new WeakReference<>(mRoomLuxuryGiftView);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomLuxuryGiftView mRoomLuxuryGiftView = this.mRoomLuxuryGiftView.get();
            if (mRoomLuxuryGiftView == null) return;
            switch (msg.what) {
                case HANDLER_WHAT_lOADING:
                    mRoomLuxuryGiftView.showMiniTimeGift();
                    break;
                case HANDLER_WHAT_lOADING_MAX:
                    mRoomLuxuryGiftView.showMaxTimeGift();
                    break;
            }
        }
    }

    /**
     * Runs when the 3000 ms message fires. With no downloaded path it returns and leaves the 10000
     * ms message pending; otherwise it clears all timers, hides the card and plays the effect.
     */
    private void showMiniTimeGift() {
        if (mAnimationPath == null || mHandler == null) return;
        mHandler.removeCallbacksAndMessages(null);
        mLaodingLayout.setVisibility(GONE);
        hideTvCrit();
        if(TextUtils.equals(mEffectType, "mp4")){
            // Posted on the video view, not on mHandler, 100 ms after the card is hidden. The mp4
            // ends through endAction in initVideoGiftView, not through a timer.
            video_gift_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    video_gift_view.startVideoGift(mAnimationPath);
                }
            }, 100);
        }else {
            mLuxuryWebp.setVisibility(View.VISIBLE);
            // Loads the downloaded file through Fresco as a local file URI. Music starts only once
            // the final image is set, so audio and animation begin together.
            Uri uri = Uri.parse("file://" + mAnimationPath);

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .build();
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (musicManager != null) {
                        musicManager.StartMusic(mAudioPath, 0);
                    }

                    if (animatable != null) {
                        animatable.start();
                    }
                    // After mTimeLength ms the animation stops and hide starts the fade. Because
                    // hide defers resetMy, mAnimationPath is still set for the cache eviction that
                    // follows it.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (animatable != null) {
                                animatable.stop();
                            }
                            hide();
                            clearMemoryCache(Uri.parse("file://" + mAnimationPath));
                        }
                    }, mTimeLength);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // On the first failure for a gift, if the bad local file can be deleted, the
                    // card is faded in again, and showWebp then calls downLoadMedias for the same
                    // URL. Otherwise the gift is dropped.
                    if (mRetriedGift != mGiftModel && OtherUtils.deleteFile(mAnimationPath)) {
                        mRetriedGift = mGiftModel;
                        showLoading();
                    } else {
                        hide();
                    }
                }
            };
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(listener);
            AbstractDraweeController controller = builder.setImageRequest(request)
                    .setOldController(mLuxuryWebp.getController())
                    .build();
            mLuxuryWebp.setController(controller);
        }
    }

    /**
     * Runs from the 10000 ms message or from a download that finishes after 3000 ms. With no path
     * yet it only hides the card and the crit text. Otherwise it plays the effect as
     * showMiniTimeGift does, but starts an mp4 at once.
     */
    private void showMaxTimeGift() {
        if (mAnimationPath == null) {
            mLaodingLayout.setVisibility(GONE);
            hideTvCrit();
            return;
        }
        if (mHandler == null) return;
        mHandler.removeCallbacksAndMessages(null);
        mLaodingLayout.setVisibility(GONE);
        hideTvCrit();
        if(TextUtils.equals(mEffectType, "mp4")){
            video_gift_view.startVideoGift(mAnimationPath);
        }else {
            mLuxuryWebp.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse("file://" + mAnimationPath);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .build();

            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (musicManager != null) {
                        musicManager.StartMusic(mAudioPath, 0);
                    }

                    if (animatable != null) {
                        animatable.start();
                    }
                    // Same timed stop as in showMiniTimeGift, effect_length ms after the final
                    // image is set.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (animatable != null) {
                                animatable.stop();
                            }
                            hide();
                            clearMemoryCache(Uri.parse("file://" + mAnimationPath));
                        }
                    }, mTimeLength);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // Same rule as in showMiniTimeGift: at most one delete-and-reload per gift,
                    // tracked through mRetriedGift.
                    if (mRetriedGift != mGiftModel && OtherUtils.deleteFile(mAnimationPath)) {
                        mRetriedGift = mGiftModel;
                        showLoading();
                    } else {
                        hide();
                    }
                }
            };
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(listener);
            AbstractDraweeController controller = builder.setImageRequest(request)
                    .setOldController(mLuxuryWebp.getController())
                    .build();
            mLuxuryWebp.setController(controller);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the current and queued gifts, then releases the player controller set up in
        // initVideoGiftView.
        reset();
        video_gift_view.releasePlayerController();
    }

    /**
     * Gifts waiting behind the current one, first in, first out: showGift appends only gifts from
     * the current sender, and the end of hide's fade polls the next one.
     */
    private LinkedList<GiftModel> giftModelList = new LinkedList<>();

    /**
     * Evicts only the in-memory entry for that file URI; an exception from the pipeline is printed
     * and otherwise ignored.
     */
    private void clearMemoryCache(Uri uri) {
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().evictFromMemoryCache(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the crit text and hides it; the null check covers a layout without it.
     */
    private void hideTvCrit(){
        if(tv_crit != null){
            tv_crit.setText("");
            tv_crit.setVisibility(GONE);
        }
    }

    /**
     * Built once on first use and reused for every crit.
     */
    ScaleAnimation scaleAnimation;
    AnimationSet crit_count;

    /**
     * Shrinks the crit text from 1.6 times to its normal size around its centre while alpha rises
     * from 0.8 to 1. setDuration on the set gives both children 230 ms, and fillAfter keeps the
     * last frame.
     */
    private void showCritAnimation() {
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(1.6F, 1F, 1.6F, 1F,
                    Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
        }

        if (crit_count == null) {
            crit_count = new AnimationSet(true);
            crit_count.addAnimation(scaleAnimation);
            AlphaAnimation animation = new AlphaAnimation(0.8f,1);
            crit_count.addAnimation(animation);
            crit_count.setDuration(230);
            //动画停留在最后一帧
            crit_count.setFillAfter(true);
        }
        tv_crit.startAnimation(crit_count);
    }
}
