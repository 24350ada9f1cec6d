/*
 * Banner view that announces a grand-prize win, showing the winner's nickname, the coin amount and
 * an animated webp. show() drops models below the user's wealth threshold or in clean mode, queues
 * the rest and starts the chain when it is idle. showAnim polls one model and gets the webp from a
 * cached file or by downloading it. doShowAnim then fades the banner in over 200 ms, waits 8600
 * ms, fades it out over 200 ms and calls showAnim again, and an empty queue ends in hide().
 * Tapping the image while a banner for a different room is showing opens that room, after a
 * confirm dialog if the preference asks for one.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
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
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.LinkedList;

import okhttp3.Call;

public class OtherRoomGrandPrizeAnimationView extends ConstraintLayout {
    /**
     * True from showAnim (while the webp is fetched) until the fade-out ends or hide() runs. While
     * it is set, show() only queues.
     */
    boolean working = false;
    private static final String HALI_WEBP_URL = "/assets/hallelujah/small_pool.webp";

    private LinkedList<GiftModel> animList = new LinkedList<>();
    /**
     * While false, taps on the banner do nothing.
     */
    private boolean canJumpOtherRoom = true;
    /**
     * Set by hide() and checked when a download finishes, so a banner does not appear after the
     * view was hidden mid-download.
     */
    private boolean mIsHide = false;
    /**
     * Room of the banner currently showing; each doShowAnim replaces it and the tap handler jumps
     * to it.
     */
    private String roomId;
    private SimpleDraweeView sdv_animation;
    private TextView tv_1, tv_2, tv_3, tv_4;

    public OtherRoomGrandPrizeAnimationView(Context context) {
        super(context);
        init();
    }

    public OtherRoomGrandPrizeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtherRoomGrandPrizeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.other_room_grand_prize_animation, this, true);
        sdv_animation = findViewById(R.id.iv_animation);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);
        // The view stays GONE until the first banner is shown.
        setVisibility(GONE);

        sdv_animation.setOnClickListener(v -> {
            if (working && canJumpOtherRoom && !TextUtils.equals(roomId, RoomController.getInstance().getRoomManager().getRoomId())) {
                Activity activity = RoomController.getInstance().getBaseRoomHelper().getActivity();
                // While this preference is on, the jump is confirmed through a dialog with a "no
                // longer ask" checkbox, which starts unchecked.
                if (PreferenceManager2.getInstance().getOtherRoomGrandPrizeJumpTips()) {
                    SelectDialog.Builder(activity).setTitle("是否跳转房间？")
                            .setNoLongerCheckBoxStatus(true, false)
                            .setOnSelectedListener((index, checkBoxStatus) -> {
                                // Index 0 is treated as cancel, and any other index goes on to the
                                // jump.
                                if (index == 0) return;
                                // A checked box turns the confirmation off for later taps.
                                if (checkBoxStatus) {
                                    PreferenceManager2.getInstance().setOtherRoomGrandPrizeJumpTips(false);
                                }
                                RoomController.getInstance().startVoiceRoom(activity, roomId);
                            }).build().show();
                } else {
                    RoomController.getInstance().startVoiceRoom(activity, roomId);
                }
            }
        });
    }

    public void setCanJumpOtherRoom(boolean canJumpOtherRoom) {
        this.canJumpOtherRoom = canJumpOtherRoom;
    }

    public void show(GiftModel model) {
        User user = UserHelper.getInstance().getUser();
        // For example, a user at wealth level 3 never sees a model whose threshold is 5. A null
        // user skips this filter.
        if (user != null && user.getWealth_level() < model.getShow_more_than_level())
            return;
        if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().isCleanMode())
            return;
        animList.add(model);
        // While busy, the model waits in the queue until the current fade-out ends and showAnim
        // polls it.
        if (working) return;
        showAnim();
    }

    final void showAnim() {
        GiftModel gift = animList.poll();
        // An empty queue ends the chain through hide(), which also sets the view to GONE.
        if (gift == null) {
            hide();
        } else {
            working = true;
            downloadHaliWebp(gift);
        }
    }

    private void doShowAnim(GiftModel gift, String animPath) {
        working = true;
        mIsHide = false;

        // show
        setVisibility(VISIBLE);

        roomId = String.valueOf(gift.getRoomid());
        String nickName = gift.getFrom_nickname();
        tv_1.setText(nickName);
        tv_2.setText("喜获");
        String coin = OtherUtils.format3Num(gift.getWin_coin());
        tv_3.setText(coin);
        tv_4.setText("金币！");

        // Reusing the old controller lets Fresco swap images in the same view, and the webp plays
        // as soon as it loads.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("file://" + animPath))
                .setAutoPlayAnimations(true)
                .setOldController(sdv_animation.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // If the cached file fails to load, it is deleted so the next
                        // downloadHaliWebp fetches a fresh copy.
                        deleteCache();
                    }
                })
                .build();
        sdv_animation.setController(controller);

        // Each banner takes about 9 seconds: a 200 ms fade-in, an 8600 ms hold and a 200 ms
        // fade-out.
        animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(() ->
                        animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                working = false;
                                showAnim();
                            }
                        }).start(), 8600);
            }
        }).start();
    }

    /**
     * Clears the queue and cancels the view's property animation, so pending models are dropped.
     */
    public void hide() {
        mIsHide = true;
        animList.clear();
        animate().cancel();
        working = false;
        setVisibility(GONE);
    }

    private void downloadHaliWebp(GiftModel gift){
        // The cache file name is the md5 of the asset path, the same name given to FileCallBack,
        // so a completed download is found here next time.
        String mHallelujahWebpPath = AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(HALI_WEBP_URL);
        File file = new File(mHallelujahWebpPath);
        if (file.exists()) {
            doShowAnim(gift, mHallelujahWebpPath);
        } else {
            // On a download error nothing plays, working is cleared and the polled model is
            // dropped. The next show() call starts the chain again.
            OkHttpUtils.get().url(OtherUtils.getFileUrl(HALI_WEBP_URL)).build().execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(HALI_WEBP_URL)) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    working = false;
                }

                @Override
                public void onResponse(File response, int id) {
                    // If the view was hidden during the download, the model is dropped and the
                    // chain stops.
                    if (!mIsHide) {
                        doShowAnim(gift, response.getAbsolutePath());
                    } else {
                        working = false;
                    }
                }
            });
        }
    }
    /**
     * Errors are printed and not rethrown, so a failed delete only means the same file is tried
     * again.
     */
    private void deleteCache() {
        try {
            String mHallelujahWebpPath = AppHelper.getLBImgCachePathDir() + File.separator +
                    OtherUtils.md5_code(HALI_WEBP_URL);
            File file = new File(mHallelujahWebpPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
