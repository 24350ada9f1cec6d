package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;

import com.pelvonor.chat.modules.room.Helper.BaseWidgetsHelper;

/**
 * Presenter of the room screen's base layer: the video view, the live and voice containers and
 * the start-live layout.
 */
public class BaseRoomPresenter {

    private Activity activity;
    private BaseWidgetsHelper widgetsHelper;

    public void setActivity(Activity activity) {
        this.activity = activity;
        widgetsHelper = new BaseWidgetsHelper(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public BaseWidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }
}
