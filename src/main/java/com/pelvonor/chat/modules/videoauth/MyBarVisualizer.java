/*
 * Draws a bar visualizer from the raw audio bytes held by the base visualizer, with bars that
 * glide toward new heights over several frames. Each batch samples evenly spaced bytes into new
 * target heights. The next mMaxBatchCount draws then move every bar from its previous target to
 * the new one, and each bar is drawn centred vertically.
 */
package com.pelvonor.chat.modules.videoauth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.gauravk.audiovisualizer.base.BaseVisualizer;
import com.gauravk.audiovisualizer.model.AnimSpeed;
import com.gauravk.audiovisualizer.model.PositionGravity;

import java.util.Random;

/*
 *bar可视化
 */
public class MyBarVisualizer extends BaseVisualizer {

    private static final int BAR_MIN_POINTS = 3;
    private static final int BAR_MAX_POINTS = 120;

    /**
     * Bar count; mSrcY and mDestY each hold one value per bar.
     */
    private int nPoints;
    private float mBarWidth;
    private float[] mSrcY;
    private float[] mDestY;
    /**
     * Frames drawn so far in the current batch; 0 means the next draw starts a new batch.
     */
    private int nBatchCount;
    private int mMaxBatchCount;
    private Random mRandom;

    private Rect mClipBounds;

    public MyBarVisualizer(Context context) {
        super(context);
    }

    public MyBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBarVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Scaled by the base class's density, and never fewer than 3 bars.
        nPoints = (int) (BAR_MAX_POINTS * mDensity);
        if (nPoints < BAR_MIN_POINTS)
            nPoints = BAR_MIN_POINTS;

        // -1 marks the bar width and start positions as not yet set; the first onDraw fills them
        // from the canvas.
        mBarWidth = -1;
        nBatchCount = 0;
        setAnimationSpeed(mAnimSpeed);

        mRandom = new Random();
        mClipBounds = new Rect();

        mSrcY = new float[nPoints];
        mDestY = new float[nPoints];
    }

    @Override
    public void setAnimationSpeed(AnimSpeed animSpeed) {
        super.setAnimationSpeed(animSpeed);
        // Frames per batch. An AnimSpeed constant with ordinal 1 gives 3 frames, so bars advance
        // by 1/3, 2/3 and then reach their target.
        mMaxBatchCount = 4 - mAnimSpeed.ordinal();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // get clip bounds
        if (mBarWidth == -1) {
            canvas.getClipBounds(mClipBounds);
            // Integer division: a 1080 px wide canvas with 120 bars gives 9 px per bar slot.
            mBarWidth = canvas.getWidth() / nPoints;
            for (int i = 0; i < mSrcY.length; i++) {
                float pos = mPositionGravity == PositionGravity.TOP ? mClipBounds.top : mClipBounds.bottom;
                mSrcY[i] = pos;
                mDestY[i] = pos;
            }
        }

        if (isVisualizationEnabled && mRawAudioBytes != null) {
            if (mRawAudioBytes.length == 0)
                return;

            if (nBatchCount == 0) {
                // start a new batch

                // a random previous target, reused as the target of the last bar
                float midSrcY = mDestY[mRandom.nextInt(nPoints)];
                // Bytes per bar. For example, 1024 bytes over 120 bars gives 8, so the bars sample
                // indices 8, 16, …, 960.
                int bytesStep = mRawAudioBytes.length / nPoints;
                for (int i = 0; i < mSrcY.length; i++) {
                    int byteIndex = (int) Math.ceil(bytesStep * (i + 1f));
                    float newH = 0;
                    // An index past the end leaves the height at 0.
                    if (byteIndex < mRawAudioBytes.length)
                        newH = (byte) (128 + Math.abs(mRawAudioBytes[byteIndex])) * canvas.getHeight() / 128 + canvas.getHeight();
                    newH = mPositionGravity == PositionGravity.TOP ? mClipBounds.bottom - newH : mClipBounds.top + newH;

                    // The old target becomes the new start, so each batch continues from where the
                    // last one ended.
                    mSrcY[i] = mDestY[i];
                    mDestY[i] = newH;
                }
                // The last bar takes a random earlier target instead of its sampled height.
                mDestY[mSrcY.length - 1] = midSrcY;
            }
            nBatchCount++;

            // draw the bars
            for (int i = 0; i < mSrcY.length; i++) {
                // Linear step from start to target by nBatchCount/mMaxBatchCount; the bar reaches
                // its target exactly on the batch's last frame.
                float newY = mSrcY[i] + ((float) nBatchCount / mMaxBatchCount) * (mDestY[i] - mSrcY[i]);
                float startX = (i * mBarWidth + mBarWidth / 2);
                float barHeight = canvas.getHeight() - newY;
                // Centres the bar on the canvas: the line spans half of barHeight above and half
                // below the vertical middle.
                newY = barHeight / 2 + canvas.getHeight() / 2f;
                canvas.drawLine(startX, newY, startX, newY - barHeight, mPaint);
            }

            // Resets after the final frame so the following draw samples fresh bytes.
            if (nBatchCount == mMaxBatchCount)
                nBatchCount = 0;
        }

        // Called after the bars are drawn so the base class can finish the frame.
        super.onDraw(canvas);
    }

}
