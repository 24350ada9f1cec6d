/*
 * Holds a live view that switches between a small floating window, a quarter of the screen width
 * wide, and a layout that fills its parent. In window mode the view can be dragged by touch and is
 * kept inside the screen and below the status bar; a short tap is turned into a click. positionX
 * and positionY hold the last floating position. Drags and the setters update them, and switching
 * back to window mode puts the view there again. Full screen moves the view to the parent's corner
 * without clearing them.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvonor.chat.utils.OtherUtils;

/***
 * 悬浮窗
 */

public class ViewLiveGroup extends FrameLayout {

    private float mTouchStartX;//按下时的X坐标
    private float mTouchStartY;//按下时的Y坐标

    private long startTime;
    private boolean isClick;
    /**
     * Screen and status bar sizes are read once, at construction. Field initializers run after
     * super(), so getContext() is already set here.
     */
    private int statusBarHeight = OtherUtils.getStatusBarHeight(getContext());
    private int screenWidth = OtherUtils.getScreenWidth(getContext());
    private int screenHeight = OtherUtils.getScreenHeight(getContext());
    private float positionX;
    private float positionY;
    private boolean isDraggable;

    public ViewLiveGroup(Context context) {
        super(context);
    }

    public ViewLiveGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLiveGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sizes the window at a 19:6 height-to-width ratio and places it at the left edge, two thirds
     * down the screen; for example, screenHeight 1920 gives Y = 640 * 2 = 1280. positionX and
     * positionY stay 0, so a later changeViewToWindow goes to the top-left unless they were set or
     * dragged.
     */
    public void init() {
        winDisplayView(this, 19, 6);

        setX(0);
        setY((screenHeight / 3) * 2);
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public void setDraggable(boolean draggable) {
        isDraggable = draggable;
    }

    public void changeViewToFullScreen() {
        setDraggable(false);
        splitDisplayView(this);
    }

    public void changeViewToWindow() {
        setDraggable(true);
        winDisplayView(this, 16, 9);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed while the view is fixed or has no visible child, so they go on
        // to the views behind it.
        if (!isDraggable) {
            return false;
        }

        boolean canChildMove = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                canChildMove = true;
                break;
            }
        }

        if (!canChildMove) {
            return false;
        }

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = false;
                startTime = System.currentTimeMillis();
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float mX = event.getX(); //当前的X坐标
                float mY = event.getY(); //当前的Y坐标
                // Either axis must move more than 5 px from the down point before the view
                // moves.
                if (Math.abs(mTouchStartX - mX) > 5 || Math.abs(mTouchStartY - mY) > 5) {
                    // Subtracting the touch offset inside the view keeps the finger over the same
                    // point of it. For example, screenWidth 1080, view width 270, rawX 1000 and
                    // touch start x 50 give 950, which is clamped to 810.
                    float realX = x - mTouchStartX;
                    if (realX <= 0) realX = 0;
                    if (realX >= screenWidth - getWidth()) realX = screenWidth - getWidth();
                    positionX = realX;
                    setX(realX);
                    float realY = y - mTouchStartY;
                    // Y is kept between the bottom of the status bar and the screen bottom minus
                    // the view height.
                    if (realY <= statusBarHeight) realY = statusBarHeight;
                    if (realY >= screenHeight - getHeight()) realY = screenHeight - getHeight();
                    positionY = realY;
                    setY(realY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Press duration alone decides a click: an up within 100 ms of the down fires
                // callOnClick, however far the finger moved.
                if (System.currentTimeMillis() - startTime > 100) {
                    isClick = false;
                } else {
                    isClick = true;
                }
                break;
        }
        if (isClick) {
            callOnClick();
        } else {
            // Down events, moves under the 5 px threshold and long presses are consumed, so the
            // rest of the gesture keeps reaching this view; only a click returns false, after
            // firing.
            return true;
        }
        return false;
    }

    /**
     * 悬浮窗时设置布局
     */
    private void winDisplayView(View view, int widthOrientation, int heightOrientation) {
        WindowManager vm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Without a WindowManager, size and position are left as they were.
        if (vm == null) {
            return;
        }
        vm.getDefaultDisplay().getMetrics(outMetrics);
        // Integer math: on a 1080 px display the width is 270, so 16:9 gives 270 * 16 / 9 = 480 px
        // high and init's 19:6 gives 5130 / 6 = 855 px.
        int windowsWidth = outMetrics.widthPixels / 4;
        int windowsHeight = windowsWidth * widthOrientation / heightOrientation;

        ViewParent parent = view.getParent();
        // The params class matches the parent type so that the parent's layout uses the params;
        // other parents get plain ViewGroup params.
        if (parent instanceof FrameLayout) {
            view.setLayoutParams(new FrameLayout.LayoutParams(windowsWidth, windowsHeight));
        } else if (parent instanceof LinearLayout) {
            view.setLayoutParams(new LinearLayout.LayoutParams(windowsWidth, windowsHeight));
        } else if (parent instanceof RelativeLayout) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(windowsWidth, windowsHeight));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(windowsWidth, windowsHeight));
        }

        view.setX(positionX);
        view.setY(positionY);
    }

    /**
     * 非悬浮窗时布局占满父布局
     */
    private void splitDisplayView(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof FrameLayout) {
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (parent instanceof LinearLayout) {
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (parent instanceof RelativeLayout) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The view moves to the parent's origin but positionX and positionY are kept, so
        // changeViewToWindow returns it to its last floating spot.
        view.setX(0);
        view.setY(0);
    }
}
