/*
 * Shows a short-lived banner at the top of the screen by adding a view directly to the
 * WindowManager. The singleton keeps one PushNoticeDialog for the context it was built with and
 * holds that context weakly. show() reuses the banner for the same context and rebuilds it when
 * the context changes or has been cleared. An activity lifecycle callback removes the banner and
 * forgets the context when that activity is destroyed. Each show resets the text and touch
 * handling, makes the view visible, and schedules a hide after two seconds. Touches can open the
 * chat, swipe the banner away, or restart that timer.
 */
package com.tencent.qcloud.timchat.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;

public class PushNoticeView {
    /**
     * The weak reference stops the singleton from keeping a destroyed activity alive; it starts
     * empty, so the first show always takes the "no context" branch.
     */
    private WeakReference<Context> contextWeakReference = new WeakReference<>(null);

    private PushNoticeDialog pushNoticeDialog = null;

    /**
     * Guards against registering the callbacks with the Application more than once.
     */
    private boolean lifecycleRegistered = false;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the activity the banner was built for triggers cleanup: its view is removed
            // from the WindowManager and the context is forgotten, so the next show builds a fresh
            // banner.
            if (contextWeakReference.get() == activity) {
                if (pushNoticeDialog != null) {
                    pushNoticeDialog.dismiss();
                    pushNoticeDialog = null;
                }
                contextWeakReference = new WeakReference<>(null);
            }
        }
    };

    public static final PushNoticeView getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final PushNoticeView INSTANCE = new PushNoticeView();
    }

    public void show(Context context, String nickname, String content, View.OnClickListener listener){
        // Callbacks are registered from the first Activity context passed in; until one arrives,
        // no cleanup runs on destroy.
        if (!lifecycleRegistered && context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleRegistered = true;
        }
        // There are three cases. With no remembered context, the new one is stored and an existing
        // banner is detached (show re-adds it) or a new one is built. With the same context, the
        // banner is reused and only built if missing. With a different context, the old banner is
        // detached and a new one is built for the new context.
        if (contextWeakReference.get() == null){
            contextWeakReference = new WeakReference<>(context);
            if (pushNoticeDialog != null){
                pushNoticeDialog.dismiss();
            }else {
                pushNoticeDialog = new PushNoticeDialog(contextWeakReference.get());
            }

        }else {
            if (contextWeakReference.get() == context){
                if (pushNoticeDialog == null){
                    pushNoticeDialog = new PushNoticeDialog(contextWeakReference.get());
                }
            }else {
                contextWeakReference = new WeakReference<>(context);
                if (pushNoticeDialog != null){
                    pushNoticeDialog.dismiss();
                }
                pushNoticeDialog = new PushNoticeDialog(contextWeakReference.get());
            }
        }

        // Data is set before show, so the new text and touch listener are in place when the view
        // becomes visible.
        pushNoticeDialog.setData(nickname, content, listener);

        pushNoticeDialog.show();

    }

    /**
     * Detaches the banner view but keeps the dialog and context, so the next show for the same
     * context re-adds the same view.
     */
    public void close(Activity activity){
        if (pushNoticeDialog != null){
            pushNoticeDialog.dismiss();
        }

    }

    /**
     * Wraps one view added straight to the WindowManager. mHasShown tracks whether rootView is
     * attached: show attaches it, dismiss detaches it, and hide only sets it to GONE.
     */
    class PushNoticeDialog{
        private final Context context;
        private View rootView;
        private TextView tv_nickname, tv_content;

        private WindowManager.LayoutParams wmParams;
        private WindowManager mWindowManager;

        PushNoticeDialog(Context context){
            this.context = context;
            init();
        }

        private void init() {
            createFloatWindow(context);
            tv_nickname = rootView.findViewById(R.id.tv_nickname);
            tv_content = rootView.findViewById(R.id.tv_content);
            // Handler() binds to the current thread's Looper, so the banner must be built on a
            // thread that has one, such as the main thread.
            handler = new Handler();
        }

        public void setData(String nickname, String content, View.OnClickListener listener){
            // Clears any scroll offset left by an earlier swipe, so the banner reappears in place.
            rootView.setScrollY(0);
            // A fresh listener on each call binds the tap to the latest message's click listener.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                boolean shouldClose = false;
                float downY;
                private long currentTimeMillis;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The outcome is decided on release. A swipe past the threshold hides the
                    // banner. A release under 100 ms after the down (for example at 80 ms) runs
                    // the click and hides it. A slower release (for example at 300 ms) restarts a
                    // 2 s auto-hide and snaps the view back.
                    if (event.getAction() == MotionEvent.ACTION_UP){
                        if (shouldClose){
                            hide();
                            rootView.setScrollY(0);
                        }else {
                            if (System.currentTimeMillis() - currentTimeMillis < 100){
                                if (listener != null){
                                    listener.onClick(v);
                                }
                                hide();
                            }else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hide();
                                    }
                                }, 2000);
                                rootView.setScrollY(0);
                            }
                        }
                    }

                    // A new GestureDetector is built for every event; its callbacks record the
                    // down time, the start Y and the close decision in the enclosing listener's
                    // fields, and onDown returning true keeps the gesture's later events coming.
                    return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            currentTimeMillis = System.currentTimeMillis();
                            downY = e.getY();
                            // Cancels any pending auto-hide while the finger is down, so the
                            // banner stays visible during the touch.
                            handler.removeCallbacksAndMessages(null);
                            return true;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            float currentY = e2.getY();
                            // The distance is positive when the finger moves up. For example,
                            // going from y=120 to y=60 gives 60 px, and the content scrolls up by
                            // 60 px. Closing is armed once the distance exceeds 10 dp in pixels
                            // (30 px at density 3).
                            int scrollDistance = (int)(downY - currentY);
                            shouldClose = scrollDistance > OtherUtils.dpToPx(10);
                            if (scrollDistance > 0){
                                rootView.setScrollY(scrollDistance);
                            }

                            return false;
                        }
                    }).onTouchEvent(event);
                }
            });

            // Both fields are cleared first, so an empty nickname or content does not leave the
            // previous message's text behind.
            tv_nickname.setText("");
            if (!TextUtils.isEmpty(nickname)) {
                tv_nickname.setText(nickname);
            }
            tv_content.setText("");
            if (!TextUtils.isEmpty(content)){
                tv_content.setText(Html.fromHtml(content));
            }

        }

        private void createFloatWindow(Context context) {
            wmParams = new WindowManager.LayoutParams();
            mWindowManager = getWindowManager(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.transient_notification2, null);
            int paddingTop = OtherUtils.dpToPx(12);
            // On API 23+ the check uses canDrawOverlays; on older versions it checks whether the
            // SYSTEM_ALERT_WINDOW permission is granted to the package.
            boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? Settings.canDrawOverlays(context)
                    : context.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                // With overlay permission, API 26+ uses TYPE_APPLICATION_OVERLAY and older
                // versions use TYPE_SYSTEM_ALERT; without it, an application window type is used
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                paddingTop += ScreenUtil.getStatusBarHeight(context);//系统层显示时去除状态栏高度
            } else {
                wmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
            }
            wmParams.format = 1;
            // NOT_FOCUSABLE leaves focus and key input with the app underneath, and DIM_BEHIND
            // darkens the content behind the banner by dimAmount.
            wmParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.gravity = Gravity.START | Gravity.TOP;
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.dimAmount = 0.5f;
            wmParams.windowAnimations = R.style.CustomEditDialogAnim;

            // The view is attached as soon as the banner is constructed, so mHasShown starts true
            // and a later dismiss will remove it.
            mWindowManager.addView(rootView, wmParams);

            // Sides get 12 dp of padding; the top gets 12 dp, plus the status bar height when the
            // banner is drawn as an overlay.
            rootView.setPadding(OtherUtils.dpToPx(12), paddingTop, OtherUtils.dpToPx(12), 0);
            mHasShown = true;
        }

        private WindowManager getWindowManager(Context context) {
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            return mWindowManager;
        }

        private boolean mHasShown;
        private Handler handler;

        /**
         * The view stays attached, so a later show only needs to make it visible again.
         */
        public synchronized void hide() {
            handler.removeCallbacksAndMessages(null);
            rootView.setVisibility(View.GONE);
        }

        public synchronized void show() {
            // The view is re-attached only after a dismiss. If addView throws, the error is
            // printed and the flag is still set.
            if (!mHasShown) {
                try {
                    mWindowManager.addView(rootView, wmParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mHasShown = true;
            rootView.setVisibility(View.VISIBLE);
            handler.removeCallbacksAndMessages(null);
            // Any earlier timer is removed first, so the banner always hides 2000 ms after the
            // most recent show.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 2_000);
        }

        public synchronized void dismiss() {
            // The view is removed only while attached, and the flag is cleared even if the removal
            // threw.
            if (mHasShown) {
                try {
                    handler.removeCallbacksAndMessages(null);
                    mWindowManager.removeView(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mHasShown = false;
        }

    }
}
