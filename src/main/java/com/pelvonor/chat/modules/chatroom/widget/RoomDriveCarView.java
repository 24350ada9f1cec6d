/*
 * Queues room entrance effects and plays them one at a time. addDriveCarView appends an entry to a
 * first-in-first-out list and starts playback only when nothing is playing. playDriveCarView takes
 * the head, adds a banner view, downloads the media, then plays it either as an mp4 through the
 * video gift view or as an animated webp in the image view. The video end, the webp animation end
 * and load or download failures all send WHAT_CHECK_ROOM_IN; its handler clears the banner and
 * image and then plays the next entry. reset, which also runs on detach, drops the queue and every
 * pending message.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.integration.webp.decoder.WebpFrameCacheStrategy;
import com.bumptech.glide.integration.webp.decoder.WebpFrameLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.VideoGiftView;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.helper.GiftHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.ss.ugc.android.alpha_player.IMonitor;
import com.ss.ugc.android.alpha_player.IPlayerAction;
import com.ss.ugc.android.alpha_player.model.ScaleType;
import com.quavovia.huadeng.R;

import java.util.LinkedList;

public class RoomDriveCarView extends CustomBaseViewRelative {

    /**
     * Container for the banner view; setComeInEffect adds one child per entry, and the handler and
     * reset remove it.
     */
    private RelativeLayout mRoomUserCarInView;
    private ImageView mRoomCarImg;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so
     * every delayed step below runs on that thread.
     */
    private MyHandler handler = new MyHandler();
    /**
     * Pending entries; poll() removes the head, so effects play in arrival order.
     */
    private LinkedList<RoomDriveCar> carLinkedList = new LinkedList<>();
    /**
     * Set to true when an entry is polled and back to false only in the handler or reset; while it
     * is true, new entries just wait in the queue.
     */
    private boolean mIsCarIn = false;
    /**
     * At most one of this and roomUserCarProtectInView is non-null for the current entry,
     * depending on the guard level chosen in setComeInEffect.
     */
    private RoomUserCarInView roomUserCarInView;
    private RoomUserCarProtectInView roomUserCarProtectInView;
    private VideoGiftView roon_gift_view;
    /**
     * "mp4" or "webp", chosen per entry in playDriveCarView and read again in the download
     * callback.
     */
    private String mEffectType;

    private final int WHAT_CHECK_ROOM_IN = 101;
    /**
     * Delay in milliseconds between the end of one effect and the start of the next.
     */
    private final int TIME_CHECK_ROOM_IN = 1000;

    public RoomDriveCarView(Context context) {
        super(context);
    }

    public RoomDriveCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_drive_car_view;
    }

    @Override
    protected void initView() {
        mRoomCarImg = (ImageView) findViewById(R.id.room_car_img);
        mRoomUserCarInView = (RelativeLayout) findViewById(R.id.room_drive_in);
        roon_gift_view = (VideoGiftView) findViewById(R.id.roon_gift_view);
        // The player is wired up after the view lookup, because it uses roon_gift_view.
        initVideoGiftView();
    }

    /**
     * endAction tears down the video view and schedules the next queued entry after
     * TIME_CHECK_ROOM_IN.
     */
    private void initVideoGiftView() {
        IPlayerAction iPlayerAction = new IPlayerAction() {
            @Override
            public void startAction() {
                LogUtil.log("\u5f00\u59cb\u64ad\u653e");
            }

            @Override
            public void endAction() {
                LogUtil.log("\u64ad\u653e\u7ed3\u675f");
                roon_gift_view.endView();
                handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
            }

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight, ScaleType scaleType) {

            }
        };
        IMonitor iMonitor = new IMonitor() {
            @Override
            public void monitor(boolean success, String path, int playType, int scene, String msg) {

            }

        };
        // The top activity is cast to LifecycleOwner, so it must implement that interface or this
        // call throws a ClassCastException.
        roon_gift_view.initPlayerController(MyApplication.getInstance().getTopAct(), (LifecycleOwner) MyApplication.getInstance().getTopAct(), iPlayerAction, iMonitor);
    }

    public void addDriveCarView(RoomDriveCar roomdrivecar) {
        // Because && binds tighter than ||, an entry is accepted if it has a non-empty mp4, or if
        // it has a non-empty animation and a non-null sound time. For example, an empty mp4 plus
        // "a.webp" with a null sound time is dropped.
        if (roomdrivecar != null && ((roomdrivecar.getEffect_mp4() != null && !roomdrivecar.getEffect_mp4().isEmpty()) || (roomdrivecar.getAnimation_android() != null && !roomdrivecar.getAnimation_android().isEmpty()) && roomdrivecar.getSound_time() != null)) {
            carLinkedList.add(roomdrivecar);
            // If an effect is already playing, the entry stays queued until the handler's next
            // check picks it up.
            if (!mIsCarIn) {
                playDriveCarView();
            }
        }
    }

    /**
     * Returns true for a null activity, a finishing one, or on API 17 and later a destroyed one;
     * it gates the image load below.
     */
    public static boolean isDestroy(Activity activity) {
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    private void playDriveCarView() {
        // Only reached with an empty queue after the handler or reset has already cleared
        // mIsCarIn, so the view simply goes idle.
        if (carLinkedList == null || carLinkedList.size() == 0) {
            return;
        }
        if (handler != null) {
            // Drops any pending check message or delayed video start left over from the previous
            // entry, so they cannot fire during this one.
            handler.removeCallbacksAndMessages(null);
        }
        final RoomDriveCar roomdrivecar = carLinkedList.poll();
        mIsCarIn = true;
        // The banner is added before the download starts, so it is already in place while the
        // media loads.
        setComeInEffect(roomdrivecar);
        mEffectType = "webp";
        String effectPath = OtherUtils.getFileUrl(roomdrivecar.getAnimation_android());
        // When both fields are set, the mp4 takes priority over the webp.
        if (!TextUtils.isEmpty(roomdrivecar.getEffect_mp4())) {
            mEffectType = "mp4";
            effectPath = OtherUtils.getFileUrl(roomdrivecar.getEffect_mp4());
        }
        // On success, finalWebpPath holds the path that is played for both media types.
        GiftHelper.getInstance().downLoadMedias(effectPath, "", new GiftHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(final String finalWebpPath, final String filePath) {
                // The whole view becomes visible only once the media is ready; reset hides it
                // again.
                setVisibility(VISIBLE);
                if (TextUtils.equals(mEffectType, "mp4") && !TextUtils.isEmpty(roomdrivecar.getEffect_mp4())) {
                    if (roomUserCarInView != null) {
                        roomUserCarInView.startCarAnimation();
                    } else if (roomUserCarProtectInView != null) {
                        roomUserCarProtectInView.startCarAnimation();
                    }
                    // Starts the banner first, then the video 200 ms later. reset() clears this
                    // pending start.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            roon_gift_view.startVideoGift(finalWebpPath);
                        }
                    }, 200);
                } else {
                    mRoomCarImg.setVisibility(VISIBLE);
                    int width = OtherUtils.getScreenWidth(getContext());
                    int height = OtherUtils.getScreenHeight(getContext());
                    // Casts the context to Activity, so this view must be hosted directly by an
                    // activity context.
                    if (!isDestroy((Activity) getContext())) {
                        CenterInside centerInside = new CenterInside();
                        // Decodes at screen size, and skipping the memory cache makes every play
                        // decode afresh. CenterInside is applied to both plain and webp drawables.
                        Glide.with(getContext())
                                .load(OtherUtils.getFileUrl(finalWebpPath))
                                .optionalTransform(centerInside)
                                .override(width, height)
                                .centerCrop()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .set(WebpFrameLoader.FRAME_CACHE_STRATEGY, WebpFrameCacheStrategy.ALL)
                                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                                .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A failed load still moves the queue on after one second, so one
                                // broken asset does not stall later entries.
                                handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                try {
                                    if (roomUserCarInView != null) {
                                        roomUserCarInView.startCarAnimation();
                                    } else if (roomUserCarProtectInView != null) {
                                        roomUserCarProtectInView.startCarAnimation();
                                    }
                                    //播放载入音乐
                                    if (roomdrivecar.getSound() != null && !roomdrivecar.getSound().isEmpty() && PreferenceManager.getInstance().getLimoSound() == 1) {
                                        MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + roomdrivecar.getSound(), 0);
                                    }

                                    // Assumes the loaded drawable is a webp; any other type throws
                                    // here and falls through to the catch timer.
                                    final WebpDrawable webpDrawable = (WebpDrawable) resource;
                                    // A loop count of 1 lets the animation finish, so
                                    // onAnimationEnd fires and advances the queue.
                                    webpDrawable.setLoopCount(1);
                                    webpDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                                        @Override
                                        public void onAnimationStart(Drawable drawable) {
                                            super.onAnimationStart(drawable);
                                        }

                                        @Override
                                        public void onAnimationEnd(Drawable drawable) {
                                            super.onAnimationEnd(drawable);
                                            // Unregisters itself so the callback cannot fire again
                                            // for a later play of the same drawable.
                                            webpDrawable.unregisterAnimationCallback(this);
                                            handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                                        }
                                    });
                                } catch (Exception e) {
                                    // Fallback timing: waits the entry's animation time, then
                                    // sends the check at once. An animation time of 3000 starts
                                    // the next entry about 3 s later.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, 0);
                                        }
                                    }, roomdrivecar.getAnimation_android_time());
                                    e.printStackTrace();
                                }
                                // Returning false lets the library put the drawable into
                                // mRoomCarImg itself.
                                return false;
                            }
                        }).into(mRoomCarImg);
                    }
                }
            }

            @Override
            public void fail() {
                // A failed download skips the entry and tries the next one after one second.
                handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
            }
        });
    }

    /**
     * After reset, nothing plays again until addDriveCarView is called with a new entry.
     */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        carLinkedList.clear();
        mIsCarIn = false;
        roomUserCarInView = null;
        roomUserCarProtectInView = null;
        mRoomUserCarInView.removeAllViews();
        mRoomCarImg.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * Non-static inner class, so each message reaches this view's fields directly.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_CHECK_ROOM_IN) {
                // State is cleared before calling playDriveCarView, which sets mIsCarIn again only
                // if another entry is waiting.
                mIsCarIn = false;
                roomUserCarInView = null;
                roomUserCarProtectInView = null;
                mRoomCarImg.setVisibility(GONE);
                mRoomUserCarInView.removeAllViews();
                playDriveCarView();
            }
        }
    }

    /**
     * Picks the banner type by guard level. A null or "0" level gets the plain banner, and any
     * other value, such as "2", gets the protect banner.
     */
    private void setComeInEffect(RoomDriveCar gift) {
        if (gift == null) {
            return;
        }
        Ward_data mWard_data = gift.getWard_data();
        if (mWard_data == null || mWard_data.getLevel() == null || "0".equalsIgnoreCase(mWard_data.getLevel())) {
            roomUserCarInView = new RoomUserCarInView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(81));
            // Inserted at index 0 with full width and 81 dp height.
            mRoomUserCarInView.addView(roomUserCarInView, 0, params);
            roomUserCarInView.show(gift);
        } else {
            roomUserCarProtectInView = new RoomUserCarProtectInView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(81));
            mRoomUserCarInView.addView(roomUserCarProtectInView, 0, params);
            roomUserCarProtectInView.show(gift);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // reset runs before the player is released, so the delayed startVideoGift runnable is
        // removed and cannot reach a released controller.
        reset();
        if (roon_gift_view != null) {
            roon_gift_view.releasePlayerController();
        }
    }
}
