/*
 * Exercises the main screen's six fragment tabs, the home pager built from the menu, the live
 * list's room opening, the moments tab, push-opened chats and the centre button. Tabs are found by
 * the tag "main_tab_" plus their index, and switching tabs hides the other fragments rather than
 * removing them, so every tab fragment stays findable. The static helpers tab, homePager and list
 * each wait for the asynchronous views they return.
 */
package com.pelvonor.chat.modules.main;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.index.IndexNearbyInTabFragment;
import com.pelvonor.chat.modules.me.MeFragment;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.quavovia.huadeng.R;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen, its tabs, the centre button and the home tab's live list. */
public class MainActivityTest extends AppTestCase {

    /**
     * Returns null for a tab that has not been opened yet, since its fragment is only looked up by
     * tag.
     */
    static Fragment tab(MainActivity main, int i) {
        return main.getSupportFragmentManager().findFragmentByTag("main_tab_" + i);
    }

    /** The main screen of a logged-in user with the home tab's pages built from site/menu. */
    static ViewPager homePager(MainActivity main) {
        ViewPager pager = tab(main, 0).getView().findViewById(R.id.viewPager);
        // Five pages appear only once the menu config has loaded.
        waitFor("home pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        return pager;
    }

    /** The list of the page shown, once it holds at least {@code min} rows. */
    static RecyclerView list(Fragment page, int id, int min) {
        waitFor("page view", () -> page.getView() != null);
        RecyclerView list = page.getView().findViewById(id);
        // Waits for at least min rows, so a list that fills further still passes.
        waitFor("rows of " + page.getClass().getSimpleName(), () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min);
        return list;
    }

    @Test
    public void homeTabBuildsItsPagesFromTheMenuAndTheTabsSwitch() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        ViewPager pager = homePager(main);
        // The first and last page titles show that the pages came from the menu.
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("附近", pager.getAdapter().getPageTitle(4));
        View root = main.getWindow().getDecorView();

        click(root, R.id.main_tab_nearby);
        assertTrue(tab(main, 1) instanceof IndexNearbyInTabFragment);
        // The home fragment is hidden, not removed, while another tab is showing.
        assertTrue(tab(main, 0).isHidden());
        click(root, R.id.main_tab_msg);
        assertTrue(tab(main, 4) instanceof ConversationFragment);
        click(root, R.id.main_tab_me);
        assertTrue(tab(main, 5) instanceof MeFragment);
        click(root, R.id.main_tab_dynamic);
        click(root, R.id.main_tab_same_city);
        click(root, R.id.main_tab_index);
        assertFalse(tab(main, 0).isHidden());
        // Returning to the home tab hides the tabs opened along the way and shows home again.
        assertTrue(tab(main, 3).isHidden() && tab(main, 5).isHidden());
        assertTrue(main.findViewById(R.id.main_tab_index).isSelected());
    }

    @Test
    public void liveListShowsTheSeededRoomsAndATapOpensTheRoom() {
        loginAs(10002, "token10002", 1);
        // The permissions are granted before the activity starts, so it finds them already held.
        Shadows.shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = start(MainActivity.class);
        Fragment live = ((androidx.fragment.app.FragmentStatePagerAdapter) homePager(main).getAdapter()).getItem(0);
        RecyclerView rooms = list(live, R.id.recyclerView, 2);
        String shown = shownText(rooms);
        assertTrue(shown, shown.contains("小美") && shown.contains("晓雯"));

        View avatar = null;
        // The loop stops at the first avatar whose tag is the bean for user 10001. If no row
        // matches, avatar stays null and the click below throws.
        for (int i = 0; i < rooms.getChildCount() && avatar == null; i++) {
            View a = rooms.getChildAt(i).findViewById(R.id.avatar);
            if (a != null && a.getTag() instanceof LiveList2Model.LiveList2Bean && "10001".equals(((LiveList2Model.LiveList2Bean) a.getTag()).id)) avatar = a;
        }
        avatar.performClick();
        Intent[] room = new Intent[1];
        // A one-slot array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent from the queue, so it must be kept from the call that saw it.
        waitFor("the room to open", () -> (room[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(BaseRoomActivity.class.getName(), room[0].getComponent().getClassName());
    }

    @Test
    public void momentsTabBuildsItsPagesFromTheMenuAndListsThePosts() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.main_tab_dynamic);
        ViewPager pager = tab(main, 2).getView().findViewById(R.id.viewPager);
        // The moments tab builds three pages from the menu, and its adapter is a
        // FragmentPagerAdapter rather than the state adapter used on home.
        waitFor("moments pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // the first page loads a moment after it is selected
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        String shown = shownText(list(page, R.id.recyclerView, 2));
        // The newest post comes from page 1 of the default moments list on the server, and its
        // content must be among the rows shown.
        String newest = api(com.pelvonor.chat.utils.ApiUtils.getApiUserInfo("dynamic_list&uid=0&type=default&page=1"))
                .getJSONArray("dynamic_list").getJSONObject(0).getString("content");
        assertTrue(shown, shown.contains(newest));
    }

    @Test
    public void aPushNamingAChatOpensThatChatOverTheMainScreen() {
        loginAs(10003, "token10003", 2);   // a woman: no call advert comes over the chat
        // The "identify" extra names the chat to open, which is started on top of the main screen
        // without finishing it.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("identify", "10001"));
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.tencent.qcloud.timchat.ui.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10001", chat.getStringExtra("identify"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void centreButtonOffersToPostAMoment() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.main_tab_plus);
        // The centre button shows a DialogFragment under the tag "plus", and its moment entry
        // starts DynamicAddActivity.
        DialogFragment plus = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("plus");
        click(plus.getView(), R.id.btn_dynamic);
        next(main, DynamicAddActivity.class);
    }
}
