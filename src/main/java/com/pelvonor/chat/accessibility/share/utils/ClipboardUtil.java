/*
 * Reads and writes plain text on the system clipboard through ClipboardManager, returning an empty
 * string when the service or a clip is missing.
 */
package com.pelvonor.chat.accessibility.share.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * <pre>
 *     desc   : 剪贴板工具类
 * </pre>
 */
public class ClipboardUtil {

    /**
     * 设置剪贴板内容
     */
    public static void setPrimaryClip(Context context, CharSequence label, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // ClipData.newPlainText stores the text as one item with a text/plain description
            // labelled by label, replacing any previous primary clip.
            cm.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /**
     * 获取剪贴板内容
     *
     * @return 剪贴板内容
     */
    public static CharSequence getPrimaryClip(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return "";
        }
        ClipData cd = cm.getPrimaryClip();
        if (cd != null && cd.getItemCount() > 0) {
            ClipData.Item item = cd.getItemAt(0);
            if (item != null) {
                // getText returns null when the first item holds only a URI or intent, so this
                // path can still yield null.
                return item.getText();
            }
        }
        return "";
    }
}
