/*
 * Checks that the me tab shows the logged-in user's coin balance and opens the wallet, and that
 * its update check reports that no update exists. The balance is compared with the stub server's
 * stored user record, formatted with the same OtherUtils.format3Num call.
 */
package com.pelvonor.chat.modules.me;

import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import com.pelvonor.stubserver.MeStore;

import org.junit.Test;

/** The me tab shows my info and coins, and its entries open their screens. */
public class MeTabTest extends AppTestCase {

    @Test
    public void meTabShowsMyCoinsAndOpensWallet() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.main_tab_me);
        TextView coins = main.findViewById(R.id.tv_coins);
        // The expected text comes straight from the stub server's record for 10002, not from the
        // API, and is formatted the same way the tab formats it.
        waitFor("coins shown", () -> coins.getText().toString().equals(OtherUtils.format3Num(MeStore.user(server, 10002).getIntValue("coins"))));
        click(main.getWindow().getDecorView(), R.id.wallet_layout);
        next(main, WalletActivity.class);
    }

    @Test
    public void checkingForUpdatesFromTheMeTabSaysThereIsNone() {
        loginAs(10003, "token10003", 2);
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.main_tab_me);
        click(main.getWindow().getDecorView(), R.id.version_layout);
        String none = main.getString(R.string.update_no_new);
        // The update check answers asynchronously with a toast, which is compared with the app's
        // no-update string.
        waitFor("no-update toast", () -> none.equals(latestToast()));
    }
}
