/*
 * Draws a translucent disc with a ring over its text and steps the ring's progress by one percent
 * every setTimeMillis/100 ms. start and stop post and remove the one mTick runnable, which redraws
 * and notifies the listener on each in-range step and reschedules itself. One tick past the end
 * clamps the value and stops without notifying. The type field is fixed to COUNT_BACK, so as the
 * code stands progress only counts down.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Round text view with a progress ring that runs over setTimeMillis. Progress goes in percent:
 * from 100 down to 0 with COUNT_BACK (the default), from 0 up to 100 with COUNT. The listener gets
 * every step, 0 or 100 last.
 */
public class CircleTextProgressbar extends AppCompatTextView {

    public enum ProgressType {
        COUNT, COUNT_BACK
    }

    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);
    }

    private final ProgressType mProgressType = ProgressType.COUNT_BACK;
    private long mTimeMillis = 3000;
    private int mProgress = 100;
    private int mListenerWhat;
    private OnCountdownProgressListener mListener;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Dropping any pending copy keeps a single tick chain running.
            removeCallbacks(this);
            mProgress += mProgressType == ProgressType.COUNT ? 1 : -1;
            // Counting back from 100, the listener gets 99 down to 0; the next tick makes -1, is
            // clamped to 0, and is not rescheduled.
            if (mProgress >= 0 && mProgress <= 100) {
                invalidate();
                if (mListener != null) mListener.onProgress(mListenerWhat, mProgress);
                // With the default 3000 ms each step is 30 ms, so the 100 steps take the whole
                // time.
                postDelayed(this, mTimeMillis / 100);
            } else {
                mProgress = Math.max(0, Math.min(100, mProgress));
            }
        }
    };

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        mCirclePaint.setColor(0x66000000);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * density);
    }

    public ProgressType getProgressType() {
        return mProgressType;
    }

    public void setTimeMillis(long timeMillis) {
        // A floor of 100 ms keeps each step at 1 ms or more.
        mTimeMillis = Math.max(100, timeMillis);
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        mListenerWhat = what;
        mListener = listener;
    }

    public void resetProgress() {
        mProgress = mProgressType == ProgressType.COUNT ? 0 : 100;
        invalidate();
    }

    public void start() {
        stop();
        // Start resumes from the current value unless the run has finished, in which case it
        // begins again from the start.
        if (mProgress == (mProgressType == ProgressType.COUNT ? 100 : 0)) resetProgress();
        postDelayed(mTick, mTimeMillis / 100);
    }

    public void reStart() {
        resetProgress();
        start();
    }

    public void stop() {
        removeCallbacks(mTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mRingPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The disc and ring use the shorter side and are centred in the view.
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, mCirclePaint);
        mRect.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        // Sweeps clockwise from the top; for example, progress 25 gives 90 degrees.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100f, false, mRingPaint);
        // The text is drawn last, so it sits over the disc and the ring.
        super.onDraw(canvas);
    }
}
