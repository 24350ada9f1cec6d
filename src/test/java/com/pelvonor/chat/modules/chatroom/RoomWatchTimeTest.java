/*
 * Checks the watch-time boxes of a voice room against the stub server. The server's
 * watch_started_at for user 10005 sets how long that user has watched. The room's timer opens
 * RoomWatchTimeDialog, and the first box there either counts down or pays out coins. Time moves
 * only when the test advances the main looper, so server times are shifted by the same amounts.
 */
package com.pelvonor.chat.modules.chatroom;

import android.view.View;
import android.widget.Chronometer;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.widget.RoomSignInDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.widgets.RoomWatchTimeDialog;
import com.pelvonor.stubserver.RoomChatStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;

/** The watch-time boxes of a live room. */
public class RoomWatchTimeTest extends RoomTestCase {

    @Test
    public void aReopenedBoxCountsDownFromTheNewTime() {
        // A start of now means no time has been watched yet, so the first box must still be
        // counting down when the dialog opens.
        RoomChatStore.user(server, 10005).put("watch_started_at", System.currentTimeMillis());
        View timer = timerShown(enter(10005, 2, "10001"));
        timer.performClick();
        RoomWatchTimeDialog dialog = dialogOf(RoomWatchTimeDialog.class);
        RecyclerView boxes = dialog.findViewById(R.id.treasure_box_list);
        // The box's view holder exists only once the list has laid out, so both checks sit in the
        // same wait.
        waitFor("the first box counting down", () -> boxes.findViewHolderForAdapterPosition(0) != null
                && boxes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_chronometer).getVisibility() == View.VISIBLE);
        // A tick is needed so the chronometer has drawn a time before the dialog is dismissed.
        tick(boxes);
        dialog.dismiss();

        // Half a minute later, on the phone and on the server, the box is opened again.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        JSONObject me = RoomChatStore.user(server, 10005);
        // Moves the server's start back by the same 30 seconds the looper just ran, so phone and
        // server agree that about 30 seconds have been watched.
        me.put("watch_started_at", me.getLongValue("watch_started_at") - 30_000);
        AtomicBoolean reloaded = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> watchInfo =
                request -> reloaded.compareAndSet(false, request.getUrl().contains("watch/info"));
        MySingleton.getInstance().getRequestQueue().addRequestFinishedListener(watchInfo);
        waitFor("the boxes to be reloaded", () -> {
            if (!dialog.isShowing()) timer.performClick();   // taps within half a second are ignored
            return reloaded.get();
        });
        // Removing the listener keeps it from outliving this test on the shared request queue.
        MySingleton.getInstance().getRequestQueue().removeRequestFinishedListener(watchInfo);
        tick(boxes);

        // About 30 seconds have been watched, under the minute the other test needs to open a box.
        // The box therefore shows its countdown, and its get button stays hidden.
        View box = boxes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, box.findViewById(R.id.tv_chronometer).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.tv_get_btn).getVisibility());
    }

    /** The room's watch-time timer, once the heartbeat has brought it in. */
    private static View timerShown(BaseRoomActivity room) {
        View timer = room.findViewById(R.id.room_watch_time_view);
        waitFor("the watch-time timer", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return timer.getVisibility() == View.VISIBLE;
        });
        return timer;
    }

    /** One second of the first box's countdown (the host draws no frames, so its chronometer never ticks by itself). */
    private static void tick(RecyclerView boxes) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Chronometer chronometer = boxes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_chronometer);
        chronometer.getOnChronometerTickListener().onChronometerTick(chronometer);
    }

    @Test
    public void aBoxOpensAfterAMinuteOfWatchingAndGivesItsCoins() {
        // Starting 61 seconds back puts the user just past the one-minute mark, so the first box
        // can be claimed at once.
        RoomChatStore.user(server, 10005).put("watch_started_at", System.currentTimeMillis() - 61_000);
        BaseRoomActivity room = enter(10005, 2, "10001");
        // The balance is read after entering, so only the box's payout counts toward the
        // difference checked below.
        long before = RoomChatStore.coins(server, 10005);
        View timer = timerShown(room);

        timer.performClick();
        RoomWatchTimeDialog dialog = dialogOf(RoomWatchTimeDialog.class);
        RecyclerView boxes = dialog.findViewById(R.id.treasure_box_list);
        waitFor("the three boxes", () -> boxes.getAdapter().getItemCount() == 3
                && boxes.findViewHolderForAdapterPosition(0) != null);
        // Tapping the claimable box makes the app claim it, and the claim shows RoomSignInDialog.
        // The server then holds 5 more coins and a watch_claimed of 1.
        boxes.findViewHolderForAdapterPosition(0).itemView.performClick();

        dialogOf(RoomSignInDialog.class);
        assertEquals(before + 5, RoomChatStore.coins(server, 10005));
        assertEquals(1, RoomChatStore.user(server, 10005).getIntValue("watch_claimed"));
    }
}
