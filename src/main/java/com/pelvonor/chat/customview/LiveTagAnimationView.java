/*
 * Plays a local animated drawable in a Fresco SimpleDraweeView inside a horizontal row inflated
 * from a layout. The constructors inflate the layout, and onFinishInflate finds the drawee and
 * starts playback, so the animation only starts when this view is itself inflated from XML.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quavovia.huadeng.R;

/**
 * 动画view
 */
public class LiveTagAnimationView extends LinearLayout {

    private SimpleDraweeView mSdvAnimation;

    /**
     * 本地动画资源
     */
    private final static Uri animationUri =
            new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(R.drawable.zb_1_1s_webp_maker))
                    .build();

    public LiveTagAnimationView(Context context) {
        super(context);
        init();
    }

    public LiveTagAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveTagAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LiveTagAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        inflate(getContext(), R.layout.live_tag_view, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSdvAnimation = findViewById(R.id.sdv_animation);
        play();
    }

    private void play() {
        // Fresco must be initialized before this builder is requested. Passing the current
        // controller lets Fresco reuse it, and auto-play starts the animation once it is loaded.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(animationUri)
                .setAutoPlayAnimations(true).setOldController(mSdvAnimation.getController())
                .build();
        mSdvAnimation.setController(controller);
    }
}
