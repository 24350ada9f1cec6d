/*
 * Uses the stub server's MeStore to check three wallet actions for two users. Income is exchanged
 * into coins, the exchange screen's give tab shows its tip text, and a withdrawal without a
 * withdrawal account stops at a prompt before any money moves. Balances are read before starting
 * and compared afterwards, and the grid of amounts is awaited at three entries before it is used.
 */
package com.pelvonor.chat.modules.me;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.stubserver.MeStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Exchange income for coins; withdrawing without real-name authentication asks for it first. */
public class WalletTest extends AppTestCase {

    @Test
    public void exchangingIncomeMovesItIntoCoins() {
        loginAs(10005, "token10005", 2);
        long coins = MeStore.user(server, 10005).getLongValue("coins");
        long money = MeStore.user(server, 10005).getLongValue("money");
        ExchargeCoinsActivity exchange = start(ExchargeCoinsActivity.class);
        GridView grid = exchange.findViewById(R.id.gridView_me_excharge_core);
        waitFor("amounts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The adapter builds a view for position 0, and clicking its root selects the first amount
        // through the listener on that root.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.linear_root).performClick();

        click(exchange.getWindow().getDecorView(), R.id.btn_sure_charge);

        // The first amount moves 100, so coins rise by 100 while money falls by 100; for example,
        // 500 money and 20 coins become 400 and 120.
        waitFor("exchanged", () -> MeStore.user(server, 10005).getLongValue("coins") == coins + 100);
        assertEquals(money - 100, MeStore.user(server, 10005).getLongValue("money"));

        WalletActivity wallet = start(WalletActivity.class, new android.content.Intent().putExtra("EARNINGS_ITEM", 0));
        waitFor("the exchange in my coin log", () -> findText(wallet.getWindow().getDecorView(), "兑换金币") != null);
    }

    @Test
    public void theGiveTabShowsItsTips() {
        loginAs(10005, "token10005", 2);
        ExchargeCoinsActivity exchange = start(ExchargeCoinsActivity.class);
        GridView grid = exchange.findViewById(R.id.gridView_me_excharge_core);
        waitFor("amounts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        click(exchange.getWindow().getDecorView(), R.id.tv_exchange_ta);

        TextView tips = exchange.findViewById(R.id.exchange_desc);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("收益兑换成金币送给好友", tips.getText().toString());
    }

    @Test
    public void withdrawingUnauthenticatedLeadsToRealNameAuth() {
        loginAs(10002, "token10002", 1);
        long money = MeStore.user(server, 10002).getLongValue("money");
        ExchargeActivity wallet = start(ExchargeActivity.class);
        click(wallet.getWindow().getDecorView(), R.id.exchargeButton);

        waitFor("auth prompt", () -> ShadowDialog.getLatestDialog() != null && findText(latestDialog().getWindow().getDecorView(), "去设置") != null);
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "设置提现账号"));
        findText(latestDialog().getWindow().getDecorView(), "去设置").performClick();
        next(wallet, AuthNameActivity2.class);
        // Unchanged money shows the prompt appears before anything is withdrawn.
        assertEquals(money, MeStore.user(server, 10002).getLongValue("money"));
    }
}
