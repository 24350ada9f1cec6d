/*
 * Tests the same-city tab, the coin-paid nearby strike-up, a strike-up's greeting and gift rain in
 * a chat, and the chat square and family screens. A @Before sets fixed coordinates in the static
 * ApiUtils.x and ApiUtils.y after saving the old values, and @After writes them back so the change
 * does not leak into other tests. strikeUp is the shared path: it opens the tab from MainActivity,
 * waits for the two-page pager and the first page's user list, then opens the strike-up dialog.
 * The charge is checked by reading the server's coin balance before and after a strike-up. The
 * rain tests idle the main looper in 100 ms steps inside each wait so the falling drops move on.
 */
package com.pelvonor.chat.modules.family;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.family.activity.ChatSqureActivity;
import com.pelvonor.chat.modules.family.activity.MyFamilyActivity;
import com.pelvonor.chat.modules.family.dialog.NearbySuPeiDialog;
import com.pelvonor.chat.modules.family.fragment.IndexFamilyFragment;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The same-city tab, its paid nearby strike-up, and the chat square and family screens. */
public class SameCityTest extends AppTestCase {

    /**
     * The ApiUtils coordinates found before each test, kept so restore can put them back.
     */
    private String x, y;

    /** A device whose location is known already: the lists and the strike-up go straight to the server. */
    @Before
    public void located() {
        x = ApiUtils.x;
        y = ApiUtils.y;
        // Fixed coordinates, so every location-based request in these tests has a position without
        // a real location lookup.
        ApiUtils.x = "30.27";
        ApiUtils.y = "120.15";
    }

    @After
    public void restore() {
        ApiUtils.x = x;
        ApiUtils.y = y;
    }

    /**
     * Coin balance of the logged-in user, asked of the server through the user-info API with the
     * coins field.
     */
    private static long coins() {
        return api(ApiUtils.getApiUserInfo("coins")).getLongValue("coins");
    }

    /** Opens the same-city tab, waits for its user list, and starts a nearby strike-up. */
    private static NearbySuPeiDialog strikeUp(MainActivity main, String expectInList) {
        click(main.getWindow().getDecorView(), R.id.main_tab_same_city);
        // The same-city fragment is found by the tag main_tab_3; the cast fails if another
        // fragment holds that tag.
        IndexFamilyFragment sameCity = (IndexFamilyFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_3");
        ViewPager pager = sameCity.getView().findViewById(R.id.viewPager);
        waitFor("same-city pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // Page 0 of the pager is the list of nearby users that the checks below read.
        Fragment near = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor("list view", () -> near.getView() != null);
        RecyclerView list = near.getView().findViewById(R.id.recyclerview);
        // At least two rows must load before the list text is checked for the expected name.
        waitFor("users to strike up with", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        String shown = shownText(list);
        assertTrue(shown, shown.contains(expectInList));

        click(sameCity.getView(), R.id.cl_nearby_supei);
        // The wait ends only when ShadowDialog's latest dialog is the strike-up dialog, not an
        // earlier one.
        waitFor("the strike-up dialog", () -> ShadowDialog.getLatestDialog() instanceof NearbySuPeiDialog);
        return (NearbySuPeiDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sameCityListsUsersAndANearbyStrikeUpCostsCoins() {
        loginAs(10002, "token10002", 1);
        long before = coins();
        MainActivity main = start(MainActivity.class);
        NearbySuPeiDialog dialog = strikeUp(main, "小美");
        // The dialog must show the price 10, the same amount the wait below expects to be charged.
        assertTrue(shownText(dialog.getWindow().getDecorView()).contains("10"));
        click(dialog.getWindow().getDecorView(), R.id.ll_start_supei);
        // The balance must drop by exactly the price, e.g. 500 before becomes 490.
        waitFor("the strike-up to be paid", () -> coins() == before - 10);
    }

    /** The greeting a nearby strike-up brings may be answered for an hour: the receiver's chat shows it unexpired. */
    @Test
    public void aStrikeUpGreetingArrivesUnexpired() throws Exception {
        loginAs(10005, "token10005", 2);
        MainActivity main = start(MainActivity.class, new Intent().putExtra("from", "login"));
        // MQTT is connected before the greeting is sent, so the greeting can reach the open chat.
        connectMqtt();
        ChatActivity.navToChat(main, "10002");
        ChatActivity chat = next(main, ChatActivity.class);

        // User 10002 sends the strike-up through the API with a people count of five and the
        // greeting text URL-encoded for the query string.
        apiAs(10002, "coin/strike-up", "people_count=5&detail=" + URLEncoder.encode("周末一起爬山吗", "UTF-8"));

        waitFor("the greeting", () -> shownText(chat.getWindow().getDecorView()).contains("周末一起爬山吗"));
        // The greeting appears with a bracketed prefix marking it as a strike-up gift message.
        assertTrue(shownText(chat.getWindow().getDecorView()).contains("[搭讪礼物] 周末一起爬山吗"));
    }

    /** The gifts a strike-up brings rain down the chat, and the rain hides once every gift has fallen. */
    @Test
    public void aChatsGiftRainFallsAndHides() {
        loginAs(10005, "token10005", 2);
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("identify", "10002"));
        com.pelvonor.chat.common.im.model.ReceiveChatUpedGift gift = new com.pelvonor.chat.common.im.model.ReceiveChatUpedGift();
        gift.setFile_name("gift/2.png");
        // Six copies of one gift are posted on the EventBus as a single show event, as a strike-up
        // would bring them.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.pelvonor.chat.model.event.ChatUpGiftShowEvent(java.util.Arrays.asList(gift, gift, gift, gift, gift, gift)));

        ViewGroup rain = chat.findViewById(R.id.rain_view);
        waitFor("the rain to fall and hide", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the drops' clock
            // Hidden and empty together mean every drop has fallen and been removed.
            return rain.getVisibility() == View.GONE && rain.getChildCount() == 0;
        });
    }

    /** Gifts that come while a rain is still falling rain in its place, and the rain hides once they have fallen. */
    @Test
    public void aSecondGiftRainDuringTheFirstFallsAndHides() {
        loginAs(10005, "token10005", 2);
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("identify", "10002"));
        com.pelvonor.chat.common.im.model.ReceiveChatUpedGift gift = new com.pelvonor.chat.common.im.model.ReceiveChatUpedGift();
        gift.setFile_name("gift/2.png");
        java.util.List<com.pelvonor.chat.common.im.model.ReceiveChatUpedGift> gifts = java.util.Arrays.asList(gift, gift, gift, gift, gift, gift);
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.pelvonor.chat.model.event.ChatUpGiftShowEvent(gifts));

        ViewGroup rain = chat.findViewById(R.id.rain_view);
        waitFor("a first gift to land", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Fewer children than gifts means at least one drop has already landed, so the second
            // event arrives mid-rain.
            return rain.getChildCount() < gifts.size();
        });
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.pelvonor.chat.model.event.ChatUpGiftShowEvent(gifts));
        waitFor("the second rain to fall and hide", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return rain.getVisibility() == View.GONE && rain.getChildCount() == 0;
        });
    }

    @Test
    public void strikeUpWithoutCoinsOffersARecharge() {
        loginAs(10004, "token10004", 1);
        MainActivity main = start(MainActivity.class);
        NearbySuPeiDialog dialog = strikeUp(main, "琳琳");
        click(dialog.getWindow().getDecorView(), R.id.ll_start_supei);
        waitFor("the recharge offer", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        // User 10004 starts with no coins, and the refused strike-up must leave the balance at
        // zero.
        assertEquals(0, coins());
    }

    @Test
    public void chatSquareAndFamilyShowTheirLocalData() {
        loginAs(10002, "token10002", 1);
        ChatSqureActivity square = start(ChatSqureActivity.class);
        // One second of looper time lets the square load its local data before the asserts read
        // it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView squareList = square.findViewById(R.id.recyclerview);
        assertTrue(squareList.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, square.findViewById(R.id.ll_header_container).getVisibility());

        MyFamilyActivity family = start(MyFamilyActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ViewPager tabs = family.findViewById(R.id.viewpager);
        // The family screen must have four tabs, the first titled with the same-city label.
        assertEquals(4, tabs.getAdapter().getCount());
        assertEquals("同城", tabs.getAdapter().getPageTitle(0));
        assertEquals(View.VISIBLE, family.findViewById(R.id.cl_content_container).getVisibility());
    }
}
