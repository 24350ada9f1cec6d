// Stand-in for the TIM demo UI's VoiceSendingView (com.tencent.qcloud.ui): the "recording" overlay with an elapsed-time chronometer.
package com.tencent.qcloud.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VoiceSendingView extends LinearLayout {
    private final View mMic;
    private final Chronometer mChronometer;
    private final TextView mHint;

    public VoiceSendingView(Context context) {
        this(context, null);
    }

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float d = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xAA000000);
        bg.setCornerRadius(10 * d);
        setBackground(bg);
        mMic = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF4B4B);
        mMic.setBackground(dot);
        addView(mMic, new LayoutParams((int) (40 * d), (int) (40 * d)));
        mChronometer = new Chronometer(context);
        mChronometer.setTextColor(0xFFFFFFFF);
        addView(mChronometer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHint = new TextView(context);
        mHint.setTextColor(0xFFFFFFFF);
        mHint.setText("手指上滑，取消发送");
        addView(mHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBase() {
        mChronometer.setBase(SystemClock.elapsedRealtime());
    }

    public void setOnChronometerTickListener(Chronometer.OnChronometerTickListener listener) {
        mChronometer.setOnChronometerTickListener(listener);
    }

    public void showRecording() {
        mChronometer.start();
        // A blinking red dot takes the place of the TIM demo's frame-animated microphone image.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        mMic.startAnimation(blink);
    }

    public void release() {
        mChronometer.stop();
        mMic.clearAnimation();
    }
}
