/*
 * Shows a guide dialog whose content can flip through ViewPager pages on a timer and slides up off
 * screen when dismissed. startTurning posts an AdSwitchTask on the content layout; each run
 * advances the pager one page, wrapping to the first, and posts itself again after the same delay
 * until stopTurning removes it or turning is cleared. dismiss stops the timer first, animates the
 * content upward by screenHeight, and closes the dialog only when that animation ends.
 */
package com.pelvonor.chat.modules.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.viewpager.widget.ViewPager;

import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MengXinGuideDialog extends AppCompatDialog {

    private View contentLayout;
    /**
     * Height given to the window and the distance dismiss slides the content upward.
     */
    private int screenHeight;


    private ArrayList<ImageView> mPointViews = new ArrayList<>();
    private ViewPager viewPager;
    private boolean canTurn = false;
    /**
     * True while the page timer should run; AdSwitchTask checks it before advancing, so a run that
     * happens after the flag is cleared does nothing.
     */
    private boolean turning;
    private long autoTurningTime;
    private AdSwitchTask adSwitchTask;


    public MengXinGuideDialog(Activity context) {
        super(context, 0);
        setContentView(R.layout.dialog_mengxin_dialog);
        // The layout's root view, which dismiss slides away and the page timer posts on.
        contentLayout = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        adSwitchTask = new AdSwitchTask(this);
    }

    /**
     * Makes the window full width and screenHeight tall, dimmed behind, with a transparent,
     * unpadded background so the layout alone decides what is drawn; window animations are turned
     * off, leaving the slide in dismiss as the only exit motion.
     */
    private void setWindowAttributes() {
        Window window = this.getWindow();
        window.setDimAmount(0.6f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = screenHeight;
        window.setAttributes(attr);
        window.setWindowAnimations(0);

        // From Lollipop the content is laid out behind transparent status and navigation bars; on
        // KitKat the translucent bar flags give a similar edge-to-edge layout, and older versions
        // keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//清除透明状态栏
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//添加Flag把状态栏设为可绘制模式
                getWindow().setStatusBarColor(0x00000000);//设置状态栏为透明
                getWindow().setNavigationBarColor(0x00000000);//设置底部导航栏透明
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//4.x使用沉浸式（4.4以上）
            }
        }

    }


    @Override
    public void dismiss() {
        // Stopping first keeps a page turn from being posted while the dialog slides away.
        stopTurning();
        contentLayout.animate()
                .translationY(-screenHeight)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(240)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Calling the superclass here avoids re-entering this override, which
                        // would start the slide again instead of closing.
                        MengXinGuideDialog.super.dismiss();
                    }
                })
                .start();
    }

    /**
     * 开始自动轮播
     */
    public void startTurning(long autoTurningTime) {
        //如果开启定时任务之前已经开启了，就先停止之前的定时任务
        if (turning) {
            // removeCallbacks clears every pending post of this task, so stopping first leaves
            // only the new timer chain instead of two running side by side.
            stopTurning();
        }
        canTurn = true;
        turning = true;
        this.autoTurningTime = autoTurningTime;
        contentLayout.postDelayed(adSwitchTask, autoTurningTime);
    }

    /**
     * 停止自动轮播
     */
    public void stopTurning() {
        turning = false;
        contentLayout.removeCallbacks(adSwitchTask);
    }

    static class AdSwitchTask implements Runnable {
        /**
         * The weak reference keeps a post still queued on the view from holding a closed dialog in
         * memory; once it is cleared the run does nothing.
         */
        private final WeakReference<MengXinGuideDialog> reference;

        AdSwitchTask(MengXinGuideDialog ad) {
            this.reference = new WeakReference<>(ad);
        }

        @Override
        public void run() {
            MengXinGuideDialog ad = this.reference.get();
            if (ad != null) {
                //执行轮播图切换任务
                if (ad.viewPager != null && ad.turning) {

                    int currentItem = ad.viewPager.getCurrentItem();
                    // With 3 pages, page 2 jumps to page 0 without animation, while page 1 scrolls
                    // smoothly to page 2.
                    if (currentItem == ad.viewPager.getAdapter().getCount() - 1) {
                        //最后一个item,切换到第一个item
                        ad.viewPager.setCurrentItem(0, false);
                    } else {
                        ad.viewPager.setCurrentItem(currentItem + 1);
                    }
                    // The timer continues only by this repost, so it ends as soon as turning is
                    // false or the reference is cleared.
                    ad.contentLayout.postDelayed(ad.adSwitchTask, ad.autoTurningTime);
                }
            }
        }
    }

    public interface OnNextListener{
        void onNext();
    }
    private OnNextListener onNextListener;

    public void setOnNextListener(OnNextListener onNextListener) {
        this.onNextListener = onNextListener;
    }
}
