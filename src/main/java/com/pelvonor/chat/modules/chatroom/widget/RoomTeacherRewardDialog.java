/*
 * Starts TeacherRewardActivity right away instead of building a dialog, using the Context given at
 * construction; a null context makes show do nothing.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvonor.chat.modules.chatroom.activity.TeacherRewardActivity;

/**
 * Opens the invite-winner rewards (TeacherRewardActivity with its TeacherRewardFragment) from a
 * room icon or a link.
 */
public class RoomTeacherRewardDialog {
    private final Context context;

    public RoomTeacherRewardDialog(Context context) {
        this.context = context;
    }

    public void show() {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TeacherRewardActivity.class);
        // Android refuses to start an activity from a non-Activity context, such as the
        // application context, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
