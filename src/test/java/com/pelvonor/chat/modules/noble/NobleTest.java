/*
 * Checks the noble purchase screen against the stub server's user and order records. openNoble
 * starts NobleActivity and waits until the pager holds its seven level pages. Each test then calls
 * creatNoble directly, taps a price row, or opens the my-noble dialog. Results are read back from
 * MeStore as coins, noble_level and the orders list, so every outcome is judged on the server side
 * rather than only on screen.
 */
package com.pelvonor.chat.modules.noble;

import android.app.Dialog;

import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.noble.dialog.NoCoinDialog;
import com.pelvonor.stubserver.MeStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Noble levels are listed; a level is bought with coins, too few coins shows the noble prompt. */
public class NobleTest extends AppTestCase {

    /**
     * Returns only once the adapter reports 7 pages, so callers can set any page from 0 to 6
     * straight away.
     */
    private NobleActivity openNoble() {
        NobleActivity noble = start(NobleActivity.class);
        ViewPager pager = noble.findViewById(R.id.noble_viewpager);
        waitFor("noble levels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
        return noble;
    }

    @Test
    public void buyingTheFirstLevelChargesItsPrice() {
        loginAs(10002, "token10002", 1);
        long coins = MeStore.user(server, 10002).getLongValue("coins");
        NobleActivity noble = openNoble();
        ((ViewPager) noble.findViewById(R.id.noble_viewpager)).setCurrentItem(6); // page 6 is level 1

        // Buys the level of the current page, which was set to 6 just above. The wait that follows
        // polls the server until noble_level reads "1".
        noble.creatNoble();

        waitFor("noble level 1", () -> "1".equals(MeStore.user(server, 10002).getString("noble_level")));
        // The balance is checked only after the level appears, so the charge has already been
        // applied. For example, 5000 before leaves 4000.
        assertEquals(coins - 1000, MeStore.user(server, 10002).getLongValue("coins"));
    }

    @Test
    public void tooFewCoinsShowsTheNoCoinPrompt() {
        loginAs(10004, "token10004", 1);
        NobleActivity noble = openNoble();

        // The pager is left on whatever page it opened on. The asserts below show that user 10004
        // holds 0 coins, so this purchase should stop at the prompt.
        noble.creatNoble();

        waitFor("no coin prompt", () -> {
            // Requires the latest dialog to be a NoCoinDialog that is showing, so an earlier
            // dialog that is still on record does not satisfy the wait.
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d instanceof NoCoinDialog && d.isShowing();
        });
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "1000金币")); // the level's price from the server's table
        // The balance stays at 0 and the level is not 1, showing that the refused purchase neither
        // charged nor granted anything.
        assertEquals(0, MeStore.user(server, 10004).getLongValue("coins"));
        assertTrue(!"1".equals(MeStore.user(server, 10004).getString("noble_level")));
    }

    @Test
    public void payingForALevelSendsAnUnpaidOrderAndGrantsNothing() {
        loginAs(10005, "token10005", 2);
        long coins = MeStore.user(server, 10005).getLongValue("coins");
        int orders = MeStore.orders(server).size();
        NobleActivity noble = openNoble();
        ViewPager pager = noble.findViewById(R.id.noble_viewpager);
        android.widget.TextView price = noble.findViewById(R.id.tv_price_1);
        // the user swipes to level 1 (once more if the page's data came after the first swipe)
        waitFor("prices", () -> {
            // Each poll that still sees other text swipes to page 5 and back to 6, then checks
            // again. The loop therefore keeps retrying until the price row reads "￥10购买".
            if (!"￥10购买".contentEquals(price.getText())) {
                pager.setCurrentItem(5);
                pager.setCurrentItem(6);
            }
            return "￥10购买".contentEquals(price.getText());
        });

        click(noble.getWindow().getDecorView(), R.id.cl_price_1);
        click(latestDialog().getWindow().getDecorView(), R.id.tv_ok_to_pay);

        // Waits for the order count to grow past the count taken before the tap, then takes the
        // newest order as the one just made.
        waitFor("order", () -> MeStore.orders(server).size() > orders);
        com.alibaba.fastjson.JSONObject order = MeStore.orders(server).get(MeStore.orders(server).size() - 1);
        // The order must carry goods "1_1" and status "unpaid". The coin and level asserts that
        // follow show that this payment path leaves the balance unchanged and does not grant the
        // level.
        assertEquals("1_1", order.getString("goods"));
        assertEquals("unpaid", order.getString("status"));
        assertEquals(coins, MeStore.user(server, 10005).getLongValue("coins"));
        assertTrue(!"1".equals(MeStore.user(server, 10005).getString("noble_level")));
    }

    @Test
    public void aUserWithNoRankGetsNoMyNoble() {
        loginAs(10005, "token10005", 2);
        NobleActivity noble = openNoble();

        // Runs pending main-looper work so any late change to the label's visibility has happened
        // before it is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(!noble.findViewById(R.id.tv_pink_right).isShown()); // 我的贵族
    }

    @Test
    public void myNobleListsMyLevelsPrivileges() {
        // The level is granted through the API before login, so the screen opens with level 1
        // already held.
        assertEquals("ok", apiAs(10002, "noble/create", "level=1").getString("status"));
        loginAs(10002, "token10002", 1);
        NobleActivity noble = openNoble();

        click(noble.getWindow().getDecorView(), R.id.tv_pink_right); // 我的贵族

        // Waits for a MyNobleDialog that holds "骑士标识". A different dialog with that text, or this
        // dialog before its list is filled, both keep the wait going.
        waitFor("my privileges", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.pelvonor.chat.modules.noble.dialog.MyNobleDialog
                && findText(latestDialog().getWindow().getDecorView(), "骑士标识") != null);
    }
}
