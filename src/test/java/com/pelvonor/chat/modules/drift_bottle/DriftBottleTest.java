package com.pelvonor.chat.modules.drift_bottle;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Job 44: the drift bottle screen (throw, my bottles). */
public class DriftBottleTest extends AppTestCase {

    @Test
    public void aThrownBottleIsCountedAndListedInMyBottles() {
        loginAs(10004, "token10004", 1);
        DriftBottleActivity sea = start(DriftBottleActivity.class);
        TextView throws_ = sea.findViewById(R.id.throw_number);
        waitFor("the day's chances", () -> !throws_.getText().toString().isEmpty() && !"0".equals(throws_.getText().toString()));
        int before = Integer.parseInt(throws_.getText().toString());
        click(sea.getWindow().getDecorView(), R.id.throw_layout);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.drift_bottle_content)).setText("有人在看星星吗");
        click(dialog.getWindow().getDecorView(), R.id.drift_bottle_throw);
        waitFor("one throw less", () -> String.valueOf(before - 1).equals(throws_.getText().toString()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        click(sea.getWindow().getDecorView(), R.id.rightBtn);
        DriftBottleMyBottleActivity mine = next(sea, DriftBottleMyBottleActivity.class);
        waitFor("the bottle in my bottles", () -> shownText(mine.getWindow().getDecorView()).contains("有人在看星星吗"));
    }

    @Test
    public void withNoThrowsLeftTheScreenSaysSoInsteadOfThrowing() {
        for (int i = 0; i < 5; i++) apiAs(10005, "bottle/send", "content=hello" + i);
        loginAs(10005, "token10005", 2);
        DriftBottleActivity sea = start(DriftBottleActivity.class);
        TextView throws_ = sea.findViewById(R.id.throw_number);
        waitFor("no chances left", () -> "0".equals(throws_.getText().toString()));
        click(sea.getWindow().getDecorView(), R.id.throw_layout);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleErrorDialog);
        assertTrue(shownText(dialog.getWindow().getDecorView()).contains(sea.getString(R.string.drift_bottle_no_chance)));
    }
}
