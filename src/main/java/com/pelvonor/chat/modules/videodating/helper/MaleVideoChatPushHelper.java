package com.pelvonor.chat.modules.videodating.helper;

import android.content.Context;

import com.benqu.wutasdk.view.WTTextureView;
import com.pelvonor.chat.modules.room.Helper.SpeedDatingPushFloatingHelpter;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;

/**
 * The own camera of the video-match screen: the floating helper's streaming, shown in a ViewLive.
 */
public class MaleVideoChatPushHelper extends SpeedDatingPushFloatingHelpter {

    public MaleVideoChatPushHelper(Context activity) {
        super(activity);
    }

    public void initView(ViewLive viewLive) {
        super.initView(viewLive == null ? null : (WTTextureView) viewLive.getTextureView());
    }
}
