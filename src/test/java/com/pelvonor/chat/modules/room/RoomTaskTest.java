package com.pelvonor.chat.modules.room;

import android.content.Intent;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.room.activities.RoomTaskActivity;

import org.junit.Test;

/** Job 26: the room tasks screen the home banner opens on its mic-link tab lists the tasks from the server. */
public class RoomTaskTest extends AppTestCase {

    @Test
    public void theTaskScreenListsTheTasks() {
        loginAs(10001, "token10001", 2);
        RoomTaskActivity tasks = start(RoomTaskActivity.class, new Intent().putExtra("index", 1));
        waitFor("the task list", () -> RoomTestCase.find(tasks.getWindow().getDecorView(), TextView.class, "每日签到") != null);
    }
}
