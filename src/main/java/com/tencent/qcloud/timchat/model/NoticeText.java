package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

/**
 * The text of a system notice, read from its custom content JSON: "content" (or "text"), which
 * may hold HTML font markup, and an optional leading icon "img".
 */
public class NoticeText {
    private String content = "";
    private String imgUrl = "";

    public NoticeText(String customContent) {
        if (customContent == null) return;
        try {
            JSONObject json = new JSONObject(customContent);
            content = json.optString("content", json.optString("text"));
            imgUrl = json.optString("img");
        } catch (Exception e) {
            content = customContent;
        }
    }

    public String getContent() {
        return content;
    }

    /**
     * The icon's full address, or "" when the notice has none.
     */
    public String getImgUrl() {
        return imgUrl == null || imgUrl.trim().isEmpty() ? "" : OtherUtils.getFileUrl(imgUrl);
    }

    /**
     * Plain text of the notice (markup removed), as the conversation list previews it.
     */
    public String getFromateString() {
        if (content == null) return null;
        return Html.fromHtml(content).toString();
    }

    /**
     * The notice with its icon (when loaded) in front; text without its own colour markup takes
     * colorRes.
     */
    public SpannableStringBuilder getSpannableString(Context context, Bitmap img, int colorRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (img != null) {
            Drawable drawable = new BitmapDrawable(context.getResources(), img);
            int height = OtherUtils.dpToPx(16);
            int width = img.getHeight() == 0 ? height : img.getWidth() * height / img.getHeight();
            drawable.setBounds(0, 0, width, height);
            SpannableString icon = new SpannableString("img ");
            icon.setSpan(new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(icon);
        }
        int start = builder.length();
        builder.append(Html.fromHtml(content == null ? "" : content));
        if (!content.contains("<font")) {
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
