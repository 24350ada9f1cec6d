/*
 * When asked, copies the caption to the clipboard first. It then turns each local image path into
 * a content URI and sends them all in one multi-image intent addressed directly to WeChat's
 * timeline share screen, with the text also set as an extra. A toast reports when that screen
 * can't be found.
 */
package com.pelvonor.chat.accessibility.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvonor.chat.accessibility.share.utils.ClipboardUtil;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares several local images to the WeChat timeline. The text goes to the clipboard first, so
 * the user can paste it as the post's caption.
 */
public class WXShareMultiImageHelper {

    public static void shareToTimeline(Activity activity, ArrayList<String> paths, String text, boolean copyText) {
        if (activity == null || paths == null || paths.isEmpty()) {
            return;
        }
        if (copyText && !TextUtils.isEmpty(text)) {
            ClipboardUtil.setPrimaryClip(activity, "text", text);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            Uri uri = ShareHelper.getImageContentUri(activity, new File(path));
            // Paths that yield no content URI are skipped silently, so the share may carry fewer
            // images than given, or none at all.
            if (uri != null) uris.add(uri);
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra("Kdescription", text);
        intent.setType("image/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.getInstance().showToast("未安装微信");
        }
    }
}
