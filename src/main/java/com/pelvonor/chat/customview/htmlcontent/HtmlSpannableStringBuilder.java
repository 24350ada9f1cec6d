/*
 * Parses HTML with Html.fromHtml, then swaps every URLSpan for a ClickableSpan with the same range
 * and flags that passes the URL string to the listener. Null or empty input gives an empty
 * builder.
 */
package com.pelvonor.chat.customview.htmlcontent;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Turns HTML text into spannable text whose links call the listener instead of opening a browser.
 */
public class HtmlSpannableStringBuilder {

    public static SpannableStringBuilder translateToSpannableString(Context context, String html, final HtmlUrlSpanClickListener listener) {
        if (TextUtils.isEmpty(html)) return new SpannableStringBuilder();
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // The spans are collected into an array first, so replacing them inside the loop does not
        // disturb the iteration.
        URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        for (final URLSpan urlSpan : urlSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            // Start, end and flags are read before removal because removing the span loses them.
            // Removing it means a tap runs only the replacement, not the default link action.
            builder.removeSpan(urlSpan);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // With a null listener the links do nothing when tapped.
                    if (listener != null) listener.onUrlClick(urlSpan.getURL());
                }
            }, start, end, flags);
        }
        return builder;
    }
}
