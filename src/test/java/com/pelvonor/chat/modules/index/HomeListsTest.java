/*
 * Drives the followed-anchors feed on home page 3, the nearby tab's two lists, and the mass
 * greeting on home page 4 against the seeded stub data. The shared helpers homePage, rows and
 * openNearby each wait for the asynchronous pager or list to fill before they hand it back. The
 * UIDS map turns a nickname shown in a row into the uid expected in intents and API queries.
 * clickText finds a dialog entry by its visible text.
 */
package com.pelvonor.chat.modules.index;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The followed-anchors feed, the nearby lists and the mass greeting. */
public class HomeListsTest extends AppTestCase {

    /** The home tab's page at {@code index}, selected as a tap on its tab does. */
    private static Fragment homePage(MainActivity main, int index) {
        // Fragment tag "main_tab_0" is the home tab. Its pager counts five pages only after the
        // menu config arrives.
        ViewPager pager = main.getSupportFragmentManager().findFragmentByTag("main_tab_0").getView().findViewById(R.id.viewPager);
        waitFor("home pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        // Passing false switches pages without the scroll animation, so the page is selected at
        // once.
        pager.setCurrentItem(index, false);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static RecyclerView rows(Fragment page, int min) {
        waitFor("page view", () -> page.getView() != null);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // The check is at least min rows, not exactly min, so a list that later grows still
        // passes.
        waitFor("rows of " + page.getClass().getSimpleName(), () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min);
        return list;
    }

    /** Opens the nearby tab and waits for its two pages. */
    private static IndexNearbyInTabFragment openNearby(MainActivity main) {
        // The nearby tab is a separate main tab (tag "main_tab_1") with exactly two pages.
        click(main.getWindow().getDecorView(), R.id.main_tab_nearby);
        IndexNearbyInTabFragment nearby = (IndexNearbyInTabFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_1");
        ViewPager pager = nearby.getView().findViewById(R.id.viewPager);
        waitFor("nearby pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        return nearby;
    }

    @Test
    public void followedFeedShowsTheAnchorsTheUserFollows() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        // Page 3 of home is the followed feed, and two rows are enough for the anchors user 10002
        // follows.
        RecyclerView feed = rows(homePage(main, 3), 2);
        String shown = shownText(feed);
        assertTrue(shown, shown.contains("小美") && shown.contains("晓雯") && shown.contains("每晚八点开播"));
        assertFalse(shown, shown.contains("琳琳"));
    }

    @Test
    public void followedFeedOfSomeoneFollowingNobodyShowsTheEmptyStateThenRooms() {
        loginAs(10004, "token10004", 1);
        MainActivity main = start(MainActivity.class);
        // User 10004 follows nobody, so the feed needs at least three rows: the header plus the
        // room rows shown beneath it.
        RecyclerView feed = rows(homePage(main, 3), 3);
        // Row 0 must be the empty-state header type, which is compared by ordinal because
        // getItemViewType returns the enum's position.
        assertEquals(com.pelvonor.chat.modules.index.adpater.IndexFavAdapter.ViewType.FAV_HEADER.ordinal(), feed.getAdapter().getItemViewType(0));
        String shown = shownText(feed);
        assertTrue(shown, shown.contains("还没有关注") && shown.contains("小美"));
    }

    @Test
    public void nearbyTabListsTheOtherUsersWithTheirDetails() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        IndexNearbyInTabFragment nearby = openNearby(main);
        ViewPager pager = nearby.getView().findViewById(R.id.viewPager);
        Fragment near = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = rows(near, 4);
        String shown = shownText(list);
        assertTrue(shown, shown.contains("小美") && shown.contains("杭州") && shown.contains("22岁") && shown.contains("晓雯"));
        assertFalse(shown, shown.contains("阿强"));

        // Tapping the first row must start HomepageActivity with the uid of the user shown in that
        // row.
        list.getChildAt(0).performClick();
        android.content.Intent profile = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.pelvonor.chat.modules.homepage.HomepageActivity.class.getName(), profile.getComponent().getClassName());
        // The nickname in the row is mapped through UIDS. getIntExtra falls back to 0 when the
        // extra is missing, which gives "0", and "0" matches no seeded uid.
        assertEquals(UIDS.get(((TextView) list.getChildAt(0).findViewById(R.id.nickname)).getText().toString()),
                String.valueOf(profile.getIntExtra("uid", 0)));

        // Page 1 of the nearby tab is a second list that also holds the seeded users.
        pager.setCurrentItem(1, false);
        Fragment hot = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        assertTrue(shownText(rows(hot, 4)).contains("小美"));
    }

    @Test
    public void nearbyTabRebuiltFromANewMenuShowsItsListsAgain() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        IndexNearbyInTabFragment nearby = openNearby(main);
        ViewPager pager = nearby.getView().findViewById(R.id.viewPager);
        String near = shownText(rows(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0), 4));

        // The old adapter is kept so the wait can tell when the pager has been given a new one.
        androidx.viewpager.widget.PagerAdapter first = pager.getAdapter();
        nearby.reloadMenuConfig(true);   // as MainActivity does on ACTION_RELOAD_MENU_CONFIG
        waitFor("nearby pages rebuilt", () -> pager.getAdapter() != first && pager.getAdapter().getCount() == 2);
        // After the rebuild, the first page must show exactly the same text as before.
        assertEquals(near, shownText(rows(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0), 4)));
    }

    @Test
    public void massGreetingSendsTheTextToTheSelectedUsers() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        // Home page 4 holds the near pager, which carries the mass-greeting controls.
        Fragment nearTab = homePage(main, 4);
        waitFor("near page", () -> nearTab.getView() != null);
        ViewPager pager = nearTab.getView().findViewById(R.id.viewPager);
        waitFor("near pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1, false);
        RecyclerView list = rows(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1), 4);
        shownText(list);

        // Entering mass mode hides the main tab bar. After sending, the bar must come back, which
        // is checked last.
        click(nearTab.getView(), R.id.tv_mass);
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_bar).getVisibility());
        // The nanoTime suffix makes the text unique, so the message-list check below can only
        // match the greeting sent in this run.
        String text = "周末一起爬山 " + System.nanoTime();
        shownText(list);
        String[] picked = new String[2];
        for (int row = 0; row < 2; row++) {
            // The uid is recorded before the click, because clicking the row selects it for the
            // greeting rather than opening a profile.
            picked[row] = UIDS.get(((TextView) list.getChildAt(row).findViewById(R.id.nickname)).getText().toString());
            list.getChildAt(row).performClick();
        }
        click(nearTab.getView(), R.id.fl_mass_go);
        // The mass button opens a choice dialog first. Its text-message entry then opens a second
        // dialog with the message field.
        clickText(latestDialog(), "发送文字消息");
        Dialog send = latestDialog();
        ((EditText) send.findViewById(R.id.et_message)).setText(text);
        click(send.getWindow().getDecorView(), R.id.yes);

        for (String uid : picked) {
            // The greeting is sent asynchronously, so each picked user's message list is polled
            // until it contains the text.
            waitFor("the greeting to reach " + uid, () -> api(ApiUtils.getApiUserInfo("msg_list&uid=" + uid)).toJSONString().contains(text));
        }
        waitFor("the tab bar back", () -> main.findViewById(R.id.main_tab_bar).getVisibility() == View.VISIBLE);
    }

    /**
     * These nicknames map to seed uids, stored as strings to match the query parameters and
     * String.valueOf comparisons. A nickname that is not in the map gives null.
     */
    private static final java.util.Map<String, String> UIDS = java.util.Map.of("小美", "10001", "晓雯", "10003", "大伟", "10004", "琳琳", "10005");

    private static void clickText(Dialog dialog, String text) {
        // The view tree is walked breadth-first from the dialog's decor view, starting with the
        // decor view itself.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.Collections.singleton(dialog.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.poll();
            // contentEquals compares against any CharSequence, including spanned text, and matches
            // only the whole text.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                // Idling the main looper lets the click's posted work, such as the next dialog,
                // run before the caller continues.
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        // Reached only when no TextView in the whole dialog carries the text.
        throw new AssertionError("no " + text);
    }
}
