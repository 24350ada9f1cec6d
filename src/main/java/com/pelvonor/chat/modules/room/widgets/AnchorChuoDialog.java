/*
 * Shows a non-cancelable, centered pop-up that plays a scale animation on its content view and
 * closes itself after three seconds. Each show() restarts the animation. It then schedules a
 * delayed task that asks UserBackToStampHelper to show its stamp for the stored context and then
 * dismisses the dialog. onDetachedFromWindow drops pending callbacks so that task cannot run after
 * the window is gone. Both public constructors set up in the same order: content view, window
 * attributes, non-cancelable, then view lookup.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatDialog;

import com.pelvonor.chat.modules.room.Helper.UserBackToStampHelper;
import com.quavovia.huadeng.R;

public class AnchorChuoDialog extends AppCompatDialog {
    /**
     * Content root looked up in initView; show() animates it, so it must already be set when
     * show() runs.
     */
    public View mClAnchorChuo;

    private Context context;

    private Handler handler;

    public AnchorChuoDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_anchor_chuo);
        setWindowAttributes();
        setCancelable(false);
        initView();
    }

    private void initView() {
        mClAnchorChuo = findViewById(R.id.cl_anchor_chuo);
    }

    @Override
    public void show() {
        // Clearing any running animation first makes a repeated show() restart the scale animation
        // from its beginning.
        mClAnchorChuo.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale);
        mClAnchorChuo.startAnimation(animation);
        // The Handler is bound to the looper of the thread that calls show(), normally the main
        // thread, and the delayed task runs there.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3 * 1000 = 3000 ms after show(); the stamp is requested with the
                // constructor's context before this dialog closes itself.
                UserBackToStampHelper.getInstance().showUserBackToStamp(context);
                dismiss();
            }
        }, 3 * 1000);
        super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        if (handler != null) {
            // A null token removes every callback and message on this handler, which cancels the
            // pending auto-dismiss task.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Dims what is behind the dialog to 0.4 and uses a transparent window background so only the
     * layout's own drawing shows; the window is full width, as tall as its content, and centered.
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    public AnchorChuoDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.dialog_anchor_chuo);
        setWindowAttributes();
        setCancelable(false);
        initView();
    }

    protected AnchorChuoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
    }
}
