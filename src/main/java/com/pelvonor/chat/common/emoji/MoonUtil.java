/*
 * Finds EmojiManager tags in text and puts an ImageSpan over each one, leaving the characters in
 * place. Whole strings go through identifyFaceExpression, and the typed range of an edit box goes
 * through the public replaceEmoticons. Both use one private routine that matches inside a slice
 * and shifts the offsets back to the full text.
 */
package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;

/**
 * Turns emoji tags in text into emoji images (the tags and images come from EmojiManager).
 */
public class MoonUtil {
    /**
     * Spans in edit boxes are drawn at 60% of the 32dp bitmap, about 19dp.
     */
    private static final float DEF_SCALE = 0.6f;

    public static SpannableString identifyFaceExpression(Context context, String value, int align, float scale) {
        // A null value becomes an empty span with nothing to replace.
        SpannableString span = new SpannableString(value == null ? "" : value);
        replaceEmoticons(context, span, 0, span.length(), align, scale);
        return span;
    }

    /**
     * These overloads take scale before align, the reverse of identifyFaceExpression. The flag of
     * the second overload is not used.
     */
    public static SpannableString makeSpannableStringTags(Context context, String value, float scale, int align) {
        return identifyFaceExpression(context, value, align, scale);
    }

    public static SpannableString makeSpannableStringTags(Context context, String value, float scale, int align, boolean bTagClickable) {
        return identifyFaceExpression(context, value, align, scale);
    }

    /**
     * Replaces the tags inside the range just typed into an edit box.
     */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        // Skips empty ranges and ranges that run past the text. For example, start 3 and count 3
        // on a text of length 5 need 6 characters, so nothing is done.
        if (count <= 0 || editable.length() < start + count) {
            return;
        }
        replaceEmoticons(context, editable, start, count, ImageSpan.ALIGN_BOTTOM, DEF_SCALE);
    }

    private static void replaceEmoticons(Context context, Spanned text, int start, int count, int align, float scale) {
        CharSequence part = text.subSequence(start, start + count);
        // Matching runs on the slice, so matcher offsets are relative to it and must have start
        // added back when the span is set.
        Matcher matcher = EmojiManager.getPattern().matcher(part);
        while (matcher.find()) {
            Drawable drawable = EmojiManager.getDrawable(context, matcher.group());
            // Tag-shaped text that isn't in the table, such as "[abc]", stays as plain text.
            if (drawable == null) {
                continue;
            }
            // For example, an intrinsic width of 96 px at scale 0.6 gives bounds 57 px wide.
            int width = (int) (drawable.getIntrinsicWidth() * scale);
            int height = (int) (drawable.getIntrinsicHeight() * scale);
            drawable.setBounds(0, 0, width, height);
            ((android.text.Spannable) text).setSpan(new ImageSpan(drawable, align),
                    start + matcher.start(), start + matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
