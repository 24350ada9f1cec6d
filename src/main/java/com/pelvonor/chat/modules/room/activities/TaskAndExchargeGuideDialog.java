/*
 * Shows a full-height, non-cancelable overlay that copies the task icon from the screen below at
 * the same vertical position, so that only that icon can be tapped. show(view, playing) stores and
 * hides the original view, places the overlay copy, and sets its image state. A tap on the copy
 * restores the original, closes the dialog and opens RoomTaskActivity. show(view, playing) must
 * run before any tap, because it stores the view that the click handler restores.
 */
package com.pelvonor.chat.modules.room.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class TaskAndExchargeGuideDialog extends AppCompatDialog {
    private SimpleDraweeView jifenTaskAnimationView;
    /**
     * Full display height in pixels, used as the window height in setWindowAttributes; it must be
     * set before that call.
     */
    private int screenHeight;
    private SimpleDraweeView parentJifenTaskAnimationView;

    public TaskAndExchargeGuideDialog(Activity context) {
        super(context);
        // getRealSize gives the full display size including system bar areas, while heightPixels
        // in the fallback branch may leave those areas out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Point point = new Point();
            context.getWindowManager().getDefaultDisplay().getRealSize(point);
            screenHeight = point.y;
        } else {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        setWindowAttributes();
        // Back presses and outside touches do not close the dialog, so tapping the animation view
        // is the only way out.
        setCancelable(false);
        setContentView(R.layout.dialog_task_and_excharge_guide);

        jifenTaskAnimationView = findViewById(R.id.jifen_task_animation);
        jifenTaskAnimationView.setOnClickListener(v ->{
            // The original icon is shown again before the dialog closes, undoing the INVISIBLE set
            // in show.
            parentJifenTaskAnimationView.setVisibility(View.VISIBLE);
            dismiss();
            context.startActivity(new Intent(context, RoomTaskActivity.class));
        } );
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // The screen behind is dimmed to half, the background is made transparent and the decor
        // padding is removed, so the layout fills the window edge to edge.
        window.setDimAmount(0.5f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = screenHeight;
        window.setAttributes(lp);
        // Passing 0 turns off window enter and exit animations.
        window.setWindowAnimations(0);

        // Lay the dialog out behind transparent status and navigation bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    public void show(SimpleDraweeView view, int playing) {
        this.parentJifenTaskAnimationView = view;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) jifenTaskAnimationView.getLayoutParams();
        // The copy's top margin is the original's screen y minus the status bar height; for
        // example, y 300 with an 80 px status bar gives a margin of 220.
        lp.topMargin = location[1] - OtherUtils.getStatusBarHeight(getContext());
        jifenTaskAnimationView.setLayoutParams(lp);
        // The original is hidden so that only the overlay copy is visible.
        view.setVisibility(View.INVISIBLE);
        updateJifenTaskLayoutStatus(playing);
        show();
    }


    public void updateJifenTaskLayoutStatus(int type) {
        switch (type) {
            case 1:
                // The tag caches the current state, so repeated calls with type 1 keep the running
                // animation instead of rebuilding its controller.
                if (jifenTaskAnimationView.getTag() == null || 1 != (int) jifenTaskAnimationView.getTag()) {
                    jifenTaskAnimationView.setTag(1);
                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setOldController(jifenTaskAnimationView.getController())
                            .setAutoPlayAnimations(true)
                            .setUri(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.icon_zbj_mrrw_play)).build())
                            .build();
                    jifenTaskAnimationView.setController(draweeController);
                }
                jifenTaskAnimationView.setEnabled(true);
                break;
            case 2:
            // Types 0 and 2 both show the static icon and drop any animation controller.
            case 0:
                jifenTaskAnimationView.setTag(0);
                jifenTaskAnimationView.setController(null);
                jifenTaskAnimationView.setImageResource(R.drawable.icon_zbj_mrrw);
                jifenTaskAnimationView.setEnabled(true);
                break;
            case 3:
                // Type 3 clears the image and leaves the enabled state as it was; any type other
                // than 0 to 3 changes nothing.
                jifenTaskAnimationView.setTag(3);
                jifenTaskAnimationView.setController(null);
                jifenTaskAnimationView.setImageBitmap(null);
                break;
        }
    }
}
