/*
 * Checks the splash advert from start to finish. Before each test, an advert goes into the
 * server's `splash_ad` config, storage is granted, user 10002 is logged in, and `getUserInfo` runs
 * until the app has stored the advert. After each test, the advert is taken out again. Each test
 * starts `SplashActivity2`, follows it to `AdvertisementActivity`, and then drives the main
 * looper's clock or clicks views. It then checks the skip label's count and which screen is
 * started next.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stubserver.StartStore;
import com.quavovia.huadeng.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** With a splash advert in the server's config, a returning user sees it with its countdown first. */
public class AdvertTest extends AppTestCase {

    @Before
    public void advertInTheConfig() {
        // `JSONObject(true)` keeps keys in insertion order. A time of 3000 ms shows on the skip
        // label as a count of 3, which the first test checks before any looper time passes.
        JSONObject ad = new JSONObject(true);
        ad.put("is_show", "1");
        ad.put("image", "avatar/10001.png");
        ad.put("url", server.getBaseUrl() + "help/index");
        ad.put("title", "活动");
        ad.put("time", 3000);
        StartStore.setConfig(server, "splash_ad", ad);
        // storage was allowed at login (LoginActivity asks for it)
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loginAs(10002, "token10002", 1);
        UserHelper.getInstance().getUserInfo();   // as the last session's user/info did: the app stores the advert
        // The user info answer comes back asynchronously, so the advert is only known once the
        // stored splash advert is non-empty; without this wait, the splash could start before the
        // advert exists.
        waitFor("the advert to be stored", () -> !PreferenceManager.getInstance().getSplashAd().isEmpty());
    }

    @After
    public void noAdvert() {
        // Setting the config to null removes the advert, so the server's config holds no splash
        // advert after this test.
        StartStore.setConfig(server, "splash_ad", null);
    }

    @Test
    public void theAdvertCountsDownAndThenOpensTheMainScreen() {
        // `next` returns the activity of the given class that the splash started.
        AdvertisementActivity ad = next(start(SplashActivity2.class), AdvertisementActivity.class);
        TextView skip = ad.findViewById(R.id.advertise_skip);
        assertEquals(ad.getString(R.string.advertise_skip, 3), skip.getText().toString());

        // One second of looper time takes the count from 3 to 2, and nothing is started yet.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ad.getString(R.string.advertise_skip, 2), skip.getText().toString());
        assertNull(Shadows.shadowOf(ad).getNextStartedActivity());
        // Two more seconds make three in all, which matches the 3000 ms time, so the countdown
        // ends and the main screen follows.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        next(ad, MainActivity.class);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void tappingTheAdvertOpensItsPageAndHoldsTheCountdown() {
        AdvertisementActivity ad = next(start(SplashActivity2.class), AdvertisementActivity.class);
        click(ad.getWindow().getDecorView(), R.id.advertise_info_rl);
        Intent page = Shadows.shadowOf(ad).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("活动", page.getStringExtra("title"));
        WebViewActivity web = start(WebViewActivity.class, page);
        assertEquals(server.getBaseUrl() + "help/index", Shadows.shadowOf(web.getWebView()).getLastLoadedUrl());

        // Five seconds is longer than the three-second countdown. Because nothing starts and the
        // label still reads 3, opening the advert's page held the countdown rather than letting it
        // run behind the web page.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(ad).getNextStartedActivity());
        assertEquals(ad.getString(R.string.advertise_skip, 3), ((TextView) ad.findViewById(R.id.advertise_skip)).getText().toString());
    }

    @Test
    public void skipGoesStraightToTheMainScreen() {
        AdvertisementActivity ad = next(start(SplashActivity2.class), AdvertisementActivity.class);
        // Skip is clicked before any looper time passes, so the main screen comes from the click
        // and not from the countdown.
        click(ad.getWindow().getDecorView(), R.id.advertise_skip);
        next(ad, MainActivity.class);
    }
}
