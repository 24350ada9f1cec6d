/*
 * Runs a gift combo button: a ring drains over three seconds, taps and holds send again and refill
 * it, and the owner learns of each event through one listener with action codes. Two runnables
 * carry the state: mProgressTick adds 30 ms per step until the combo ends, and mRepeatSend fires
 * every 200 ms once a hold passes 500 ms. Touch handling chooses between them, and mLongPressed
 * stops the release that ends a hold from also sending a tap. stop halts both without clearing the
 * count, and rest also clears it.
 */
package com.pelvonor.chat.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round combo button shown after a gift is sent. A ring counts down the combo time; each tap sends
 * again (action 1) and restarts the ring, holding it sends repeatedly (action 4), the first touch
 * closes the combo hint (action 2) and the end of the ring closes the combo (action 3).
 */
public class GiftEffectButton extends View {

    private static final int ACTION_SEND = 1;
    private static final int ACTION_TOUCH = 2;
    private static final int ACTION_END = 3;
    private static final int ACTION_SEND_REPEAT = 4;

    private static final long COMBO_TIME = 3000;
    /**
     * 3000 / 30 gives 100 ring steps per combo.
     */
    private static final long STEP = 30;
    private static final long REPEAT_DELAY = 200;

    public interface OnActionListener {
        void onAction(int action);
    }

    private OnActionListener mActionListener;
    private int mCombo;
    private long mElapsed;
    private boolean mRunning;
    private boolean mLongPressed;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            mElapsed += STEP;
            invalidate();
            // At the end mElapsed stays at 3000, so onDraw still draws the ring branch, but with a
            // zero sweep.
            if (mElapsed >= COMBO_TIME) {
                mRunning = false;
                if (mActionListener != null) mActionListener.onAction(ACTION_END);
            } else {
                postDelayed(this, STEP);
            }
        }
    };

    private final Runnable mRepeatSend = new Runnable() {
        @Override
        public void run() {
            // Marking the hold makes the coming ACTION_UP skip its single send.
            mLongPressed = true;
            restartProgress();
            if (mActionListener != null) mActionListener.onAction(ACTION_SEND_REPEAT);
            // Repeats every 200 ms until release, cancel, stop or detach removes it.
            postDelayed(this, REPEAT_DELAY);
        }
    };

    public GiftEffectButton(Context context) {
        this(context, null);
    }

    public GiftEffectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftEffectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mBgPaint.setColor(0xffff4d81);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public void setActionListener(OnActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Starts (or restarts) the combo ring.
     */
    public void startProgressAnimation() {
        restartProgress();
    }

    private void restartProgress() {
        // Removing the pending tick first keeps one chain running however often sends arrive.
        removeCallbacks(mProgressTick);
        mElapsed = 0;
        mRunning = true;
        invalidate();
        postDelayed(mProgressTick, STEP);
    }

    public void updateCombo(int combo) {
        mCombo = combo;
        invalidate();
    }

    /**
     * Stops the ring without ending the combo.
     */
    public void stop() {
        removeCallbacks(mProgressTick);
        removeCallbacks(mRepeatSend);
        // mElapsed is kept, so a stopped ring stays drawn at its last length.
        mRunning = false;
    }

    /**
     * Back to the start: ring stopped and combo count cleared.
     */
    public void rest() {
        stop();
        mElapsed = 0;
        mCombo = 0;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLongPressed = false;
                // Fires on every down; the listener decides what the first touch closes.
                if (mActionListener != null) mActionListener.onAction(ACTION_TOUCH);
                // A hold of 500 ms turns into repeated sends.
                postDelayed(mRepeatSend, 500);
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mRepeatSend);
                // A tap sends once and refills the ring; a release after a hold sends nothing
                // more.
                if (!mLongPressed) {
                    restartProgress();
                    if (mActionListener != null) mActionListener.onAction(ACTION_SEND);
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mRepeatSend);
                return true;
        }
        // Actions not handled above, such as moves, go to the base View.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing both runnables on detach stops posted ticks and repeats once the view leaves
        // the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float stroke = mRingPaint.getStrokeWidth();
        // The disc is one stroke width smaller than the view, so the ring sits around its edge.
        canvas.drawCircle(cx, cy, size / 2f - stroke, mBgPaint);
        if (mRunning || mElapsed > 0) {
            mRect.set(cx - size / 2f + stroke / 2, cy - size / 2f + stroke / 2, cx + size / 2f - stroke / 2, cy + size / 2f - stroke / 2);
            // The ring shows the time left; for example, 750 ms elapsed gives 360 × 2250 / 3000 =
            // 270 degrees.
            canvas.drawArc(mRect, -90, 360f * (COMBO_TIME - mElapsed) / COMBO_TIME, false, mRingPaint);
        }
        // With no combo count yet, a fixed label is shown.
        String text = mCombo > 0 ? "x" + mCombo : "连击";
        // Shifting by half of descent + ascent centres the text vertically on cy.
        canvas.drawText(text, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
