/*
 * Signs user 10002 in to room 10003 through the seat view's entry. Clicking the entry opens a
 * confirm dialog, and its positive button does the sign-in. A RoomSignInDialog then shows a coin
 * prize, the stored balance rises by 10, and the entry hides.
 */
package com.pelvonor.chat.modules.chatroom;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.modules.chatroom.widget.RoomSignInDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.stubserver.RoomChatStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Signing in to a room once a day. */
public class RoomSignInTest extends RoomTestCase {

    @Test
    public void signingInShowsThePrizeAndHidesTheEntry() {
        BaseRoomActivity room = enter(10002, 1, "10003");
        View entry = room.findViewById(R.id.voice_seat_view).findViewById(R.id.user_sign_in);
        waitFor("the sign-in entry", () -> entry.getVisibility() == View.VISIBLE);
        long before = RoomChatStore.coins(server, 10002);
        // Holds the latest dialog before the click, so dialogAfter picks the confirm dialog the
        // click opens rather than an earlier one.
        Dialog earlier = ShadowDialog.getLatestDialog();

        entry.performClick();
        Dialog confirm = dialogAfter(earlier);
        click(confirm.getWindow().getDecorView(), R.id.positiveButton);

        Dialog dialog = dialogOf(RoomSignInDialog.class);
        assertEquals("金币", ((TextView) dialog.findViewById(R.id.room_sign_in_content)).getText().toString());
        assertEquals(before + 10, RoomChatStore.coins(server, 10002));
        // The entry must be gone once the user has signed in.
        assertEquals(View.GONE, entry.getVisibility());
    }
}
