package com.pelvonor.chat.customview.textview;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Draws the spanned text with a shadow set by setShadowLayer (radius, dx, dy, colour).
 */
public class ShadowColorSpan extends CharacterStyle {

    private float radius, dx, dy;
    private int color;

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        if (radius > 0) tp.setShadowLayer(radius, dx, dy, color);
    }
}
