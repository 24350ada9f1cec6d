package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;

import com.benqu.wutasdk.view.WTTextureView;
import com.pelvonor.chat.modules.room.Helper.SpeedDatingPushFloatingHelpter;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;

/**
 * The speed-dating push of the dating screen: the floating helper's streaming, shown in a ViewLive.
 */
public class SpeedDatingPushHelper extends SpeedDatingPushFloatingHelpter {

    public SpeedDatingPushHelper(Context activity) {
        super(activity);
    }

    public void initView(ViewLive viewLive) {
        super.initView(viewLive == null ? null : (WTTextureView) viewLive.getTextureView());
    }
}
