/*
 * Covers the ward screen in three ways: surviving a system recreation, the list of users the
 * logged-in user wards, and a purchase that moves coins from the buyer to the ward's target. Tests
 * read the screen's text, and they compare coins and money in MeStore before and after.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.stubserver.MeStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Buy a ward for a user with coins (the server prices it from its ward levels). */
public class WardTest extends AppTestCase {

    @Test
    public void aWardScreenRecreatedByTheSystemStillLoadsTheListTabChosen() {
        loginAs(10002, "token10002", 1);
        org.robolectric.android.controller.ActivityController<WardActivity> screen = org.robolectric.Robolectric.buildActivity(WardActivity.class, new Intent()).setup().visible();
        // Recreates the activity after setup as the system would. The test then works on
        // screen.get(), which returns the new instance.
        screen.recreate();
        WardActivity ward = screen.get();

        ((androidx.viewpager.widget.ViewPager) ward.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        waitFor("the list of those I ward", () -> shownText(ward.getWindow().getDecorView()).matches("(?s).*(我守护的人数|我还没有守护过谁).*"));
    }

    @Test
    public void myWardsListShowsTheLevelAndDaysLeft() {
        loginAs(10002, "token10002", 1);
        // Creates a level-2 ward on 10005 through the API before the screen opens, so the list has
        // a row to show.
        api(ApiUtils.getApiWardCreate("&to_uid=10005&level=2&number=1"));
        WardActivity ward = start(WardActivity.class, new Intent().putExtra("user_id", "10005"));
        ((ViewPager) ward.findViewById(R.id.viewPager)).setCurrentItem(1);

        waitFor("my ward's row", () -> findText(ward.getWindow().getDecorView(), "剩余30天") != null);
        // The row is taken as the parent of the days-left text. The label is read from within that
        // same row so both belong to one ward.
        View row = (View) findText(ward.getWindow().getDecorView(), "剩余30天").getParent();
        assertEquals("黄金守护", ((TextView) row.findViewById(R.id.tv_protect_label)).getText().toString());
    }

    @Test
    public void openingAWardChargesTheLevelPriceAndPaysTheUser() {
        loginAs(10002, "token10002", 1);
        long coins = MeStore.user(server, 10002).getLongValue("coins");
        long money = MeStore.user(server, 10005).getLongValue("money");
        Intent intent = new Intent().putExtra("user_id", "10005").putExtra("user_name", "小雨").putExtra("user_avatar", "avatar/10005.png");
        WardActivity ward = start(WardActivity.class, intent);
        // "1,000" in tv_coin shows the ward levels have loaded, so the tap that follows buys at a
        // loaded price.
        waitFor("ward levels", () -> ((android.widget.TextView) ward.findViewById(R.id.tv_coin)).getText().toString().equals("1,000"));

        click(ward.getWindow().getDecorView(), R.id.btn_open_ward);
        click(latestDialog().getWindow().getDecorView(), R.id.yes);

        // Waits for the target's money to rise by exactly 1000, then checks that the buyer lost
        // the same amount. For example, 10005's money goes from 200 to 1200 while 10002's coins go
        // from 5000 to 4000.
        waitFor("ward bought", () -> MeStore.user(server, 10005).getLongValue("money") == money + 1000);
        assertEquals(coins - 1000, MeStore.user(server, 10002).getLongValue("coins"));
    }
}
