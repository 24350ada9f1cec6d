package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;

import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;

/**
 * A room screen's presenter: it owns the widgets of one room kind (live or voice).
 */
public abstract class ARoomPresenter {

    public abstract Activity getActivity();

    public abstract AWidgetsHelper getWidgetsHelper();

    /**
     * The user was kicked out of the room.
     */
    public abstract void onKick();

    /**
     * The mic button of the room's bottom bar was clicked.
     */
    public abstract void onClickMic();
}
