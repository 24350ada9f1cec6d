/*
 * Shows custom toasts centred on screen, built from the transient_notification layout with the
 * application context. A lazily created singleton keeps the latest toast in mToast, and each
 * builder cancels that toast first, so a new message replaces the one on screen instead of
 * queueing. The builders that take a duration only create and record the toast, and the caller
 * must call show().
 */
package com.pelvonor.chat.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvonor.chat.MyApplication;
import com.quavovia.huadeng.R;

import java.lang.reflect.Method;

public class ToastUtils {

    public static final String TAG = ToastUtils.class.getSimpleName();
    private static ToastUtils instance;
    private Toast mToast;
    private ToastUtils(){}

    public static ToastUtils getInstance(){
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(String msg) {
        showToast(null, msg);
    }

    public void showToast(Context mContext, String msg) {
        // On API 25 and later, for one manufacturer, the toast's window type is set to
        // TYPE_SYSTEM_ALERT through a reflective getWindowParams call before showing. If any step
        // throws, the error is printed and no toast is shown. All other devices take the plain
        // path.
        if (Build.VERSION.SDK_INT >= 25) {
            if ("smartisan".equalsIgnoreCase(Build.MANUFACTURER)) {
                try {
                    Toast toast = showToast(MyApplication.applicationContext, msg, Toast.LENGTH_SHORT);

                    // 通过反射修改 Toast 的窗口类型
                    Method method = Class.forName("android.widget.Toast").getMethod("getWindowParams");
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) method.invoke(toast);
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showToast(msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            showToast(msg, Toast.LENGTH_SHORT).show();
        }
    }

    public Toast showToast(String text, int duration) {
        cancelToast();
        final Toast toast = new Toast(MyApplication.applicationContext);
        View view = LayoutInflater.from(MyApplication.applicationContext).inflate(R.layout.transient_notification, null);
        TextView textView = (TextView) view.findViewById(com.lihang.R.id.message);
        textView.setText(text);
        toast.setView(view);
        // Any duration other than 0 (Toast.LENGTH_SHORT) becomes LENGTH_LONG, so passing 2000
        // still gives a long toast.
        if (duration == 0) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The toast is recorded so that the next builder call or cancelToast can dismiss it.
        mToast = toast;
        return toast;
    }

    public Toast showToast(Context context, String text, int duration) {
        cancelToast();
        final Toast toast = new Toast(MyApplication.applicationContext);
        View view = LayoutInflater.from(MyApplication.applicationContext).inflate(R.layout.transient_notification, null);
        TextView textView = (TextView) view.findViewById(com.lihang.R.id.message);
        textView.setText(text);
        toast.setView(view);
        if (duration == 0) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        mToast = toast;
        return mToast;
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * Cancels whichever toast is current 3 seconds after the call, which may be a newer toast
     * shown in the meantime.
     */
    public void resumeCancelToast() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
            }
        }, 3000);
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the singleton, so
     * getInstance must first run on a thread that has a looper, normally the main thread.
     */
    private Handler handler = new Handler();

}
