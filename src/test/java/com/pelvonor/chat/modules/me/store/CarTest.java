/*
 * Drives the car store screen against the stub server. A user buys the first listed car, and the
 * test checks that the server-side coin balance fell by the price. It then switches to the
 * owned-cars page, marks that car as default, and reads the result back from the server's user
 * record.
 */
package com.pelvonor.chat.modules.me.store;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestCase;
import com.pelvonor.stubserver.MeStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The car store sells a car for coins, and my cars set one as the default. */
public class CarTest extends AppTestCase {

    @Test
    public void buyingACarChargesItAndItCanBeMadeTheDefault() {
        loginAs(10002, "token10002", 1);
        // The balance is read before the purchase so the wait below can look for one exact value
        // rather than any drop.
        long coins = MeStore.user(server, 10002).getLongValue("coins");
        CarActivity cars = start(CarActivity.class);
        waitFor("cars for sale", () -> findText(cars.getWindow().getDecorView(), "跑车") != null);

        findText(cars.getWindow().getDecorView(), "购买").performClick();
        click(latestDialog().getWindow().getDecorView(), R.id.yes);
        // Expects exactly 1000 fewer coins. For example, a balance of 5000 must become 4000, so a
        // second charge that takes it to 3000 never satisfies this condition.
        waitFor("car bought", () -> MeStore.user(server, 10002).getLongValue("coins") == coins - 1000);

        ((ViewPager) cars.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor("my car", () -> findText(cars.getWindow().getDecorView(), "使用") != null);
        findText(cars.getWindow().getDecorView(), "使用").performClick();
        waitFor("car in use", () -> {
            JSONObject car = (JSONObject) MeStore.user(server, 10002).getJSONArray("limo").get(0);
            return "1".equals(car.getString("is_default"));
        });
        assertEquals("1", ((JSONObject) MeStore.user(server, 10002).getJSONArray("limo").get(0)).getString("id"));
    }
}
