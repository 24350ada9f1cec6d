package com.pelvonor.chat.customview.htmlcontent;

/**
 * Gets the URL of a link tapped in text made by HtmlSpannableStringBuilder.
 */
public interface HtmlUrlSpanClickListener {
    void onUrlClick(String url);
}
