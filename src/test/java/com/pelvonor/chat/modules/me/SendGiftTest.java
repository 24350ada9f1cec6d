/*
 * Opens the gift picker for the phone channel and waits until its grid has gifts, so the tap never
 * hits an empty grid. It then taps the first gift and, once the activity finishes, checks that the
 * store's record for user 10001 and the activity's result intent both name MeStore's first gift
 * id.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.widget.GridView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.stubserver.MeStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Pick the gift others must send to see my phone; the choice is stored and handed back. */
public class SendGiftTest extends AppTestCase {

    @Test
    public void thePickedGiftIsStoredForMyPhone() {
        loginAs(10001, "token10001", 2);
        SendGiftActivity pick = start(SendGiftActivity.class,
                new Intent().putExtra(SendGiftActivity.SEND_GIFT_CHANNEL_GIFT, SendGiftActivity.SEND_GIFT_CHANNEL_PHONE));
        GridView gifts = pick.findViewById(R.id.edit_information_gift_gridview);
        waitFor("gifts", () -> gifts.getAdapter() != null && gifts.getAdapter().getCount() > 0);

        // A null view with position 0 and id 0 sends the first item through the grid's item-click
        // listener.
        gifts.performItemClick(null, 0, 0);

        waitFor("chosen", pick::isFinishing);
        String first = MeStore.firstGiftId(server);
        assertEquals(first, MeStore.user(server, 10001).getJSONObject(SendGiftActivity.SEND_GIFT_CHANNEL_PHONE).getString("id"));
        // The result carries the id as an int, so it is turned into a string to compare with the
        // store's id.
        assertEquals(first, String.valueOf(org.robolectric.Shadows.shadowOf(pick).getResultIntent().getIntExtra("gift_id", 0)));
    }
}
