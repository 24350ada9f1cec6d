/*
 * Image span that can carry a short label. The centred image comes from CenterImageSpan, and
 * draw() then writes the text set by setText over it, vertically centred on the line's text.
 * Without a drawable the span takes no width and draws nothing.
 */
package com.pelvonor.chat.customview.textview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.pelvonor.chat.customview.CenterImageSpan;

/**
 * A badge image with a short text drawn over it (fans club name and level, role texts), centred on
 * the line. A span without a drawable takes no room.
 */
public class ImageTextSpan extends CenterImageSpan {
    /**
     * Kept here so getDrawable, getSize and draw all use this one instance and can check it for
     * null.
     */
    private final Drawable drawable;
    private String text;
    private int textSize;
    private int textColor;
    private int textLeft;

    public ImageTextSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
        this.drawable = drawable;
    }

    /**
     * Text size and left offset are in pixels. textLeft is measured from the drawable's left
     * bound.
     */
    public void setText(String text, int textSize, int textColor, int textLeft) {
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.textLeft = textLeft;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (drawable == null) {
            return 0;
        }
        return super.getSize(paint, text, start, end, fm);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence t, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        if (drawable == null) {
            return;
        }
        super.draw(canvas, t, start, end, x, top, y, bottom, paint);
        if (text == null || text.isEmpty()) {
            return;
        }
        // A copy of the paint, so the size and colour set here don't leak into the paint the
        // layout passes to later spans.
        Paint textPaint = new Paint(paint);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Finds the line's text centre; ascent is negative, so ascent -30 and descent 8 on
        // baseline y = 100 give 100 - 11 = 89. The baseline then moves down by half the label's
        // own ascent+descent, which puts the label's centre on that line.
        float centerY = y + (fm.descent + fm.ascent) / 2f;
        Paint.FontMetrics tfm = textPaint.getFontMetrics();
        float baseline = centerY - (tfm.ascent + tfm.descent) / 2f;
        canvas.drawText(text, x + drawable.getBounds().left + textLeft, baseline, textPaint);
    }
}
