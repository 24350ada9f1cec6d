/*
 * Wraps a user's video tile as three nested views: this frame, a zero-elevation CardView, and an
 * inner container that fills it. The container receives the renderer view, which is created on the
 * first getTextureView call. Touch handling depends on three flags. With canTouch off, the view
 * refuses every event. A big view, or one with moving off, gets the default handling. Otherwise a
 * press-and-move drags the tile by changing its translation, and each release counts as a click.
 * splitDisplayView undoes sizing and position changes by making a view fill its parent again at
 * the origin.
 */
package com.torvalia.wtbeautylibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.benqu.wutasdk.view.WTTextureView;

/**
 * One user's video tile: a rounded card holding the container the engine renders into. A small
 * tile can be dragged when moving is on.
 */
public class ViewLive extends FrameLayout {

    private CardView cardView;
    private FrameLayout container;
    /**
     * Null until getTextureView first runs.
     */
    private View textureView;
    private String uid;
    private boolean canTouch = true;
    private boolean canMove = true;
    /**
     * All three flags start true, so a new tile takes touches but is not draggable until
     * setBigView(false) is called.
     */
    private boolean bigView = true;
    /**
     * Raw screen coordinates of the previous touch event, used to compute each drag step.
     */
    private float lastX, lastY;

    public ViewLive(Context context) {
        super(context);
        init();
    }

    public ViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewLive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        cardView = new CardView(getContext());
        cardView.setCardElevation(0);
        container = new FrameLayout(getContext());
        cardView.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(cardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CardView getCardView() {
        return cardView;
    }

    public FrameLayout getContainer() {
        return container;
    }

    /**
     * The view the beauty renderer draws into, made on first use and put into the container.
     */
    public View getTextureView() {
        if (textureView == null) {
            textureView = new WTTextureView(getContext());
            // Anything already in the container is removed when the texture view is first created.
            container.removeAllViews();
            container.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return textureView;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setBigView(boolean bigView) {
        this.bigView = bigView;
    }

    public boolean isBigView() {
        return bigView;
    }

    /**
     * Fills the parent again and returns to the parent's origin.
     */
    public void splitDisplayView(View view) {
        // The layout params must match the parent's class. FrameLayout is tested first, so a
        // parent that extends it, such as CardView, gets FrameLayout params.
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
        // setX and setY position the view through its translation, so this also cancels any offset
        // left by dragging.
        view.setX(0);
        view.setY(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so later events in it are not delivered here and
        // the touch can go to views behind.
        if (!canTouch) {
            return false;
        }
        if (!canMove || bigView) {
            return super.onTouchEvent(event);
        }
        // Only small tiles with moving on reach this switch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because view-relative ones shift as the view moves.
                // Example: a down at rawX 100 followed by a move to 130 adds 30 to translationX
                // and stores 130 as the new lastX.
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Fires on every release, including one that ends a drag, so click listeners run
                // after a move too.
                performClick();
                break;
        }
        // Consuming the down is what makes the move and up events of the same gesture reach this
        // view.
        return true;
    }
}
