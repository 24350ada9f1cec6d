/*
 * Holds a fixed table that maps bracketed tags to emoji characters, in insertion order. It also
 * supplies the regex that finds tag-shaped text. Pickers list the tags by index, and text code
 * turns a matched tag into a bitmap that has the character drawn on it.
 */
package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelvonor.chat.utils.OtherUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The emoji set: each emoji is typed and sent as a tag such as "[微笑]" and drawn from its
 * Unicode character.
 */
public class EmojiManager {
    /**
     * Matches a "[", then one to four characters other than brackets, then a "]". "[微笑]" matches.
     * A longer tag is never found, and in "[[ab]" only "[ab]" matches.
     */
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");
    /**
     * A LinkedHashMap keeps the table order, so display index 0 is always "[微笑]" and the picker
     * shows the table in the order written.
     */
    private static final Map<String, String> EMOJI = new LinkedHashMap<>();

    static {
        String[][] pairs = {
                {"[微笑]", "\uD83D\uDE42"}, {"[大笑]", "\uD83D\uDE04"}, {"[哭]", "\uD83D\uDE2D"},
                {"[害羞]", "\uD83D\uDE0A"}, {"[色]", "\uD83D\uDE0D"}, {"[亲亲]", "\uD83D\uDE18"},
                {"[调皮]", "\uD83D\uDE1C"}, {"[惊讶]", "\uD83D\uDE2E"}, {"[生气]", "\uD83D\uDE20"},
                {"[可怜]", "\uD83E\uDD7A"}, {"[酷]", "\uD83D\uDE0E"}, {"[睡]", "\uD83D\uDE34"},
                {"[思考]", "\uD83E\uDD14"}, {"[汗]", "\uD83D\uDE05"}, {"[晕]", "\uD83D\uDE35"},
                {"[再见]", "\uD83D\uDC4B"}, {"[赞]", "\uD83D\uDC4D"}, {"[鼓掌]", "\uD83D\uDC4F"},
                {"[握手]", "\uD83E\uDD1D"}, {"[爱心]", "\u2764\uFE0F"}, {"[玫瑰]", "\uD83C\uDF39"},
                {"[礼物]", "\uD83C\uDF81"}, {"[蛋糕]", "\uD83C\uDF82"}, {"[太阳]", "\u2600\uFE0F"},
                {"[月亮]", "\uD83C\uDF19"}, {"[火]", "\uD83D\uDD25"}, {"[钱]", "\uD83D\uDCB0"},
        };
        for (String[] p : pairs) {
            EMOJI.put(p[0], p[1]);
        }
    }

    public static Pattern getPattern() {
        return PATTERN;
    }

    public static int getDisplayCount() {
        return EMOJI.size();
    }

    public static String getDisplayText(int index) {
        // Builds a key array on each call. An index outside 0 to getDisplayCount()-1 throws
        // ArrayIndexOutOfBoundsException.
        return EMOJI.keySet().toArray(new String[0])[index];
    }

    /**
     * The image of a tag, or null when the tag is not an emoji.
     */
    public static Drawable getDrawable(Context context, String tag) {
        String emoji = EMOJI.get(tag);
        if (emoji == null) {
            return null;
        }
        // Each call draws a new 32dp square bitmap. The text size is 80% of the side, so at 3x
        // density the side is 96 px and the text is 76.8 px.
        int size = OtherUtils.dpToPx(32);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative and the descent positive, so subtracting half their sum moves the
        // baseline far enough for the glyph to sit centered vertically. The CENTER alignment
        // centers it horizontally at size/2.
        canvas.drawText(emoji, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2f, paint);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
