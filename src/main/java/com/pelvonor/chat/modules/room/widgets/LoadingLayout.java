/*
 * Controls a room loading overlay that can show a Lottie loading panel, an offline panel or a
 * cover image. Each public state method first sets the visibility of the whole root and then
 * switches the sub-views. Every sub-view is null-checked, so a layout that lacks one of them still
 * works.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quavovia.huadeng.R;

public class LoadingLayout {
    private View mRootView;
    private ImageView ivLoadingBg;
    private View viewOffline;
    private View viewLoading;
    private TextView tvLoadingDesc;
    private LottieAnimationView lottieAnimationView;

    public LoadingLayout(Context context, View parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout to that root and returns the root
        // itself. mRootView is therefore the parent passed in, so setVisibility shows or hides
        // that parent, and findViewById searches all of it.
        mRootView = inflater.inflate(R.layout.loading_layout, (ViewGroup) parent);
        initViews();
    }

    public ImageView getLoadingBgView() {
        return ivLoadingBg;
    }

    /**
     * A null drawable keeps whatever image the cover already shows and only makes it visible.
     */
    public void showLoadingCover(Drawable drawable) {
        setVisibility(View.VISIBLE);

        if (ivLoadingBg != null) {
            ivLoadingBg.setVisibility(View.VISIBLE);
            if (drawable != null) {
                ivLoadingBg.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Clears the cover drawable as well as hiding it, so the image is not held after loading. The
     * offline panel is left as it was.
     */
    public void loadFinish() {
        setVisibility(View.GONE);

        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
        if (viewLoading != null) {
            viewLoading.setVisibility(View.GONE);
        }
        if (ivLoadingBg != null) {
            ivLoadingBg.setImageDrawable(null);
            ivLoadingBg.setVisibility(View.GONE);
        }
    }

    /**
     * resumeAnimation continues Lottie from its current frame instead of starting over. Showing
     * the loading panel also hides the offline panel.
     */
    public void showLoading() {
        setVisibility(View.VISIBLE);

        if (lottieAnimationView != null) {
            lottieAnimationView.resumeAnimation();
        }
        if (viewLoading != null) {
            viewLoading.setVisibility(View.VISIBLE);
        }
        if (viewOffline != null) {
            viewOffline.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike loadFinish, this leaves the cover image and its drawable in place.
     */
    public void hideLoading() {
        setVisibility(View.GONE);

        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
        if (viewLoading != null) {
            viewLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the offline panel in place of the loading panel. The Lottie animation is not cancelled
     * here.
     */
    public void showOfflineView() {
        setVisibility(View.VISIBLE);

        if (viewOffline != null) {
            viewOffline.setVisibility(View.VISIBLE);
        }
        if (viewLoading != null) {
            viewLoading.setVisibility(View.GONE);
        }
    }

    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    public int getVisibility() {
        return mRootView.getVisibility();
    }

    /**
     * The generic return type lets each field assignment choose the cast.
     */
    private <T extends View> T findViewById(int resourceId) {
        return mRootView.findViewById(resourceId);
    }

    private void initViews() {
        viewOffline = findViewById(R.id.ll_room_offline);
        viewLoading = findViewById(R.id.ll_room_loading);
        ivLoadingBg = findViewById(R.id.iv_loading_bg);
        tvLoadingDesc = findViewById(R.id.textView_loading);
        lottieAnimationView = findViewById(R.id.animation_view);
    }
}
