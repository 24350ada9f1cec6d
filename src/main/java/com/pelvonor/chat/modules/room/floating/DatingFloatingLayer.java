/*
 * Shows one shared floating window holding a camera preview texture that is a quarter of the
 * screen wide at a 16:9 portrait ratio, and lets the user drag and tap it. The private constructor
 * builds the view, window manager and layout params once. show() adds the view to the window
 * manager and passes the texture view to RoomApiManager as the preview target. close() removes the
 * view again, and isShow keeps either call from running twice in a row. The touch listener moves
 * the window by each raw finger step, keeps it on screen and reports a short, still press to the
 * listener as a click.
 */
package com.pelvonor.chat.modules.room.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torvalia.roomlibrary.RoomApiManager;
import com.benqu.wutasdk.view.WTTextureView;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class DatingFloatingLayer {

    /**
     * Created lazily on first use, so the context given to that first getInstance call is the only
     * one ever used to inflate the view and read screen metrics.
     */
    private static DatingFloatingLayer sFloatingLayer;
    /**
     * True while mPopView is attached to the window manager; show() and close() check it so
     * addView and removeViewImmediate are not repeated.
     */
    private boolean isShow = false;
    private View mPopView;
    private WTTextureView mWTTextureView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Raw screen coordinates of the previous touch event, so each ACTION_MOVE applies only the
     * step since that event, not the distance from the first touch.
     */
    private float mPrevX;
    private float mPrevY;
    /**
     * Screen size in pixels from the context's resources, used as the clamping bounds while
     * dragging.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Texture view size: width is a quarter of the screen width and height is width*16/9.
     */
    private int mPopWidth;
    private int mPopHeight;
    private Handler mHandler = new Handler();
    private boolean isMove = false;

    /**
     * Time of ACTION_DOWN in milliseconds, compared on release to tell a tap from a longer press.
     */
    private BigDecimal mStartClickTime;
    private DatingLayerListener mListener;
    public static String ImageUrl = "";

    /**
     * show() removes this runnable from mHandler, when it is set, before adding the view, so a
     * pending token retry cannot add the view a second time.
     */
    private GetTokenRunnable mGetTokenRunnable;

    /**
     * Double-checked locking builds the instance once; context arguments after the first call are
     * ignored.
     */
    public static DatingFloatingLayer getInstance(Context context) {
        if (sFloatingLayer == null) {
            synchronized (DatingFloatingLayer.class) {
                if (sFloatingLayer == null) {
                    sFloatingLayer = new DatingFloatingLayer(context);
                }
            }
        }
        return sFloatingLayer;
    }

    /**
     * Order matters: initView sets mPopWidth and mPopHeight, and initWindowManager sets
     * mWindowManager, and initLayoutParams needs both for the start position.
     */
    private DatingFloatingLayer(Context context) {
        initView(context);
        initWindowManager(context);
        initLayoutParams(context);
        initDrag();
    }

    private void initView(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.dating_floating_layout, null);
        mWTTextureView = (WTTextureView) mPopView.findViewById(com.torvalia.roomlibrary.R.id.textureView);
        // Example: on a 1080 px wide screen the preview is 270 px wide and 270*16/9 = 480 px high,
        // with integer division.
        mPopWidth = context.getResources().getDisplayMetrics().widthPixels / 4;
        mPopHeight = mPopWidth * 16 / 9;
        // The cast requires the texture view's parent in the layout to be a FrameLayout, or it
        // throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mWTTextureView.getLayoutParams();
        layoutParams.width = mPopWidth;
        layoutParams.height = mPopHeight;
        mWTTextureView.setLayoutParams(layoutParams);
    }

    private void initWindowManager(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void initLayoutParams(Context context) {
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
        mHeight = context.getResources().getDisplayMetrics().heightPixels;
        //初始化悬浮球
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;

        // Overwrites the type passed to the constructor: from API 26 an app overlay must use
        // TYPE_APPLICATION_OVERLAY, and older versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // The window starts at the bottom right, 16 dp in from the right edge. Example: 1080x1920
        // screen, 270x480 preview, density 3 gives x = 1080-270-48 = 762 and y = 1920-480 = 1440.
        DisplayMetrics p = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(p);
        int pw = p.widthPixels;
        int ph = p.heightPixels;
        mLayoutParams.x = pw - mPopWidth - dpToPx(16);
        mLayoutParams.y = ph - mPopHeight;
    }

    private void initDrag() {
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        // 记录点击的初始位置
                        mPrevX = event.getRawX();
                        mPrevY = event.getRawY();
                        mStartClickTime = BigDecimal.valueOf(System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 更新悬浮窗的位置
                        float dX = event.getRawX() - mPrevX;
                        float dY = event.getRawY() - mPrevY;
                        // Compound assignment of a float to the int fields truncates, so any
                        // fraction of a pixel in each step is dropped.
                        mLayoutParams.x += dX;
                        mLayoutParams.y += dY;

                        mPrevX = event.getRawX();
                        mPrevY = event.getRawY();

                        // Clamps with the measured view size so the whole window stays inside
                        // mWidth by mHeight.
                        if (mLayoutParams.x < 0) {
                            mLayoutParams.x = 0;
                        }
                        if (mLayoutParams.x > mWidth - mPopView.getWidth()) {
                            mLayoutParams.x = mWidth - mPopView.getWidth();
                        }
                        if (mLayoutParams.y < 0) {
                            mLayoutParams.y = 0;
                        }
                        if (mLayoutParams.y > mHeight - mPopView.getHeight()) {
                            mLayoutParams.y = mHeight - mPopView.getHeight();
                        }


                        // Updating fails if the view is not attached, for example after close();
                        // the error is logged and the gesture goes on.
                        try {
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Uses the non-short-circuit |. A step of more than 10 px in any
                        // direction marks the gesture as a drag.
                        if (Math.abs(dX) > 10 | Math.abs(dY) > 10)
                            isMove = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // A release counts as a tap only if no step went over 10 px and under 200
                        // ms passed since ACTION_DOWN. Example: down at 1000 ms, up at 1150 ms
                        // with no large step calls onClick. ACTION_CANCEL is handled the same way.
                        BigDecimal endTime = BigDecimal.valueOf(System.currentTimeMillis());
                        // 检测是否是点击事件
                        if (!isMove && Math.abs(endTime.subtract(mStartClickTime).floatValue()) < 200) {
                            if (mListener != null) {
                                mListener.onClick();
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs after this listener.
                return false;
            }
        });
    }

    public void show(Activity activity) {
        if (!isShow) {
            if (mGetTokenRunnable != null) {
                mHandler.removeCallbacks(mGetTokenRunnable);
            }
            mWindowManager.addView(mPopView, mLayoutParams);
            //设置预览展示视图
            RoomApiManager.setPreviewView(mWTTextureView);
            isShow = true;
        }
    }

    /**
     * isShow is cleared before removal, so even if removeViewImmediate throws, the layer counts as
     * hidden and a later show() adds the view again.
     */
    public void close() {
        try {
            if (isShow) {
                isShow = false;
                mWindowManager.removeViewImmediate(mPopView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared instance so calls can be chained after getInstance().
     */
    public DatingFloatingLayer setListener(DatingLayerListener listener) {
        if (sFloatingLayer != null) {
            mListener = listener;
        }
        return sFloatingLayer;
    }

    /**
     * Tries to take an activity's window token. On success it sets the token on mLayoutParams,
     * adds the view if the activity is not finishing, and marks the layer shown. On failure it
     * clears the token and reposts mGetTokenRunnable after 100 ms.
     */
    class GetTokenRunnable implements Runnable {
        /**
         * Held weakly so a queued retry does not keep the activity alive.
         */
        private WeakReference<Activity> mActivity;
        int count = 0;

        public GetTokenRunnable(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mActivity == null) {
                return;
            }
            // Stays null if the activity was collected or its window has no token yet; the
            // exception from the chain of calls is logged.
            IBinder windowToken = null;
            try {
                windowToken = mActivity.get().getWindow().getDecorView().getWindowToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (windowToken != null) {
                try {
                    mLayoutParams.token = windowToken;
                    if (!mActivity.get().isFinishing()) {
                        mWindowManager.addView(mPopView, mLayoutParams);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mActivity = null;
                    isShow = true;
                }
            }
            // Retries stop once count reaches 10, about a second of 100 ms posts.
            count++;
            //如果获取不到，就用现在的继续执行
            mLayoutParams.token = null;
            if (count < 10 && mLayoutParams != null)
                mHandler.postDelayed(mGetTokenRunnable, 100);
        }
    }

    public interface DatingLayerListener {
        void onShow();

        void onClose();

        void onClick();
    }

    /**
     * 转换dp值
     */
    private int dpToPx(int dp) {
        // Uses the system density, not the context's. Example: 16 dp at density 2.75 gives (int)
        // 44.0 = 44 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

}
