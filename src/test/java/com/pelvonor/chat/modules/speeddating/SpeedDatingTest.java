package com.pelvonor.chat.modules.speeddating;

import android.view.View;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.CallTestCase;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** Job 35: speed dating, the woman's side (room/start-dating, room/end-dating) and the man's (room/refuse-dating). */
public class SpeedDatingTest extends CallTestCase {

    @Test
    public void aManWhoPassesADatingWomanIsNotOfferedHerAgain() {
        apiAs(10001, "room/start-dating");
        loginAs(10004, "token10004", 1);
        ActivityController<SpeedDatingActivity> screen = Robolectric.buildActivity(SpeedDatingActivity.class).setup().visible();
        View root = screen.get().getWindow().getDecorView();
        waitFor("her on the screen", () -> findText(root, "小美") != null);

        click(root, R.id.btn_refresh);

        waitFor("room/refuse-dating", () -> "room/no-dating".equals(apiAs(10004, "room/join-dating").getString("action")));
        screen.pause().stop().destroy();
    }

    @Test
    public void aWomanStartsDatingAndEndsIt() {
        loginAs(10005, "token10005", 2);
        connectMqtt();
        ActivityController<SpeedDatingActivity> screen = Robolectric.buildActivity(SpeedDatingActivity.class).setup().visible();
        SpeedDatingActivity dating = screen.get();
        View root = dating.getWindow().getDecorView();
        waitFor("the push to be ready", () -> MyApplication.SpeedDatingState == 2);

        click(root, R.id.btn_dating);
        waitFor("room/start-dating", () -> MyApplication.SpeedDatingState == 3);
        assertEquals(View.VISIBLE, root.findViewById(R.id.home_user_list).getVisibility());

        dating.onBackPressed();
        click(latestDialog().getWindow().getDecorView(), R.id.cancel);
        assertEquals(0, MyApplication.SpeedDatingState);
        waitFor("the screen to close", dating::isFinishing);
        screen.pause().stop().destroy();
    }
}
