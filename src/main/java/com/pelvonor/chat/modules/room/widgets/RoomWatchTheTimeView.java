/*
 * A treasure-box widget with a countdown. setData takes the box image, the remaining seconds and a
 * click state: "0" starts a countdown unless one is already running, "1" pulses the box and hides
 * the timer, and "2" stops everything. A Chronometer serves only as a once-a-second tick source.
 * Each tick works out the remaining seconds from elapsedRealtime and mCountDownBase, writes mm:ss,
 * and at zero or below stops the timer, pulses the box, hides the timer and may fire
 * OnCountDownListener. isFirstCountDown is false while a countdown is running and true after any
 * stop or reset.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class RoomWatchTheTimeView extends ConstraintLayout {
    public ConstraintLayout mClDownTime;
    private Chronometer mCountDownTime;
    public SimpleDraweeView mSdvTreasureBox;
    public OnCountDownListener mListener;
    /**
     * The elapsedRealtime in milliseconds when the current countdown began. Ticks use its
     * whole-second part.
     */
    private long mCountDownBase = 0;
    /**
     * True when no countdown is running. It blocks setData "0" from restarting a countdown that is
     * already ticking.
     */
    private boolean isFirstCountDown = true;
    /**
     * The last remaining-seconds value, returned by getTime. States "1" and "2" zero it, and a
     * tick that lands past zero can leave it negative.
     */
    private long mTime = 0;
    /**
     * Timer text size, width and height in pixels, read from the view's attributes.
     */
    public int mTimeSize;
    public int mTimeWidth;
    public int mTimeHeight;

    public RoomWatchTheTimeView(Context context) {
        this(context, null);
    }

    public RoomWatchTheTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomWatchTheTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(final Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.room_watch_the_time_view, this, true);
        mSdvTreasureBox = findViewById(R.id.sdv_treasure_box);
        mClDownTime = findViewById(R.id.cl_down_time);
        mCountDownTime = (Chronometer) findViewById(R.id.fragment_count_down_time);
        isFirstCountDown = true;
        // The defaults used when an attribute is absent are 12dp for text size, 52dp for width and
        // 18dp for height, converted to pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoomWatchTheTimeView);
        // styleable indices: 0 = height, 1 = text size, 2 = width
        mTimeSize = a.getDimensionPixelSize(1, OtherUtils.dpToPx(12));
        mTimeWidth = a.getDimensionPixelSize(2, OtherUtils.dpToPx(52));
        mTimeHeight = a.getDimensionPixelSize(0, OtherUtils.dpToPx(18));
        // The TypedArray must be recycled once the values are read.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the attribute sizes to the timer container after inflation finishes.
        LayoutParams layoutParams = (LayoutParams) mClDownTime.getLayoutParams();
        layoutParams.width = mTimeWidth;
        layoutParams.height = mTimeHeight;
        mClDownTime.setLayoutParams(layoutParams);
        // Uses COMPLEX_UNIT_PX because mTimeSize is already in pixels; the default sp unit would
        // scale it a second time.
        mCountDownTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeSize);
    }

    public void setFirstCountDown(boolean isFirstCountDown) {
        this.isFirstCountDown = isFirstCountDown;
    }

    public void setShowTime(boolean show) {
        mClDownTime.setVisibility(show ? VISIBLE : GONE);
    }

    public void setData(String img, final long watch_time, String watch_click) {
        if (mSdvTreasureBox != null) {
            mSdvTreasureBox.setImageURI(OtherUtils.getFileUrl(img));
            // watch_click must be non-null, because switching on a null String throws. Any other
            // value only updates the image.
            switch (watch_click) {
                case "0":
                    if (isFirstCountDown) {
                        mTime = watch_time;
                        // For example, setData(img, 90, "0") with no countdown running stores 90
                        // and starts counting down from 01:30.
                        setCountDownTimeStart(watch_time);
                    }
                    break;
                case "1":
                    mTime = 0;
                    mSdvTreasureBox.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale));
                    mClDownTime.setVisibility(View.GONE);
                    // Stopping the chronometer halts the ticks, so the end-of-countdown listener
                    // cannot fire later.
                    mCountDownTime.stop();
                    isFirstCountDown = true;
                    break;
                case "2":
                    mTime = 0;
                    isFirstCountDown = true;
                    if (mSdvTreasureBox.getAnimation() != null) {
                        mSdvTreasureBox.getAnimation().cancel();
                        mSdvTreasureBox.clearAnimation();
                        mSdvTreasureBox.setAnimation(null);
                    }
                    mCountDownTime.stop();
                    mClDownTime.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public long getTime() {
        return mTime;
    }

    public void setCountDownTimeStart(final long watch_time) {
        if (mCountDownTime == null) {
            return;
        }
        if (watch_time > 0) {
            // The first start resets the chronometer's base. Otherwise only the private base
            // moves, which is harmless because each tick overwrites the text.
            if (isFirstCountDown) {
                long baseTime = SystemClock.elapsedRealtime();
                mCountDownTime.setBase(baseTime);
                mCountDownBase = baseTime;
            } else {
                mCountDownBase = SystemClock.elapsedRealtime();
            }
            mClDownTime.setVisibility(View.VISIBLE);
            // Each call replaces the tick listener, which captures this call's watch_time.
            mCountDownTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // The whole seconds of both clocks are truncated separately. For example,
                    // watch_time 90, base 1000500 ms and now 1030200 ms give 1030 - 1000 = 30, so
                    // time is 60 and the text is "01:00".
                    long time = watch_time - (SystemClock.elapsedRealtime() / 1000 - mCountDownBase / 1000);
                    mTime = time;
                    int hour = (int) (time / 3600);
                    int minute = (int) ((time - hour * 3600) / 60);
                    int second = (int) (time - hour * 3600 - minute * 60);
                    // Hours are not displayed. For example, 3725 seconds gives hour 1, minute 2,
                    // second 5, which shows as "02:05".
                    String minuteText = minute < 10 ? "0" + minute : minute + "";
                    String times = minuteText + ":" + (second < 10 ? "0" + second : second + "");
                    mCountDownTime.setText(times);
                    // && binds tighter than ||, so the countdown stops when all parts are zero or
                    // when any part is negative. At time -1, integer division gives hour 0, minute
                    // 0 and second -1.
                    if (hour == 0 && minute == 0 && second == 0 || hour < 0 || minute < 0 || second < 0) {
                        mCountDownTime.setText("00:00");
                        mCountDownTime.stop();
                        isFirstCountDown = true;
                        mSdvTreasureBox.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale));
                        mClDownTime.setVisibility(GONE);
                        // The listener fires only when the stopping tick computed exactly 0. A
                        // tick that first lands on a negative value stops silently.
                        if (mTime == 0 && mListener != null) {
                            mListener.countDownListener();
                        }
                    } else {
                        if (mSdvTreasureBox.getAnimation() != null) {
                            mSdvTreasureBox.getAnimation().cancel();
                            mSdvTreasureBox.clearAnimation();
                            mSdvTreasureBox.setAnimation(null);
                        }
                        // Marks the countdown as running after its first non-final tick.
                        isFirstCountDown = false;
                    }
                }
            });
            mCountDownTime.start();
        } else {
            // A non-positive watch_time never starts the chronometer: it clears the box animation
            // and hides the timer.
            if (mSdvTreasureBox.getAnimation() != null) {
                mSdvTreasureBox.getAnimation().cancel();
                mSdvTreasureBox.clearAnimation();
                mSdvTreasureBox.setAnimation(null);
            }
            isFirstCountDown = true;
            mClDownTime.setVisibility(View.GONE);
        }
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.mListener = listener;
    }

    public interface OnCountDownListener {
        void countDownListener();
    }
}
