/*
 * Shows a loading dialog with an animated image and an optional message, held in one shared
 * instance. show builds the dialog once and shows it again on later calls. hide dismisses it and
 * drops the shared instance when it is called from the Activity that owns the dialog.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class PopLoading {

    private static PopLoading _instance;
    private Dialog popupWindow;
    /**
     * Kept across shows; a null or empty value leaves the message view as it was.
     */
    private String text;

    public static PopLoading getInstance() {
        if (_instance == null) {
            _instance = new PopLoading();
        }
        return _instance;
    }

    public PopLoading setText(String text) {
        this.text = text;
        return _instance;
    }

    public void show(Context context) {
        if (context == null) return;
        try {
            if (popupWindow == null) {
                View contentView = LayoutInflater.from(context).inflate(R.layout.customview_poploading, null);
                ImageView animationImage = (ImageView) contentView.findViewById(R.id.imageView_title);
                animationImage.setImageDrawable(context.getResources().getDrawable(R.drawable.loading_anim));
                popupWindow = new Dialog(context, R.style.Dialog_Not_Fullscreen);
                popupWindow.setContentView(contentView);
                popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
                // The animation starts once, when the dialog is built, and later shows do not
                // restart it.
                AnimationDrawable animation = (AnimationDrawable) animationImage.getDrawable();
                animation.start();
            } else {
                // If the dialog belongs to this same Activity, it is dismissed here and shown
                // again below; a dialog from another Activity is left alone and still reused.
                if (context == OtherUtils.scanForActivity(popupWindow.getContext())) {
                    popupWindow.dismiss();
                }
            }
            if (text != null && !text.isEmpty()) {
                ((TextView) popupWindow.findViewById(R.id.textView_content)).setText(text);
            }
            if (context instanceof Activity && !((Activity) context).isFinishing() && !popupWindow.isShowing()) {
                popupWindow.show();
            }
        } catch (Exception e) {
            // Errors are printed and not passed to the caller.
            e.printStackTrace();
        }
    }

    public void hide(Context context) {
        if (context == null) return;
        if (context instanceof Activity) {
            try {
                // Ignored unless the context is the Activity the dialog was built on; the state is
                // cleared even when that Activity is finishing.
                if (popupWindow != null && context == OtherUtils.scanForActivity(popupWindow.getContext())) {
                    if (!((Activity) context).isFinishing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = null;
                    _instance = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
