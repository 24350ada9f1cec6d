/*
 * Tests two room screen flows against the stub server: listener 10004 taking a seat in voice room
 * 10003, and viewer 10002 of live room 10001 swiping up to the next room. The seat test reads the
 * seat list back over the API as another user, which checks the server as well as the app's own
 * seat number. The swipe test feeds raw touch events, then takes the intent the activity started
 * and hands it to that same activity. Robolectric records started activities but does not deliver
 * them.
 */
package com.pelvonor.chat.modules.room;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quavovia.huadeng.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** In the room: taking a seat in a voice room, and swiping a live room to the next one in the same screen. */
public class RoomMicTest extends RoomTestCase {

    @Test
    public void aListenerTakesASeatInTheVoiceRoom() {
        // Granted up front, because a seat means speaking into the room.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        loginAs(10004, "token10004", 1);
        BaseRoomActivity room = enter("10003");
        waitFor("the seats", () -> room.findViewById(R.id.up_mic) != null && room.findViewById(R.id.up_mic).isShown());

        click(room.getWindow().getDecorView(), R.id.up_mic);

        // getSeat turns positive once the app has stored a seat number from the start-talk reply.
        waitFor("room/start-talk", () -> RoomController.getInstance().getBaseRoomHelper().getSeat() > 0);
        // Read as user 10005, so the check goes through the server, not the app's state. A seat
        // entry with uid 10004 at any index passes.
        waitFor("the seat on the server", () -> api(server.getBaseUrl() + "room/talk-user-list?id=10003&_uid=10005&token=token10005")
                .getJSONObject("data").getJSONArray("seat_list_data").stream()
                .anyMatch(s -> ((com.alibaba.fastjson.JSONObject) s).getLongValue("uid") == 10004));
    }

    @Test
    public void swipingUpGoesToTheNextRoom() {
        loginAs(10002, "token10002", 1);
        BaseRoomActivity room = enter("10001");
        waitFor("the anchor's name", () -> "小美".equals(text(room, R.id.textView_nickname)));

        long t = SystemClock.uptimeMillis();
        // A down at y=900 and a move to y=200 make a 700 px drag upward, which the room reads as a
        // swipe to the next room.
        room.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        room.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        room.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        // Runs 300 ms of main looper time, so the work posted after the swipe gets executed.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // Both halves are needed: being in 10003 alone would also pass if the viewer were still
        // counted in 10001.
        waitFor("room/next and room/in of the next room", () -> inRoom("10002", "10003") && !inRoom("10002", "10001"));
        // the next room goes to this same screen (its launch mode), as the system hands it on: no screen of the left room stays behind
        Intent[] again = new Intent[1];
        waitFor("the room screen to be started again", () -> (again[0] = Shadows.shadowOf(room).getNextStartedActivity()) != null);
        // singleTask is what makes the system reuse this activity for the next room rather than
        // stack a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, again[0].resolveActivityInfo(room.getPackageManager(), 0).launchMode);
        // Robolectric does not deliver the started intent, so onNewIntent is called on the same
        // activity, as the system would.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(room, again[0]);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);   // the screen reports the room entered after 200 ms
        waitFor("the next room's host", () -> "晓雯".equals(text(room, R.id.tv_voice_host_name)));
    }
}
