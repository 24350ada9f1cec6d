/*
 * Checks that the home tab's last page opens on a nearby sub-page whose first page is an
 * IndexDatingFragment listing four seeded users with their details. The test walks the view tree
 * from the main activity's "main_tab_0" fragment to the home ViewPager, then to the nested
 * ViewPager inside the near page, and finally to that page's RecyclerView. At each level it waits
 * for the adapter or view before going further, because each level is built asynchronously.
 */
package com.pelvonor.chat.modules.index;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home → 附近 opens on its 约会 page, which lists the other users with their details. */
public class DatingListTest extends AppTestCase {

    @Test
    public void datingPageListsTheOtherUsers() {
        // Logs in as seed user 10002; the third argument is the same gender-style flag the other
        // tests pass.
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        ViewPager home = main.getSupportFragmentManager().findFragmentByTag("main_tab_0").getView().findViewById(R.id.viewPager);
        // The home pager only gets its adapter once the menu has loaded, so the test waits for all
        // five pages before it selects one.
        waitFor("home pages", () -> home.getAdapter() != null && home.getAdapter().getCount() == 5);
        home.setCurrentItem(4, false);
        // The test depends on getItem returning the fragment the pager actually attached, because
        // it next waits for that fragment's own view.
        Fragment nearTab = ((FragmentStatePagerAdapter) home.getAdapter()).getItem(4);
        waitFor("near page", () -> nearTab.getView() != null);
        ViewPager pager = nearTab.getView().findViewById(R.id.viewPager);
        // The nested pager must start on page 0, which is the page checked below.
        waitFor("near pages", () -> pager.getAdapter() != null && pager.getCurrentItem() == 0);
        Fragment dating = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        assertTrue(dating instanceof IndexDatingFragment);
        waitFor("dating view", () -> dating.getView() != null);
        RecyclerView list = dating.getView().findViewById(R.id.recyclerView);
        // Four rows means every user except the one logged in.
        waitFor("dating users", () -> list.getAdapter().getItemCount() == 4);

        String shown = shownText(list);
        assertTrue(shown, shown.contains("小美") && shown.contains("晓雯") && shown.contains("大伟") && shown.contains("琳琳"));
        assertTrue(shown, shown.contains("每晚八点开播") && shown.contains("60金币/分钟"));
        // This nickname must never be listed.
        assertFalse(shown, shown.contains("阿强"));
    }
}
