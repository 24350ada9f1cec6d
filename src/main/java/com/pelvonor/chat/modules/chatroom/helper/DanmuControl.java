/*
 * Writes each Danmu of a list into a DanmakuView as "nickname: content", colored gold or white by
 * the sender's VIP level. The view is attached after construction and released by destroy(). Lists
 * added before a view is set, after destroy(), or while the activity finishes are dropped.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvonor.chat.modules.chatroom.model.Danmu;

import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Sends bullet comments across the room's danmaku view: "nickname: content", in gold for VIP
 * senders and white otherwise.
 */
public class DanmuControl {
    /**
     * Opaque ARGB colors: plain white for ordinary senders and an opaque gold for VIP senders.
     */
    private static final int COLOR_NORMAL = 0xFFFFFFFF;
    private static final int COLOR_VIP = 0xFFFFD54F;

    private final Activity activity;
    private DanmakuView danmakuView;

    public DanmuControl(Activity activity) {
        this.activity = activity;
    }

    public void setDanmakuView(DanmakuView danmakuView) {
        this.danmakuView = danmakuView;
    }

    public void addDanmuList(List<Danmu> danmus) {
        // This guard drops the whole list in any of these cases; nothing is kept for later.
        if (danmakuView == null || danmus == null || activity == null || activity.isFinishing()) return;
        for (Danmu danmu : danmus) {
            // VIP means a level that is neither empty nor "0": "3" is drawn in gold, while "0", ""
            // or no vip_data at all is drawn in white.
            boolean vip = danmu.getVip_data() != null && !TextUtils.isEmpty(danmu.getVip_data().getLevel()) && !"0".equals(danmu.getVip_data().getLevel());
            danmakuView.addDanmaku(danmu.getNickname() + ": " + danmu.getContent(), vip ? COLOR_VIP : COLOR_NORMAL);
        }
    }

    public void destroy() {
        if (danmakuView != null) {
            // The field is nulled after release so later addDanmuList calls return early instead
            // of using a released view.
            danmakuView.release();
            danmakuView = null;
        }
    }
}
