/*
 * Plays a gift effect inside a DialogFragment, either as an mp4 through the VideoGiftView player
 * or as an animated image through Fresco, and dismisses when it ends. setGiftItem must run before
 * the view is created, because onViewCreated starts showAnimation only when a gift is set.
 * showAnimation picks the format, downloads the media through GiftHelper, and hands the local
 * paths to showWebp, which branches on effect_type. The mIsActivityDestory flag, set by
 * setActivityDestory and cleared by setGiftItem, makes late download and image callbacks stop
 * instead of showing media for a host that is going away. onDestroy releases the video player that
 * initView set up.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.VideoGiftView;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.helper.GiftHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.ss.ugc.android.alpha_player.IMonitor;
import com.ss.ugc.android.alpha_player.IPlayerAction;
import com.ss.ugc.android.alpha_player.model.ScaleType;
import com.quavovia.huadeng.R;

public class GiftEffectDialogFragment extends DialogFragment {

    private SimpleDraweeView mSdvWebp;
    private GiftEffectMusicManager mMusicManager;
    private GiftList.GiftItem mGiftItem;
    /**
     * True once the host has reported its destruction; checked before any media is shown.
     */
    private boolean mIsActivityDestory = false;

    /**
     * Marks the host as gone and dismisses at once; pending callbacks then see the flag and return
     * or dismiss.
     */
    public void setActivityDestory(boolean isActivityDestory) {
        mIsActivityDestory = isActivityDestory;
        dismiss();
    }

    private VideoGiftView video_gift_view;
    /**
     * Either "webp" or "mp4", set in showAnimation and read in showWebp to choose the player.
     */
    private String effect_type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMusicManager = GiftEffectMusicManager.getInstance();
    }

    public void setGiftItem(GiftList.GiftItem giftItem) {
        this.mGiftItem = giftItem;
        // A new gift clears the destroyed flag, so it can play even after an earlier
        // setActivityDestory call.
        mIsActivityDestory = false;
    }

    private void showAnimation() {
        if (mGiftItem != null && (!TextUtils.isEmpty(mGiftItem.getEffect_pic())
                || !TextUtils.isEmpty(mGiftItem.getEffect_mp4()))) {

            // The mp4 wins when both are present: with a picture "a.webp" and an mp4 "a.mp4",
            // effect_type becomes "mp4" and showUrl is built from the mp4 name; with only a
            // picture it stays "webp".
            String showUrl = OtherUtils.getFileUrl(mGiftItem.getEffect_pic());
            effect_type = "webp";
            if (!TextUtils.isEmpty(mGiftItem.getEffect_mp4())) {
                effect_type = "mp4";
                showUrl = OtherUtils.getFileUrl(mGiftItem.getEffect_mp4());
            }

            // The first callback argument is the local path of whichever file showUrl pointed to,
            // mp4 or picture, whatever its parameter name says.
            GiftHelper.getInstance().downLoadMedias(showUrl, OtherUtils.getFileDomainUrl(mGiftItem.getEffect_audio()), new GiftHelper.OnDownLoadWebpListener() {
                @Override
                public void downloadSuccess(String webpUri, String audioPath) {
                    // Exceptions here are caught and the dialog is dismissed.
                    try {
                        showWebp(webpUri, audioPath, mGiftItem.getEffect_length());
                    } catch (Exception e) {
                        GiftEffectDialogFragment.this.dismiss();
                    }
                }

                @Override
                public void fail() {
                    GiftEffectDialogFragment.this.dismiss();
                }

            });
        } else {
            // Without media the dialog stays 3000 ms; this needs mSdvWebp, which exists because
            // showAnimation runs only from onViewCreated.
            mSdvWebp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GiftEffectDialogFragment.this.dismiss();
                }
            }, 3000);
        }
    }

    private void showWebp(String webpUri, final String audioPath, long timeLength) throws Exception {
        // Skips all playback if the host was destroyed while the download ran.
        if (mIsActivityDestory) {
            return;
        }
        if (TextUtils.equals(effect_type, "mp4")) {
            // The video start is posted 200 ms later on a Handler bound to the calling thread's
            // looper; this branch never touches mSdvWebp, and the player's endAction handles the
            // dismissal.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    video_gift_view.startVideoGift(webpUri);
                }
            }, 200);
        } else {
            if (mSdvWebp != null) {
                // Clears the previous image and background so only this effect shows.
                mSdvWebp.getHierarchy().setBackgroundImage(getResources().getDrawable(R.color.transparent));
                mSdvWebp.getHierarchy().reset();
                mSdvWebp.setVisibility(View.VISIBLE);

                ImageRequest webpRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + webpUri)).build();
                ControllerListener listener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                        // The image can finish loading after the host is gone, so the flag is
                        // checked again here.
                        if (mIsActivityDestory) {
                            GiftEffectDialogFragment.this.dismiss();
                            return;
                        }
                        if (animatable != null) {
                            animatable.start();

                            if (mMusicManager != null && audioPath != null)
                                mMusicManager.StartMusic(audioPath, 0);

                            // timeLength acts as milliseconds: a length of 4000 stops the music
                            // and dismisses four seconds after the animation starts.
                            mSdvWebp.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mMusicManager != null)
                                        mMusicManager.stop();
                                    dismiss();
                                }
                            }, timeLength);
                        } else {
                            // A still image has no animation to start, so no music plays, but the
                            // dialog still closes after the same length.
                            mSdvWebp.postDelayed(() -> dismiss(), timeLength);
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        GiftEffectDialogFragment.this.dismiss();
                    }
                };

                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(listener)
                        .setImageRequest(webpRequest)
                        .setOldController(mSdvWebp.getController())
                        .build();
                mSdvWebp.setController(draweeController);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift_effect, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a gift nothing plays and nothing schedules a dismiss.
        if (mGiftItem != null) {
            showAnimation();
        }

    }


    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the fragment adds content, so it is done
        // while the dialog is being created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void initView(View view) {
        mSdvWebp = view.findViewById(R.id.sdv_webp);
        // A click listener makes the view clickable, so taps on the effect are consumed by it; the
        // same holds for the video view below.
        mSdvWebp.setOnClickListener(view1 -> {
        });

        video_gift_view = view.findViewById(R.id.video_gift_view);
        video_gift_view.setOnClickListener(view13 -> {
        });
        // The player is prepared on every view creation, before any mp4 can be started.
        initVideoGiftView();
    }

    private void initVideoGiftView() {
        IPlayerAction playerAction = new IPlayerAction() {
            @Override
            public void startAction() {

            }

            @Override
            public void onVideoSizeChanged(int mVideoWidth, int mVideoHeight, ScaleType scaleType) {

            }

            // When playback finishes, the player view is ended and the dialog closes; start, size
            // changes and monitor reports are ignored.
            @Override
            public void endAction() {
                video_gift_view.endView();
                GiftEffectDialogFragment.this.dismiss();
            }
        };
        IMonitor monitor = new IMonitor() {

            @Override
            public void monitor(boolean b, String s, int i, int i1, String s1) {

            }
        };
        // The top activity from MyApplication serves as both context and lifecycle owner, so it
        // must implement LifecycleOwner or the cast throws.
        video_gift_view.initPlayerController(MyApplication.getInstance().getTopAct(), (LifecycleOwner) MyApplication.getInstance().getTopAct(), playerAction, monitor);
    }


    @Override
    public void onDestroy() {
        // Releases the player set up in initVideoGiftView before the fragment is torn down.
        video_gift_view.releasePlayerController();
        super.onDestroy();
    }
}
