/*
 * Plays a queue of grand-prize banners, one per GiftModel, each with the sender's nickname, a
 * formatted coin amount, an animated webp and a sound, as the view fades and scales in, holds,
 * then fades out. show() filters each gift by the effects switch and clean mode and appends it to
 * animList. showAnim() polls one gift, sets working and hands it to downloadHaliWebp(), which uses
 * the cached webp file or downloads it before calling doShowAnim() to build and start the animator
 * set. The end listener of the last fade clears working and calls showAnim() again, so the queue
 * drains one gift at a time until it is empty and hide() runs. hide(), setEffectOn(false) and
 * setCleanMode(true) break into this cycle from outside.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.LinkedList;

import okhttp3.Call;

public class RoomGrandPrizeAnimationView extends ConstraintLayout {
    public final static String TAG = RoomGrandPrizeAnimationView.class.getSimpleName();

    /**
     * Relative path of the shared webp; both its download URL (through OtherUtils.getFileUrl) and
     * its cache file name (its md5 under the image cache dir) come from it, so downloadHaliWebp
     * and deleteCache refer to the same file.
     */
    private final static String HALI_WEBP_URL = "/assets/hallelujah/big_pool.webp";

    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private SimpleDraweeView sdv_animation;

    /**
     * working is true from showAnim (while the webp is fetched) until the fade-out ends. While
     * it is set, show() only queues.
     */
    private boolean working = false;
    /**
     * FIFO of gifts waiting to play: show() appends at the tail, showAnim() polls the head and
     * hide() clears it.
     */
    private LinkedList<GiftModel> animList = new LinkedList<>();
    /**
     * Set by hide() and cleared by init and doShowAnim; a download that finishes while it is true
     * does not start the animation.
     */
    private boolean mIsHide = false;

    /**
     * The set that is running, or null; kept so hide() and setCleanMode can cancel or end it.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Gift that showAnim took last; setCleanMode compares its sender with the local user.
     */
    private GiftModel mCurrentShowingGift = null;

    public RoomGrandPrizeAnimationView(Context context) {
        super(context);
        init();
    }

    public RoomGrandPrizeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomGrandPrizeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.room_grand_prize_animation, this, true);

        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);
        sdv_animation = findViewById(R.id.iv_animation);
        // Starts hidden; doShowAnim makes it visible only once a file path for the webp is known.
        setVisibility(GONE);
        mIsHide = false;
    }

    public void show(GiftModel model) {
        // With effects switched off the gift is dropped, not queued; if the controller or its
        // helper is null, the check is skipped and the gift goes on.
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null) {
            if (!RoomController.getInstance().getBaseRoomHelper().isEffectOn()) {
                return;
            }
        }
        // In clean mode other users' gifts are discarded here; with local user id 7, a gift with
        // from_uid 9 is ignored and one with from_uid 7 is queued.
        if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().isCleanMode()) {
            // 清场下只显示自己的
            if (model.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                animList.add(model);
            }
        } else {
            animList.add(model);
        }
        // While a download or animation is in progress the new gift only waits; the end listener
        // of the running set picks it up.
        if (working) return;
        showAnim();
    }

    /**
     * 设置清场模式
     */
    public void setCleanMode(boolean isCleanMode) {
        if (animList == null) return;

        if (isCleanMode) {
            long myUserId = PreferenceManager.getInstance().getUserId();
            // 清除发送者不是自己的
            for (int i = animList.size() - 1; i >= 0; i--) {
                // Walking from the tail means a removal never shifts an index that is still to be
                // visited.
                if (animList.get(i).getFrom_uid() != myUserId)
                    animList.remove(i);
            }

            // 正在执行动画时，如果动画不是自己，就结束
            if (working && mCurrentShowingGift != null && mCurrentShowingGift.getFrom_uid() != myUserId) {
                // Ending the set ends its child animators, so alpha3's end listener clears working
                // and moves on to the next queued gift, which after the filter above is one of the
                // local user's own.
                if (mAnimatorSet != null)
                    mAnimatorSet.end();
                MusicManager.getInstance().stopAll();
            }
        }

    }

    private void showAnim() {
        // poll returns null on an empty queue, which is how the chain of animations stops and the
        // view gets hidden.
        GiftModel model = animList.poll();
        if (model == null) {
            hide();
            return;
        }
        mCurrentShowingGift = model;
        // Set before the download starts so that show() calls made during the fetch only queue.
        working = true;
        downloadHaliWebp(model);
    }

    private void doShowAnim(GiftModel model, String filePath) {

        working = true;
        mIsHide = false;
        setVisibility(VISIBLE);

        //设置文字
        String from_nickname = model.getFrom_nickname();
        tv_1.setText(from_nickname);
        //设置文字
        String s = "喜获";
        tv_2.setText(s);
        // 设置数值金币
        s = OtherUtils.format3Num(model.getWin_coin());
        tv_3.setText(s);
        // 设置文字
        s = "金币！";
        tv_4.setText(s);

        // webp 动画
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("file://" + filePath))
                .setAutoPlayAnimations(true)
                .setOldController(sdv_animation.getController()).setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable ex) {
                        super.onFailure(id, ex);
                        deleteCache();
                    }
                })
                .build();
        sdv_animation.setController(draweeController);

        // 渐显0.4s，同时放大(0.45→1.5→0.9→1.0)
        // 停留5.44s
        // 渐隐0.4s
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(RoomGrandPrizeAnimationView.this, "alpha", 0).setDuration(400);
        alpha1.setFloatValues(0, 1);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(RoomGrandPrizeAnimationView.this, "alpha", 1, 1).setDuration(5440);
        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(RoomGrandPrizeAnimationView.this, "alpha", 1, 0).setDuration(400);

        // Scale runs 0.45→1.5 in 600 ms, 1.5→0.9 in 466 ms (600 − 400 + 266) and 0.9→1.0 in 267
        // ms, 1333 ms in all, which ends inside the 400 ms fade-in plus 5440 ms hold.
        ObjectAnimator scale1X = ObjectAnimator.ofFloat(RoomGrandPrizeAnimationView.this, "scaleX", 0.45f).setDuration(600);
        scale1X.setFloatValues(0.45f, 1.5f);
        ObjectAnimator scale1Y = ObjectAnimator.ofFloat(RoomGrandPrizeAnimationView.this, "scaleY", 0.45f).setDuration(600);
        scale1Y.setFloatValues(0.45f, 1.5f);
        ObjectAnimator scale2X = ObjectAnimator.ofFloat(RoomGrandPrizeAnimationView.this, "scaleX", 1.5f).setDuration(600 - 400 + 266);
        scale2X.setFloatValues(1.5f, 0.9f);
        ObjectAnimator scale2Y = ObjectAnimator.ofFloat(RoomGrandPrizeAnimationView.this, "scaleY", 1.5f).setDuration(600 - 400 + 266);
        scale2Y.setFloatValues(1.5f, 0.9f);
        ObjectAnimator scale3X = ObjectAnimator.ofFloat(RoomGrandPrizeAnimationView.this, "scaleX", 0.9f).setDuration(267);
        scale3X.setFloatValues(0.9f, 1.0f);
        ObjectAnimator scale3Y = ObjectAnimator.ofFloat(RoomGrandPrizeAnimationView.this, "scaleY", 0.9f).setDuration(267);
        scale3Y.setFloatValues(0.9f, 1.0f);

        // Only the final fade gets an end listener because it finishes last, at 6240 ms (400 +
        // 5440 + 400), against 1333 ms for the scale chain.
        alpha3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                working = false;
                mAnimatorSet = null;
                // 检查有没有下一组
                showAnim();
            }
        });

        // 按照不同的顺序组装动画
        mAnimatorSet = new AnimatorSet();
        // Each scale step is chained after the previous step on the same axis, while alpha runs
        // its own chain in parallel from the same start.
        mAnimatorSet.play(alpha1).with(scale1X).with(scale1Y);
        mAnimatorSet.play(scale2X).after(scale1X);
        mAnimatorSet.play(scale2Y).after(scale1Y);
        mAnimatorSet.play(scale3X).after(scale2X);
        mAnimatorSet.play(scale3Y).after(scale2Y);
        mAnimatorSet.play(alpha2).after(alpha1);
        mAnimatorSet.play(alpha3).after(alpha2);

        // 启动动画
        mAnimatorSet.start();

        // 播放声音
        playSound();
    }

    public void hide() {
        // Clearing the queue first means that if an end listener re-enters showAnim, it finds
        // nothing to play and calls hide() instead of starting another gift.
        animList.clear();
        // This cancels only ViewPropertyAnimator animations; mAnimatorSet is cancelled below.
        animate().cancel();
        if (mAnimatorSet != null) {
            AnimatorSet set = mAnimatorSet;
            // The field is cleared before cancel, so any listener code that reaches hide() again
            // finds no set left to cancel.
            mAnimatorSet = null;
            set.cancel();
        }
        setVisibility(GONE);
        working = false;
        // Marks a pending download as stale: its onResponse sees mIsHide and does not show the
        // gift.
        mIsHide = true;
        mCurrentShowingGift = null;
    }

    public void setEffectOn(boolean state) {
        // Passing true changes nothing here; whether new gifts are accepted is decided in show()
        // by the room helper's isEffectOn.
        if (!state) {
            hide();
            try {
                MusicManager.getInstance().stopAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放音乐
     */
    private void playSound() {
        // Plays the bundled R.raw.haliluya through the shared MusicManager, which setCleanMode and
        // setEffectOn stop with stopAll.
        MusicManager.getInstance().startLocalMusic(getContext(), "haliluya", R.raw.haliluya, 0);
    }

    /**
     * 下载hali webp文件
     */
    private void downloadHaliWebp(GiftModel giftModel) {
        // Cache path is the image cache dir plus the md5 of the relative URL; if that file exists
        // the gift plays at once with no network call.
        String desFile = AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(HALI_WEBP_URL);
        File localGiftFile = new File(desFile);
        if (localGiftFile.exists()) {
            doShowAnim(giftModel, desFile);
            return;
        }
        // The download writes to the same dir and name, so a finished download is found by the
        // exists() check for later gifts.
        OkHttpUtils.get().url(OtherUtils.getFileUrl(HALI_WEBP_URL)).build().execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(HALI_WEBP_URL)) {
            // On a failed download nothing is shown and working is cleared, so the next show()
            // call starts the queue again.
            @Override
            public void onError(Call call, Exception e, int id) {
                working = false;
            }

            @Override
            public void onResponse(File response, int id) {
                // The gift plays only while mIsHide is false; otherwise working is cleared so the
                // next show() call starts the queue again.
                if (!mIsHide) {
                    doShowAnim(giftModel, response.getAbsolutePath());
                } else {
                    working = false;
                }
            }
        });
    }

    /**
     * 删除缓存
     */
    private void deleteCache() {
        try {
            // Same path as in downloadHaliWebp; file system exceptions are caught and only
            // printed.
            String desFile = AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(HALI_WEBP_URL);
            File localGiftFile = new File(desFile);
            if (localGiftFile.exists()) {
                localGiftFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
