/*
 * Draws a short text label on a filled rounded rectangle sized to the text plus fixed padding. The
 * constructor parses both colors, sets the paints and padding, and calls cal once. cal fixes the
 * width, height and background rectangle that draw and the intrinsic size getters reuse.
 */
package com.pelvonor.chat.customview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TaskLimitTagDrawable extends Drawable {

    private int mTextSize = 10;
    private Paint mBackgroundPaint, mTxtPaint;
    private RectF mRectFBackground;
    private String content;
    private int mWidth, mHeight, mPaddingTop, mPaddingBottom, mPaddingLeft, mPaddingRight;

    public TaskLimitTagDrawable(String colorBg, String colorTxt, String content) {
        this.content = content;

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // color fails construction.
        mBackgroundPaint.setColor(Color.parseColor(colorBg));

        mTxtPaint = new Paint();
        mTxtPaint.setTextSize(dpToPx(mTextSize));
        mTxtPaint.setColor(Color.parseColor(colorTxt));
        mTxtPaint.setStyle(Paint.Style.FILL);
        mTxtPaint.setStrokeWidth(8);

        mPaddingTop = dpToPx(2);
        mPaddingBottom = dpToPx(2);
        mPaddingLeft = dpToPx(4);
        mPaddingRight = dpToPx(5);

        cal();
        setBounds(0, 0, mWidth, mHeight);
    }

    private void cal() {
        Rect mBounds = new Rect();
        // Tight glyph bounds; content must be non-null. At density 2 the padding is 4, 4, 8 and 10
        // px, so a 40 by 14 px text bound gives a 58 by 22 px tag.
        mTxtPaint.getTextBounds(content, 0, content.length(), mBounds);
        int txtWidth = mBounds.width();
        int txtHeight = mBounds.height();

        txtHeight = Math.max(0, txtHeight);
        mHeight = mPaddingTop + txtHeight + mPaddingBottom;
        mWidth = mPaddingLeft + txtWidth + mPaddingRight;

        mRectFBackground = new RectF(0, 0, mWidth, mHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(0, 0);
        canvas.drawRoundRect(mRectFBackground, dpToPx(2), dpToPx(2), mBackgroundPaint);
        Paint.FontMetrics fontMetrics = mTxtPaint.getFontMetrics();
        // Offset from the vertical center to the baseline that centers the font's top-to-bottom
        // box. With top -20 and bottom 5, dy is 7.5, and with centerY 11 the baseline is 18.5.
        float dy = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float offsetY = mRectFBackground.centerY() + dy;
        // Drawing starts at (0,0), not at getBounds(), and the constructor sets the bounds to the
        // intrinsic size to match.
        canvas.drawText(content, mPaddingLeft, offsetY, mTxtPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    private static int dpToPx(int dp){
        // Uses the system display density and truncates, so 5dp at density 1.5 becomes 7px.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

}
