/*
 * Shows a gift's visual effect in a full-screen, transparent, dimmed dialog and closes itself when
 * the effect ends. Callers pass the gift with setData before show, because show reads it. show
 * downloads the effect picture and audio through GiftHelper, and on success showWebp loads the
 * local file into the drawee view with Fresco. When Fresco delivers an animatable image, the
 * animation and music start together, and a delayed task stops the music and dismisses after the
 * gift's effect length. The dismiss listener also stops the music whenever the dialog closes,
 * including on download or load failure.
 */
package com.pelvonor.chat.modules.avchat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.helper.GiftHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class GiftEffectDialog extends AppCompatDialog {

    /**
     * Drawee view that plays the downloaded effect; its handler also runs the delayed dismiss
     * tasks.
     */
    private SimpleDraweeView sdv_webp;
    private GiftEffectMusicManager musicManager;
    private GiftList.GiftItem giftItem;

    private Context context;


    public GiftEffectDialog(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    /**
     * Runs from the constructor: window attributes are applied before the layout is set, and the
     * drawee view is looked up only after setContentView, since findViewById needs the inflated
     * content.
     */
    private void init() {
        musicManager = GiftEffectMusicManager.getInstance();
        this.setWindowAttributes();
        setContentView(R.layout.dialog_gift_effect);

        sdv_webp = (SimpleDraweeView) this.findViewById(R.id.sdv_webp);
    }

    private void setWindowAttributes() {
        Window window = this.getWindow();
        // A color value of 0 is fully transparent, so only the effect and the 0.4 dim behind it
        // are visible; zero decor padding lets the content reach the screen edges.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.4f);

        // Stops music on any dismissal, so a failed load or an early close does not leave audio
        // playing.
        this.setOnDismissListener((dialogInterface) -> {
            if (musicManager != null)
                musicManager.stop();
        });
    }


    /**
     * Returns this so calls can chain, as in new GiftEffectDialog(ctx).setData(item).show(); it
     * must come before show.
     */
    public GiftEffectDialog setData(GiftList.GiftItem giftItem) {
        this.giftItem = giftItem;

        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The immersive flag exists from API 19, so older versions keep the normal system bars;
        // this runs each time the dialog starts, reapplying full screen.
        if (Build.VERSION.SDK_INT >= 19) {
            if (getWindow() != null)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    public void show() {
        super.show();
        // Proceeds only if a gift is set and has an effect picture or mp4; otherwise the dialog
        // stays up for 3000 ms and then closes.
        if (giftItem != null && (!TextUtils.isEmpty(giftItem.getEffect_pic())
                || !TextUtils.isEmpty(giftItem.getEffect_mp4()))) {

            // The picture name goes through getFileUrl and the audio name through
            // getFileDomainUrl; on success the callback receives local paths for both, and on
            // failure the dialog just closes.
            GiftHelper.getInstance().downLoadMedias(OtherUtils.getFileUrl(this.giftItem.getEffect_pic())
                    , OtherUtils.getFileDomainUrl(giftItem.getEffect_audio()), new GiftHelper.OnDownLoadWebpListener() {
                        @Override
                        public void downloadSuccess(String webpUri, String audioPath) {
                            showWebp(webpUri, audioPath, giftItem.getEffect_length());
                        }

                        @Override
                        public void fail() {
                            GiftEffectDialog.this.dismiss();
                        }

                    });
        } else {
            sdv_webp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GiftEffectDialog.this.dismiss();
                }
            }, 3000);
        }
    }

    private void showWebp(String webpUri, final String audioPath, long timeLength) {
        if (sdv_webp != null) {
            // Clears any previous image and background so a reused view shows only this effect.
            sdv_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            sdv_webp.getHierarchy().reset();
            sdv_webp.setVisibility(View.VISIBLE);

            // The downloaded path is local, so it is turned into a file URI for Fresco.
            ImageRequest webpRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + webpUri)).build();
            ControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                    if (animatable != null) {
                        animatable.start();

                        // Music starts only once the animation is running, and a null audio path
                        // gives a silent effect.
                        if (musicManager != null && audioPath != null)
                            musicManager.StartMusic(audioPath, 0);

                        // timeLength is used as milliseconds: an effect length of 5000 keeps the
                        // dialog up for five seconds after the animation starts.
                        sdv_webp.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (musicManager != null)
                                    musicManager.stop();
                                dismiss();
                            }
                        }, timeLength);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    GiftEffectDialog.this.dismiss();
                }
            };

            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(listener)
                    .setImageRequest(webpRequest)
                    .setOldController(sdv_webp.getController())
                    .build();
            sdv_webp.setController(draweeController);
        }
    }


}
