/*
 * Exercises RechargeActivity against the stub server's MeStore, opening the coin page, the VIP
 * page or the gift pack list according to the intent extras. Every test logs in, taps through the
 * UI and then waits for the store or the screen to change. The order tests count the store's
 * orders before acting and take the last entry afterwards, so exactly one new order is expected
 * per purchase. Unchanged coins show that an unpaid order pays out nothing.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestCase;
import com.pelvonor.stubserver.MeStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Recharge coins: pick an amount and a pay type; the order goes out and stays unpaid. */
public class RechargeTest extends AppTestCase {

    @Test
    public void payingSendsAnUnpaidOrderAndCoinsStay() {
        loginAs(10002, "token10002", 1);
        // Coins and the order count are captured before the activity starts, so the later checks
        // compare against this starting state.
        long coins = MeStore.user(server, 10002).getLongValue("coins");
        int ordersBefore = MeStore.orders(server).size();
        // pagerPosition 0 opens the coin page; the VIP tests below pass 1.
        RechargeActivity recharge = start(RechargeActivity.class, new Intent().putExtra("pagerPosition", 0));
        waitFor("pay types", () -> recharge.findViewById(R.id.scrollview) != null && recharge.findViewById(R.id.scrollview).getVisibility() == android.view.View.VISIBLE);

        click(recharge.getWindow().getDecorView(), R.id.btn_pay);

        waitFor("order", () -> MeStore.orders(server).size() > ordersBefore);
        // The newest order is the list's last element. The test never picks a pay type, so
        // "alipay" is what the screen sends by itself.
        JSONObject order = MeStore.orders(server).get(MeStore.orders(server).size() - 1);
        assertEquals(10002L, order.getLongValue("uid"));
        assertEquals("alipay", order.getString("sys_pay_type"));
        assertEquals("unpaid", order.getString("status"));
        assertEquals(coins, MeStore.user(server, 10002).getLongValue("coins"));
    }

    @Test
    public void vipNeedsTheGiftsItCostsFirst() {
        loginAs(10004, "token10004", 1);
        RechargeActivity recharge = start(RechargeActivity.class, new Intent().putExtra("pagerPosition", 1));
        // The one-element array lets the lambda keep the view it finds, since lambdas can capture
        // only effectively final locals. The view is looked up again on each poll because it
        // appears only once the fragment is added.
        TextView[] month = new TextView[1];   // the VIP page comes with its fragment, after the activity
        waitFor("vip prices", () -> (month[0] = recharge.findViewById(R.id.tv_open_month_vip)) != null
                && "开通1个月".contentEquals(month[0].getText()));

        month[0].performClick();

        // Rather than buying, the screen must show a dialog whose content includes the send-a-gift
        // button.
        waitFor("gift prompt", () -> ShadowDialog.getLatestDialog() != null && findText(latestDialog().getWindow().getDecorView(), "去送礼") != null);
        // A missing vip_data counts as level "0", so the check holds both when the field is absent
        // and when it is present at level 0.
        assertEquals("0", MeStore.user(server, 10004).getJSONObject("vip_data") == null ? "0"
                : MeStore.user(server, 10004).getJSONObject("vip_data").getString("level"));
    }

    @Test
    public void buyingAGiftPackSendsAnUnpaidOrderOnce() {
        loginAs(10004, "token10004", 1);
        int orders = MeStore.orders(server).size();
        // is_gift_bag opens the gift pack list instead of a pager page.
        RechargeActivity recharge = start(RechargeActivity.class, new Intent().putExtra("is_gift_bag", true));
        waitFor("gift packs", () -> findText(recharge.getWindow().getDecorView(), "￥6购买") != null);

        findText(recharge.getWindow().getDecorView(), "￥6购买").performClick();
        // Tapping the price only opens a pay-type dialog; the order is placed from its confirm
        // button.
        waitFor("pay types", () -> ShadowDialog.getLatestDialog() != null && latestDialog().findViewById(R.id.tv_ok_to_pay) != null);
        click(latestDialog().getWindow().getDecorView(), R.id.tv_ok_to_pay);

        waitFor("order", () -> MeStore.orders(server).size() > orders);
        JSONObject order = MeStore.orders(server).get(MeStore.orders(server).size() - 1);
        assertEquals("11", order.getString("goods"));
        assertEquals("unpaid", order.getString("status"));
        assertEquals(0, MeStore.user(server, 10004).getLongValue("coins"));

        // each pack is sold once: a second order of it is refused
        android.app.Dialog first = latestDialog();
        findText(recharge.getWindow().getDecorView(), "￥6购买").performClick();
        waitFor("pay types again", () -> ShadowDialog.getLatestDialog() != first && latestDialog().findViewById(R.id.tv_ok_to_pay) != null);
        click(latestDialog().getWindow().getDecorView(), R.id.tv_ok_to_pay);
        waitFor("the refusal", () -> "该礼包已有待支付的订单".equals(latestToast()));
        // The refused second order adds nothing, so the count stays at one more than at the start.
        assertEquals(orders + 1, MeStore.orders(server).size());
    }

    @Test
    public void theVipPageShowsItsContent() {
        loginAs(10004, "token10004", 1);
        RechargeActivity recharge = start(RechargeActivity.class, new Intent().putExtra("pagerPosition", 1));
        waitFor("vip content", () -> recharge.findViewById(R.id.ll_container) != null && recharge.findViewById(R.id.ll_container).isShown());
        android.view.View content = recharge.findViewById(R.id.ll_container);

        // A width and height above zero show the container was measured and laid out, not just
        // attached and marked shown.
        waitFor("the content laid out on the page", () -> content.getWidth() > 0 && content.getHeight() > 0);
        assertNotNull(findText(content, "大伟")); // my name heads the page
    }
}
