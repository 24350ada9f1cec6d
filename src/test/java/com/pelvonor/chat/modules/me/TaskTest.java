/*
 * Claims the first claimable task in TaskActivity2 and checks the result three ways: the stub
 * store's coins rise by 10, the list shows the claimed label and no claim button, and a direct
 * task-log/create for task 1 now answers err.
 */
package com.pelvonor.chat.modules.me;

import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.stubserver.MeStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The task centre lists tasks and claims a finished one once. */
public class TaskTest extends AppTestCase {

    @Test
    public void claimingTheFinishedCheckInPaysItsPrizeOnce() {
        loginAs(10003, "token10003", 2);
        long coins = MeStore.user(server, 10003).getLongValue("coins");
        TaskActivity2 tasks = start(TaskActivity2.class);
        TextView[] claim = new TextView[1];
        // The array keeps the button found during the wait, for the click that follows.
        waitFor("a claimable task", () -> (claim[0] = findText(tasks.getWindow().getDecorView(), "领取")) != null);
        // Also waiting for a second task's title makes sure the whole list is shown, not only the
        // first entry.
        waitFor("other tasks listed", () -> findText(tasks.getWindow().getDecorView(), "发布动态") != null);

        claim[0].performClick();

        waitFor("prize paid", () -> MeStore.user(server, 10003).getLongValue("coins") == coins + 10);
        waitFor("claimed shown", () -> findText(tasks.getWindow().getDecorView(), "已领取") != null);
        assertNull(findText(tasks.getWindow().getDecorView(), "领取"));
        assertEquals("err", apiAs(10003, "task-log/create", "task_id=1").getString("status"));
    }
}
