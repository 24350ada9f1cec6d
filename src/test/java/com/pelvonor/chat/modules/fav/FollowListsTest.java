/*
 * Checks that four user-list screens fill from the stub server: followed users, fans, the
 * blacklist and visitors. The last test creates its data through the API first, then logs in as
 * the user whose lists should show it, and finds the other user by display name.
 */
package com.pelvonor.chat.modules.fav;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppTestCase;
import com.quavovia.huadeng.R;

import org.junit.Test;

/** The follow and fans lists list the users. */
public class FollowListsTest extends AppTestCase {

    @Test
    public void followListShowsWhomIFollowAndFansListMyFans() {
        loginAs(10002, "token10002", 1);
        FavActivity fav = start(FavActivity.class);
        RecyclerView favList = fav.findViewById(R.id.lrv_one_to_one_list);
        // The counts are lower bounds, so rows that other tests add do not break the check.
        waitFor("followed users", () -> favList.getAdapter() != null && favList.getAdapter().getItemCount() >= 2);

        FansActivity fans = start(FansActivity.class);
        RecyclerView fansList = fans.findViewById(R.id.lrv_one_to_one_list);
        waitFor("fans", () -> fansList.getAdapter() != null && fansList.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void blacklistAndVisitorsListTheUsers() {
        // User 10005 blacklists 10004 through the API, so 10004 should appear on 10005's blacklist
        // screen.
        apiAs(10005, "user-blacklist/create", "uid=10004");
        apiAs(10004, "user/info", "uid=10005&infos=nickname|photo_list"); // 大伟 opens 琳琳's profile
        loginAs(10005, "token10005", 2);

        com.pelvonor.chat.modules.me.BlackListActivity black = start(com.pelvonor.chat.modules.me.BlackListActivity.class);
        waitFor("blacklisted user", () -> findText(black.getWindow().getDecorView(), "大伟") != null);

        com.pelvonor.chat.modules.me.VisitorActivity visitors = start(com.pelvonor.chat.modules.me.VisitorActivity.class);
        waitFor("visitor", () -> findText(visitors.getWindow().getDecorView(), "大伟") != null);
    }
}
