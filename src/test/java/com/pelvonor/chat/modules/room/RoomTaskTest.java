package com.pelvonor.chat.modules.room;

import android.content.Intent;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.room.activities.RoomTaskActivity;

import org.junit.Test;

/** The room tasks screen the home banner opens on its mic-link tab lists the tasks from the server. */
public class RoomTaskTest extends AppTestCase {

    @Test
    public void theTaskScreenListsTheTasks() {
        loginAs(10001, "token10001", 2);
        RoomTaskActivity tasks = start(RoomTaskActivity.class, new Intent().putExtra("index", 1));
        waitFor("the task list", () -> RoomTestCase.find(tasks.getWindow().getDecorView(), TextView.class, "每日签到") != null);
    }

    @Test
    public void theSalaryTabShowsTomorrowsSalaryRaisedByTodaysGifts() {
        loginAs(10001, "token10001", 2);
        apiAs(10002, "gift-log/create?gift_id=5&number=1&to_uid=10001&roomid=10001&created_in=room"); // 1314 coins: the income task is done
        RoomTaskActivity tasks = start(RoomTaskActivity.class);
        waitFor("the salary and its tasks", () -> RoomTestCase.find(tasks.getWindow().getDecorView(), TextView.class, "今日工资 50    明日工资 80") != null
                && RoomTestCase.find(tasks.getWindow().getDecorView(), TextView.class, "收礼金币") != null);
    }
}
