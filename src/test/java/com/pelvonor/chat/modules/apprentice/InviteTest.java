/*
 * Exercises the invite and apprentice screens against the stub server. Most tests first register a
 * new phone user through user/sms and user/login with an inviter_code, reading the SMS code from
 * MeStore, so the server binds that user to the inviter. They then log in as the inviter and poll
 * with waitFor until the screen shows the result. Others change or read server state through api,
 * apiAs and MeStore.user to check the earnings claim and the rankings.
 */
package com.pelvonor.chat.modules.apprentice;

import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Invite friends shows my invite code, how inviting works and the posters; what apprentices earn me is paid once. */
public class InviteTest extends AppTestCase {

    @Test
    public void inviteScreenShowsMyCodeAndPosters() {
        loginAs(10005, "token10005", 2);
        InviteFriendActivity invite = start(InviteFriendActivity.class);
        TextView code = invite.findViewById(R.id.tv_invitation_code);
        waitFor("invite code", () -> "10005".contentEquals(code.getText()));
        // findText returning non-null confirms that one fixed step of the how-to text is on the
        // screen.
        assertNotNull(findText(invite.getWindow().getDecorView(), "2. 好友注册时填写您的邀请码"));
        androidx.viewpager.widget.ViewPager posters = invite.findViewById(R.id.viewpager);
        // The poster pager is filled asynchronously, so the check waits for an adapter holding
        // exactly three pages.
        waitFor("posters", () -> posters.getAdapter() != null && posters.getAdapter().getCount() == 3);
    }

    @Test
    public void aFriendWhoSignedUpWithMyCodeIsListedAsMyApprentice() {
        // user/sms must come first so that MeStore.smsCode has a code for this phone to return.
        api(server.getBaseUrl() + "user/sms?phone=13700000088");
        // The inviter_code of 10001 binds the new user to 10001, and the nickname the login
        // returns is the text looked for in the list.
        String friend = api(server.getBaseUrl() + "user/login?type=phone&gender=1&inviter_code=10001&phone=13700000088&code="
                + com.pelvonor.stubserver.MeStore.smsCode(server, "13700000088")).getString("nickname");
        loginAs(10001, "token10001", 2);

        // Opens the list with the isApprentice extra set to true.
        ApprenticeListActivity apprentices = start(ApprenticeListActivity.class, new android.content.Intent().putExtra("isApprentice", true));

        waitFor("my apprentice", () -> findText(apprentices.getWindow().getDecorView(), friend) != null);
    }

    /** My apprentices sort by their own apprentices either way, and the level filter keeps the VIPs alone. */
    @Test
    public void myApprenticesSortAndFilterAsPicked() {
        api(server.getBaseUrl() + "user/sms?phone=13700000086");
        String friend = api(server.getBaseUrl() + "user/login?type=phone&gender=1&inviter_code=10001&phone=13700000086&code="
                + com.pelvonor.stubserver.MeStore.smsCode(server, "13700000086")).getString("nickname");
        // The second login below binds a new user to 10002, so 10002 has one apprentice and the
        // first friend has none, which gives the sort something to order.
        api(server.getBaseUrl() + "user/sms?phone=13700000085"); // 阿强 gets an apprentice of his own
        api(server.getBaseUrl() + "user/login?type=phone&gender=1&inviter_code=10002&phone=13700000085&code="
                + com.pelvonor.stubserver.MeStore.smsCode(server, "13700000085"));
        loginAs(10001, "token10001", 2);
        ApprenticeListWithFilterActivity list = start(ApprenticeListWithFilterActivity.class, new android.content.Intent().putExtra("isApprentice", true));
        android.view.View rows = list.findViewById(R.id.recyclerview);
        // shownText is read again on each poll, because the rows bind asynchronously.
        waitFor("my apprentices", () -> shownText(rows).contains(friend) && shownText(rows).contains("阿强"));

        click(list.getWindow().getDecorView(), R.id.ll_apprenticenumber_sort); // most first
        // Order is judged by where each nickname first appears in the list's text. The first click
        // puts 10002, with one apprentice, above the friend, with none.
        waitFor("阿强 first", () -> shownText(rows).contains(friend) && shownText(rows).indexOf("阿强") < shownText(rows).indexOf(friend));
        click(list.getWindow().getDecorView(), R.id.ll_apprenticenumber_sort); // fewest first
        // The second click on the same control reverses the order, so the friend with zero
        // apprentices comes first.
        waitFor("my friend first", () -> shownText(rows).contains("阿强") && shownText(rows).indexOf(friend) < shownText(rows).indexOf("阿强"));

        apiAs(10002, "gift-log/create?gift_id=5&number=3&to_uid=10001"); // 阿强 earns the VIP
        // The upgrade must report ok before the filter is used, or no row would qualify as VIP.
        assertEquals("ok", apiAs(10002, "free-vip/up-vip", "month=1").getString("status"));
        click(list.getWindow().getDecorView(), R.id.ll_filter);
        // The filter options live in a popup window, not in the activity's views, so the VIP radio
        // button is reached through the latest popup.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_vip).performClick();
        // Only 10002 passes the VIP filter; the friend's row must disappear.
        waitFor("the VIP alone", () -> shownText(rows).contains("阿强") && !shownText(rows).contains(friend));
    }

    @Test
    public void theApprenticesSpendingEarnsMoneyClaimedOnce() {
        loginAs(10001, "token10001", 2);
        // Reads 10001's money on the server before the claim, as the base for both balance checks.
        long money = com.pelvonor.stubserver.MeStore.user(server, 10001).getLongValue("money");
        com.pelvonor.chat.modules.invite.InviteActivity invite = start(com.pelvonor.chat.modules.invite.InviteActivity.class);
        TextView earned = invite.findViewById(R.id.tv_invite_money);
        // the seed's apprentice 10002 spent 572 coins: a tenth is mine
        waitFor("my earnings", () -> "57".contentEquals(earned.getText()));

        click(invite.getWindow().getDecorView(), R.id.btn_invite_receive);
        // A successful claim resets the shown earnings to 0 and adds the 57 to the server-side
        // money.
        waitFor("the claim", () -> "0".contentEquals(earned.getText()));
        assertEquals(money + 57, com.pelvonor.stubserver.MeStore.user(server, 10001).getLongValue("money"));

        click(invite.getWindow().getDecorView(), R.id.btn_invite_receive);
        waitFor("the second claim refused", () -> "暂无可领取的积分".equals(latestToast()));
        // The second claim is refused with a toast, and the balance stays at money + 57, so the
        // earnings are paid only once.
        assertEquals(money + 57, com.pelvonor.stubserver.MeStore.user(server, 10001).getLongValue("money"));
    }

    /** 桃李榜 counts every friend who bound a teacher's code, 日榜 those of today; each shows where I stand. */
    @Test
    public void theInviteRankingsCountTheFriendsWhoBoundTheCode() {
        api(server.getBaseUrl() + "user/sms?phone=13700000089");
        // Binds a new user to 10004 today, giving 10004 one apprentice in both the all-time and
        // the daily ranking.
        api(server.getBaseUrl() + "user/login?type=phone&gender=1&inviter_code=10004&phone=13700000089&code="
                + com.pelvonor.stubserver.MeStore.smsCode(server, "13700000089"));
        loginAs(10004, "token10004", 1);
        com.pelvonor.chat.modules.invite.InviteActivity invite = start(com.pelvonor.chat.modules.invite.InviteActivity.class);
        waitFor("the invite screen", () -> invite.findViewById(R.id.btn_rank) != null);

        click(invite.getWindow().getDecorView(), R.id.btn_rank); // 邀请排行

        androidx.viewpager.widget.ViewPager tabs = invite.findViewById(R.id.vp);
        // The ranking has two tabs, page 0 for all time and page 1 for today.
        waitFor("the tabs", () -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 2);
        // the seed's apprentice of 小美 (some day before) and mine of today: one each, 小美 first
        String teachers = ranking(tabs, 0, "排名：2", "|大伟|");
        // The rows are matched as |name| so that a nickname only counts as a whole cell.
        assertTrue(teachers, teachers.contains("|小美|") && teachers.contains("|大伟|") && !teachers.contains("阿强"));
        tabs.setCurrentItem(1, false);
        String today = ranking(tabs, 1, "排名：1", "|大伟|");
        assertTrue(today, today.contains("|大伟|") && !today.contains("小美"));
    }

    /** The text of ranking page {@code page} once its footer shows my place and its rows are bound. */
    private static String ranking(androidx.viewpager.widget.ViewPager tabs, int page, String myPlace, String row) {
        // Single-element array so the lambda can hand back the text it matched; a lambda cannot
        // assign a local variable.
        String[] shown = new String[1];
        waitFor("ranking " + page, () -> {
            // Reads the fragment's view each poll, because the page may not have been created yet,
            // in which case it is null.
            android.view.View v = ((androidx.fragment.app.FragmentPagerAdapter) tabs.getAdapter()).getItem(page).getView();
            // The assignment inside the condition keeps the last text read, and the poll ends only
            // when both the footer and the row are present.
            return v != null && (shown[0] = shownText(v)).contains(myPlace) && shown[0].contains(row);
        });
        return shown[0];
    }

    /** Tapping an apprentice in my list opens their card (name, WeChat, sign-up date). */
    @Test
    public void tappingMyApprenticeShowsTheirCard() {
        api(server.getBaseUrl() + "user/sms?phone=13700000087");
        String friend = api(server.getBaseUrl() + "user/login?type=phone&gender=1&inviter_code=10001&phone=13700000087&code="
                + com.pelvonor.stubserver.MeStore.smsCode(server, "13700000087")).getString("nickname");
        loginAs(10001, "token10001", 2);
        ApprenticeListActivity apprentices = start(ApprenticeListActivity.class, new android.content.Intent().putExtra("isApprentice", true));
        waitFor("my apprentice", () -> findText(apprentices.getWindow().getDecorView(), friend) != null);

        // The nickname's TextView is found first and then walked up to the view directly inside
        // the RecyclerView, the row itself, which is what gets clicked.
        android.view.View row = findText(apprentices.getWindow().getDecorView(), friend);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (android.view.View) row.getParent();
        row.performClick();

        // The dialog is checked for the nickname followed by a separator in its text, not merely
        // for any dialog.
        waitFor("the apprentice's card", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && shownText(latestDialog().getWindow().getDecorView()).contains(friend + "|"));
    }
}
