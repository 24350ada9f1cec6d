package com.pelvonor.chat.modules.chatroom;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.chatroom.widget.RoomSignInDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.widgets.RoomWatchTimeDialog;
import com.pelvonor.stubserver.RoomChatStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** Job 27: the watch-time boxes of a live room. */
public class RoomWatchTimeTest extends RoomTestCase {

    @Test
    public void aBoxOpensAfterAMinuteOfWatchingAndGivesItsCoins() {
        RoomChatStore.user(server, 10005).put("watch_started_at", System.currentTimeMillis() - 61_000);
        BaseRoomActivity room = enter(10005, 2, "10001");
        long before = RoomChatStore.coins(server, 10005);
        View timer = room.findViewById(R.id.room_watch_time_view);
        // The heartbeat brings the timer in.
        waitFor("the watch-time timer", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return timer.getVisibility() == View.VISIBLE;
        });

        timer.performClick();
        RoomWatchTimeDialog dialog = dialogOf(RoomWatchTimeDialog.class);
        RecyclerView boxes = dialog.findViewById(R.id.treasure_box_list);
        waitFor("the three boxes", () -> boxes.getAdapter().getItemCount() == 3
                && boxes.findViewHolderForAdapterPosition(0) != null);
        boxes.findViewHolderForAdapterPosition(0).itemView.performClick();

        dialogOf(RoomSignInDialog.class);
        assertEquals(before + 5, RoomChatStore.coins(server, 10005));
        assertEquals(1, RoomChatStore.user(server, 10005).getIntValue("watch_claimed"));
    }
}
