/*
 * Builds inline level badges. Each public method maps a level to an index into the wealth or charm
 * resource arrays. build() then loads the icon and colour at that index and wraps them, with the
 * level number, in a LevelDrawable sized to the requested height. The drawable sets its own
 * bounds, so an image span can use it as returned. A badge draws a pill in the colour, a square
 * icon at its left end and the white bold number after it.
 */
package com.pelvonor.chat.customview.level;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Level badges for text spans: the level's colour as a rounded background, its icon and the
 * number, chosen by level range as LevelView does. height 0 means 16dp.
 */
public class LevelDrawablBuilder {

    public static Drawable getWealthDrawable(Context context, int level, int height) {
        // The index is bounded by the wealth colour array, and the same index also picks the icon.
        int index = index(level, ImageRes.WEALTH_LEVEL_BG_COLOR.length);
        return build(context, level, ImageRes.WEALTH_LEVEL_BG_COLOR[index], ImageRes.WEALTH_LEVEL_ICON[index], height);
    }

    public static Drawable getLiveLevelDrawable(Context context, int level, int height) {
        int index = index(level, ImageRes.CHARM_LEVEL_ICON.length);
        return build(context, level, ImageRes.CHARM_LEVEL_BG_COLOR[index], ImageRes.CHARM_LEVEL_ICON[index], height);
    }

    /**
     * Maps a level to a tier index in steps. Levels 0–49 go in tens (37 → 3). Levels 50–499 go in
     * fifties starting at 5 (120 → 120/50+4 = 6, 499 → 13). Levels 500–999 go in hundreds starting
     * at 14 (750 → 16, 999 → 18). 1000 and up take the last entry. The result is clamped to
     * 0..length-1, so a negative level gives 0 and a short array gives its last index.
     */
    private static int index(int level, int length) {
        int index;
        if (level < 50) {
            index = level / 10;
        } else if (level < 500) {
            index = level / 50 + 4;
        } else if (level < 1000) {
            index = (level - 500) / 100 + 14;
        } else {
            index = length - 1;
        }
        return Math.max(0, Math.min(index, length - 1));
    }

    private static Drawable build(Context context, int level, int colorId, int iconId, int height) {
        // A height of zero or less falls back to 16dp.
        int h = height > 0 ? height : OtherUtils.dpToPx(16);
        Drawable icon = null;
        // A missing or unloadable icon is logged and left null, and the badge is then drawn
        // without it.
        try {
            icon = ContextCompat.getDrawable(context, iconId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LevelDrawable drawable = new LevelDrawable(ContextCompat.getColor(context, colorId), icon, String.valueOf(level), h);
        // Bounds are set here because a span draws a drawable at its bounds. The width comes from
        // the text measured at the chosen height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), h);
        return drawable;
    }

    private static class LevelDrawable extends Drawable {
        private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Drawable icon;
        private final String text;
        private final int height;

        LevelDrawable(int color, Drawable icon, String text, int height) {
            this.icon = icon;
            this.text = text;
            this.height = height;
            bgPaint.setColor(color);
            textPaint.setColor(Color.WHITE);
            // Text is 60% of the badge height, e.g. 24px on a 40px badge.
            textPaint.setTextSize(height * 0.6f);
            textPaint.setFakeBoldText(true);
        }

        @Override
        public int getIntrinsicWidth() {
            // Width is a square of side height for the icon, plus the text width, plus a third of
            // the height as right padding. For height 48 and text measuring 30 this gives 48 + 30
            // + 16 = 94.
            return height + (int) textPaint.measureText(text) + height / 3;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // A radius of half the height turns both ends of the rect into semicircles.
            float r = b.height() / 2f;
            canvas.drawRoundRect(new RectF(b), r, r, bgPaint);
            if (icon != null) {
                icon.setBounds(b.left, b.top, b.left + b.height(), b.bottom);
                icon.draw(canvas);
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centres the text between its font top and bottom. With fm.top -40, fm.bottom 10 and
            // a 48px badge, y = top + (48 - 10 + 40)/2 = top + 39.
            float y = b.top + (b.height() - fm.bottom - fm.top) / 2f;
            // The text always starts right after the icon square, whether or not an icon was
            // loaded.
            canvas.drawText(text, b.left + b.height(), y, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha applies to the background and text paints only; the icon keeps its own alpha.
            bgPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded ends leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
