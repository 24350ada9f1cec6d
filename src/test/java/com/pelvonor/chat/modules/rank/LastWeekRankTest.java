/*
 * Follows the same-city tab on the main screen to its ranking screen. It checks that only users
 * from the logged-in user's city are ranked, and where she stood this week and last week. It then
 * opens last week's list, which a second RankActivity shows. The page helper returns the fragment
 * view of the ranking pager's current page and is used on both screens.
 */
package com.pelvonor.chat.modules.rank;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The same-city tab's ranking, where I stood last week, and last week's list (上周榜单). */
public class LastWeekRankTest extends AppTestCase {

    @Test
    public void theSameCityRankingLeadsToLastWeeksList() {
        loginAs(10005, "token10005", 2);
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.main_tab_same_city);
        // The fragment tagged "main_tab_3" is the one the same-city click shows. Its view is
        // fetched right after the click, so the fragment must already exist by then.
        View sameCity = main.getSupportFragmentManager().findFragmentByTag("main_tab_3").getView();
        ViewPager lists = sameCity.findViewById(R.id.viewPager);
        // A non-empty menu pager shows the tab's data has arrived. The test waits for this before
        // tapping the rank button inside that tab.
        waitFor("the same-city menu", () -> lists.getAdapter() != null && lists.getAdapter().getCount() > 0);
        click(sameCity, R.id.rankButton);
        // next() takes the RankActivity that the click started from main.
        RankActivity rank = next(main, RankActivity.class);

        // her city holds her and 小美 (阿强, who sent the most, is in Shenzhen): this week 10005 sent 10 coins, nine days ago another 10
        View page = page(rank);
        waitFor("this week's ranking", () -> ((android.widget.TextView) page.findViewById(R.id.tv_self_rank)).getText().toString().equals("1"));
        // The gathered text is passed as the assert message so a failure shows what the page held.
        assertTrue(shownText(page), shownText(page).contains("小美") && !shownText(page).contains("阿强"));
        assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.tv_self_last_week_rank)).getText().toString());

        click(page, R.id.tv_check_rank);
        RankActivity lastWeek = next(rank, RankActivity.class);
        View lastPage = page(lastWeek);
        RecyclerView list = lastPage.findViewById(R.id.recyclerView);
        waitFor("last week's ranking", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        String shown = shownText(lastPage); // 上周榜单 opens the home tab's ranks (ADHelper's), of all cities
        // Checks both the list's title and its order. One seeded name must come before the other
        // in the gathered text, so the same two rows in the opposite order fail.
        assertTrue(shown, shown.contains("上周财富榜|") && shown.indexOf("琳琳") < shown.indexOf("阿强"));
        assertEquals("1", ((android.widget.TextView) lastPage.findViewById(R.id.tv_self_rank)).getText().toString());
    }

    private static View page(RankActivity rank) {
        ViewPager pager = rank.findViewById(R.id.viewPager);
        View[] page = new View[1];
        // page is a one-slot array because the lambda cannot assign a local variable. It is filled
        // inside the condition, so a view that is still null keeps the wait going, and the value
        // from the passing poll is returned.
        waitFor("the ranking page", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && (page[0] = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()) != null);
        return page[0];
    }
}
