package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;

/**
 * What the room's message panel and input dialog are hosted in.
 */
public class TContainer {
    public final Activity activity;

    public TContainer(Activity activity) {
        this.activity = activity;
    }
}
