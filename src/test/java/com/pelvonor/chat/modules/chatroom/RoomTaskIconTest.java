/*
 * Enters room 10001 as user 10002 and advances the main looper by a second on each poll, so the
 * room's heartbeat runs and brings in the task icon. Clicking the icon then adds a
 * RoomTaskFragmentDialog, which is found among the activity's fragments; its list must load a
 * daily sign-in task from the server.
 */
package com.pelvonor.chat.modules.chatroom;

import android.view.View;

import com.pelvonor.chat.modules.chatroom.widget.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The task icon of a live room: the heartbeat's show_task brings it in, and it opens the room's tasks. */
public class RoomTaskIconTest extends RoomTestCase {

    @Test
    public void theHeartbeatShowsTheTaskIconAndItOpensTheTasks() {
        BaseRoomActivity room = enter(10002, 1, "10001");
        View icon = room.findViewById(R.id.room_task);
        waitFor("the task icon", () -> {
            // Each poll moves the main looper's clock forward one second, which lets timed
            // heartbeat work run during the test.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return icon.getVisibility() == View.VISIBLE;
        });

        icon.performClick();
        // Runs pending main-thread work, so the dialog fragment is added before the fragment list
        // is read.
        ShadowLooper.idleMainLooper();
        RoomTaskFragmentDialog tasks = (RoomTaskFragmentDialog) room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoomTaskFragmentDialog).findFirst().orElseThrow(AssertionError::new);
        waitFor("the tasks from the server", () -> tasks.getView() != null && findText(tasks.getView(), "每日签到") != null);
    }
}
