/*
 * Exercises the drift bottle screen against the server. A bottle thrown from the screen lowers the
 * day's throw count and appears in my bottles. A bottle written by user 10005 through the API is
 * picked up, read and replied to by 10004. Using up 10005's throws makes a throw show the error
 * dialog instead. The counters on the screen are read both before and after each action to compare
 * them.
 */
package com.pelvonor.chat.modules.drift_bottle;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleOpenBottleDialog;
import com.quavovia.huadeng.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drift bottle screen (throw, pick up and reply, my bottles). */
public class DriftBottleTest extends AppTestCase {

    /** The screen's window shown as on a device, so that its Fresco views load (pick-up and throw animations). */
    @BeforeClass
    public static void windowsShown() {
        // Set before any test in the class starts, so every window in these tests counts as
        // visible.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @Test
    public void aThrownBottleIsCountedAndListedInMyBottles() {
        loginAs(10004, "token10004", 1);
        DriftBottleActivity sea = start(DriftBottleActivity.class);
        TextView throws_ = sea.findViewById(R.id.throw_number);
        // The count starts empty and may read 0 before the server answers. Waiting for a non-zero
        // value means a throw is possible and before is real.
        waitFor("the day's chances", () -> !throws_.getText().toString().isEmpty() && !"0".equals(throws_.getText().toString()));
        int before = Integer.parseInt(throws_.getText().toString());
        click(sea.getWindow().getDecorView(), R.id.throw_layout);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.drift_bottle_content)).setText("有人在看星星吗");
        click(dialog.getWindow().getDecorView(), R.id.drift_bottle_throw);
        // A throw takes one chance, for example from 5 to 4.
        waitFor("one throw less", () -> String.valueOf(before - 1).equals(throws_.getText().toString()));
        // A second passes before the right button opens my bottles.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        click(sea.getWindow().getDecorView(), R.id.rightBtn);
        DriftBottleMyBottleActivity mine = next(sea, DriftBottleMyBottleActivity.class);
        waitFor("the bottle in my bottles", () -> shownText(mine.getWindow().getDecorView()).contains("有人在看星星吗"));
    }

    @Test
    public void aPickedUpBottleShowsItsTextAndTheReplyReachesItsWriter() {
        // The bottle is written by 10005 through the API, so 10004 has one to pick up.
        apiAs(10005, "bottle/send", "content=" + java.net.URLEncoder.encode("海的那边是什么"));
        loginAs(10004, "token10004", 1);
        DriftBottleActivity sea = start(DriftBottleActivity.class);
        TextView picks = sea.findViewById(R.id.pick_up_number);
        waitFor("the day's picks", () -> "5".equals(picks.getText().toString()));
        click(sea.getWindow().getDecorView(), R.id.pick_up_layout);
        AbstractDraweeController fishing = (AbstractDraweeController) ((SimpleDraweeView) sea.findViewById(R.id.imageView_ani_pickup)).getController();
        // The pick-up animation needs visible windows to run at all, which is why windowsShown
        // sets that property.
        waitFor("the pick-up animation to play", () -> fishing.getAnimatable() != null && fishing.getAnimatable().isRunning());
        // Three seconds are run so the picked bottle's dialog can follow the animation.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor("the picked bottle", () -> ShadowDialog.getLatestDialog() instanceof DriftBottleOpenBottleDialog);
        Dialog bottle = latestDialog();
        assertTrue(shownText(bottle.getWindow().getDecorView()).contains("海的那边是什么"));
        ((EditText) bottle.findViewById(R.id.drift_bottle_reply_content)).setText("是另一片海");
        click(bottle.getWindow().getDecorView(), R.id.drift_bottle_reply);
        waitFor("the reply counted on the writer's bottle", () ->
                apiAs(10005, "bottle/list", "page=1").getJSONArray("list").getJSONObject(0).getIntValue("reply_count") == 1);
        // Picking takes one of the five picks the test waited for, leaving 4.
        assertEquals("4", picks.getText().toString());
    }

    @Test
    public void withNoThrowsLeftTheScreenSaysSoInsteadOfThrowing() {
        // Five bottles sent through the API bring 10005's throw count to 0, as the wait below
        // confirms.
        for (int i = 0; i < 5; i++) apiAs(10005, "bottle/send", "content=hello" + i);
        loginAs(10005, "token10005", 2);
        DriftBottleActivity sea = start(DriftBottleActivity.class);
        TextView throws_ = sea.findViewById(R.id.throw_number);
        waitFor("no chances left", () -> "0".equals(throws_.getText().toString()));
        click(sea.getWindow().getDecorView(), R.id.throw_layout);
        Dialog dialog = latestDialog();
        // The throw button then shows DriftBottleErrorDialog with the no-chance text, and no throw
        // dialog.
        assertTrue(dialog instanceof com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleErrorDialog);
        assertTrue(shownText(dialog.getWindow().getDecorView()).contains(sea.getString(R.string.drift_bottle_no_chance)));
    }
}
