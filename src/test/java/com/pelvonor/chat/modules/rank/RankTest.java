package com.pelvonor.chat.modules.rank;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rank lists the home tab opens show each tab's ranking from the server. */
public class RankTest extends AppTestCase {

    /** The rank screen, opened from the home tab's rank button. */
    private RankActivity openRank() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        View home = main.getSupportFragmentManager().findFragmentByTag("main_tab_0").getView();
        androidx.viewpager.widget.ViewPager homePager = home.findViewById(R.id.viewPager);
        waitFor("home menu", () -> homePager.getAdapter() != null && homePager.getAdapter().getCount() > 0);
        click(home, R.id.rankButton);
        return next(main, RankActivity.class);
    }

    @Test
    public void wealthAndCharmTabsShowTheirRankings() {
        RankActivity rank = openRank();
        androidx.viewpager.widget.ViewPager pager = rank.findViewById(R.id.viewPager);
        waitFor("rank tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertShownInServerOrder(firstRows(rank), "wealth", "day");

        // 周榜 ranks the last seven days: the seed's gifts of days ago count there only
        View page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        findText(page, "周榜").performClick();
        waitForServerOrder("week ranking", rank, "wealth", "week");

        pager.setCurrentItem(1, false);
        waitForServerOrder("charm ranking", rank, "charm", "day");
    }

    @Test
    public void aTabStillLoadingShowsNoneOfThePreviousTabsRows() {
        RankActivity rank = openRank();
        androidx.viewpager.widget.ViewPager pager = rank.findViewById(R.id.viewPager);
        waitFor("rank tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        firstRows(rank);

        // no looper turn after the click: the week ranking has not come yet
        View page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        findText(page, "周榜").performClick();
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** Waits until the page shown after a tab change lists the server's ranking of the period. */
    private static void waitForServerOrder(String what, RankActivity rank, String type, String period) {
        waitFor(what, () -> {
            try {
                assertShownInServerOrder(firstRows(rank), type, period);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
    }

    /** The first three users of the server's ranking of the period show in that order. */
    private static void assertShownInServerOrder(String shown, String type, String period) {
        com.alibaba.fastjson.JSONArray list = api(com.pelvonor.chat.utils.ApiUtils.getApiMiddle("rank/list?type=" + type + "&period=" + period, "")).getJSONArray("list");
        String first = list.getJSONObject(0).getString("nickname");
        String second = list.getJSONObject(1).getString("nickname");
        String third = list.getJSONObject(2).getString("nickname");
        assertTrue(type + " " + period + ": " + shown, shown.indexOf(first) >= 0 && shown.indexOf(first) < shown.indexOf(second) && shown.indexOf(second) < shown.indexOf(third));
    }

    private static String firstRows(RankActivity rank) {
        androidx.viewpager.widget.ViewPager pager = rank.findViewById(R.id.viewPager);
        String[] shown = new String[1];
        waitFor("rows", () -> {
            View page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            if (page == null) return false;
            RecyclerView list = page.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 2
                    && (shown[0] = shownText(list)).length() > 0;
        });
        return shown[0];
    }
}
