/*
 * Plays a one-shot room level-up effect. show() blanks the label, makes the view visible and loads
 * an image from a URL with Fresco; once the final image is set and the view is still visible,
 * loadingSuccess() writes "LV." plus the level, fades image and label in, holds, then fades them
 * out and hides the view. The working flag covers the whole sequence, so show() calls made before
 * it finishes are dropped rather than queued; it is cleared when the fade-out ends, when the load
 * yields no image or when the load fails.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class RoomLevelUpAnimationView extends ConstraintLayout {
    /**
     * True from show() until the fade-out ends or the load ends without an image; prevents
     * overlapping runs.
     */
    private boolean working = false;
    private TextView tv_level_up;
    private SimpleDraweeView sdv_room_level_up;

    public RoomLevelUpAnimationView(Context context) {
        super(context);
        init();
    }

    public RoomLevelUpAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomLevelUpAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.room_level_up_animation, this, true);
        sdv_room_level_up = findViewById(R.id.sdv_room_level_up);
        tv_level_up = findViewById(R.id.tv_level_up);
    }

    public void show(final int level, String url) {
        // A second call while a run is active is ignored, not queued.
        if (working) return;

        working = true;

        // textView留空
        tv_level_up.setText("");
        setVisibility(VISIBLE);

        BaseControllerListener loadListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                // A null image clears working but leaves visibility as it is; a failure also hides the view.
                if (imageInfo == null) {
                    working = false;
                } else {
                    // The visibility check skips the text and fades if the view was hidden while
                    // the image was loading.
                    if (getVisibility() == VISIBLE) loadingSuccess(level);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                working = false;
                setVisibility(GONE);
            }
        };

        // setOldController hands the previous controller to the drawee view for reuse, and
        // autoplay starts an animated image as soon as it is set.
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setControllerListener(loadListener)
                .setUri(OtherUtils.getFileUrl(url))
                .setAutoPlayAnimations(true)
                .setOldController(sdv_room_level_up.getController()).build();
        sdv_room_level_up.setController(draweeController);
    }

    private void loadingSuccess(int level) {
        // 设置文字
        String s = "LV." + level;
        tv_level_up.setText(s);

        // 设置动画
        sdv_room_level_up.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sdv_room_level_up.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The image alpha ends at 0, which is where the next run's fade to 1
                        // starts.
                        sdv_room_level_up.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The flag and visibility are reset only when the image fade ends;
                                // the label fades in parallel with no listener.
                                working = false;
                                setVisibility(GONE);
                            }
                        }).start();
                        tv_level_up.animate().alpha(0f).setDuration(200).start();
                    }
                }, 2600);

            }
        }).start();

        // 设置动画
        tv_level_up.animate().alpha(1f).setDuration(200).start();
    }
}
