// Stand-in for AudioVisualizer (com.gauravk.audiovisualizer): a view fed with an audio session's waveform through android.media.audiofx.Visualizer.
package com.gauravk.audiovisualizer.base;

import android.content.Context;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.gauravk.audiovisualizer.model.AnimSpeed;
import com.gauravk.audiovisualizer.model.PositionGravity;

public abstract class BaseVisualizer extends View {
    protected byte[] mRawAudioBytes;
    protected Paint mPaint;
    protected Visualizer mVisualizer;
    protected int mColor = 0xFF000000;
    protected float mDensity = 0.25f;
    protected AnimSpeed mAnimSpeed = AnimSpeed.MEDIUM;
    protected PositionGravity mPositionGravity = PositionGravity.BOTTOM;
    protected boolean isVisualizationEnabled = true;

    public BaseVisualizer(Context context) {
        this(context, null);
    }

    public BaseVisualizer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs reach only View here, so the library's XML attributes for color, density, speed
     * and gravity have no effect, unlike AudioVisualizer, which reads them in this constructor.
     */
    public BaseVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setStyle(Paint.Style.FILL);
        init();
    }

    protected abstract void init();

    public void setAnimationSpeed(AnimSpeed animSpeed) {
        mAnimSpeed = animSpeed;
    }

    public void setColor(int color) {
        mColor = color;
        mPaint.setColor(color);
    }

    public void setRawAudioBytes(byte[] bytes) {
        mRawAudioBytes = bytes;
        invalidate();
    }

    /** Starts capturing the waveform of the given audio session; without the RECORD_AUDIO permission nothing is drawn. */
    public void setAudioSessionId(int audioSessionId) {
        release();
        try {
            mVisualizer = new Visualizer(audioSessionId);
            mVisualizer.setEnabled(false);
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    setRawAudioBytes(bytes);
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            mVisualizer.setEnabled(true);
            isVisualizationEnabled = true;
        } catch (RuntimeException e) {
            mVisualizer = null;
        }
    }

    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    public void show() {
        isVisualizationEnabled = true;
    }

    public void hide() {
        isVisualizationEnabled = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
