/*
 * Drives the search screen opened from the first home tab's search button. A key is typed into the
 * input, the screen's own search button is clicked, and the text in the result area is polled
 * until it contains an expected string. The tests then check three things: that other users'
 * nicknames are absent, that a finished search reappears in the same area on a freshly opened
 * screen, and that a key with "#" or with no match behaves as expected. One test renames user
 * 10003 through the API and restores "晓雯" in a finally block, so later tests see the usual data.
 */
package com.pelvonor.chat.modules.search;

import android.widget.EditText;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** Search users by nickname or id from the home tab; the history is kept. */
public class SearchTest extends AppTestCase {

    private static SearchActivity openSearch() {
        MainActivity main = start(MainActivity.class);
        // The home screen's first tab fragment is found by its tag "main_tab_0", and its view
        // holds the search button.
        click(main.getSupportFragmentManager().findFragmentByTag("main_tab_0").getView(), R.id.searchButton);
        return next(main, SearchActivity.class);
    }

    private static String search(SearchActivity search, String key, String expect) {
        ((EditText) search.findViewById(R.id.et_content)).setText(key);
        click(search.getWindow().getDecorView(), R.id.searchButton);
        String[] shown = new String[1];
        // The one-element array lets the lambda keep the last text it read, so the caller gets
        // exactly the text that satisfied the wait.
        waitFor("results for " + key, () -> (shown[0] = shownText(search.findViewById(R.id.fl_search_content))).contains(expect));
        return shown[0];
    }

    @Test
    public void findsAUserByNicknameOrIdAndRemembersTheSearch() {
        loginAs(10002, "token10002", 1);
        SearchActivity search = openSearch();
        String shown = search(search, "琳琳", "琳琳");
        assertFalse(shown, shown.contains("小美"));
        shown = search(search, "10001", "小美");
        assertFalse(shown, shown.contains("琳琳"));

        search.finish();
        SearchActivity again = openSearch();
        waitFor("history", () -> shownText(again.findViewById(R.id.fl_search_content)).contains("琳琳"));
    }

    @Test
    public void aKeyWithAHashIsSearchedWhole() throws Exception {
        apiAs(10003, "user/set", "key=nickname&value=" + java.net.URLEncoder.encode("小美#2", "UTF-8"));
        try {
            loginAs(10002, "token10002", 1);
            String shown = search(openSearch(), "小美#2", "小美#2");
            assertFalse(shown, shown.contains("小美|"));
        } finally {
            apiAs(10003, "user/set", "key=nickname&value=" + java.net.URLEncoder.encode("晓雯", "UTF-8"));
        }
    }

    @Test
    public void noMatchShowsNothingFound() {
        loginAs(10002, "token10002", 1);
        String shown = search(openSearch(), "没有这个人", "没有找到匹配的数据");
        assertFalse(shown, shown.contains("小美"));
    }
}
