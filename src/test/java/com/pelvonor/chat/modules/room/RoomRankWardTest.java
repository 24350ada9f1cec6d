/*
 * Tests the room's hour rank and the ward purchase reached from a room, as viewer 10004. The rank
 * tests first send a gift to 10001's room so it has a place and rows, then open the rank dialog
 * fragment from the badge. One compares the badge's place with the dialog's. The other scrolls
 * past the last page and refreshes. The ward test follows 10003 and goes from the fans button
 * through the member list to the ward screen. There a user with too few coins gets the recharge
 * sheet, and neither the coins nor the ward count change.
 */
package com.pelvonor.chat.modules.room;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.protect.WardActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.fragments.RoomRankFragment;
import com.pelvonor.chat.modules.room.widgets.FansGroupMemberListDialog;
import com.pelvonor.stubserver.MeStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;

/** The room's hour rank, and buying a ward of the room's anchor from the room. */
public class RoomRankWardTest extends RoomTestCase {

    @Test
    public void theHourRankBadgeOpensTheRankWithTheRoomsPlace() {
        // A gift to 10001's room gives it an hour rank for the badge to show.
        apiAs(10002, "gift-log/create?gift_id=3&number=1&to_uid=10001&roomid=10001&created_in=room");
        loginAs(10004, "token10004", 1);
        BaseRoomActivity room = enter("10001");
        waitFor("the hour rank badge", () -> room.findViewById(R.id.durationRankLayout) != null && room.findViewById(R.id.durationRankLayout).isShown());
        // The badge text is kept to compare with the dialog, which shows only the bare number.
        String place = text(room, R.id.duration_rank_content);

        click(room.getWindow().getDecorView(), R.id.durationRankLayout);
        DialogFragment[] rank = new DialogFragment[1];
        // The view is built after the fragment is added, and its number is filled in later, so
        // each step is checked before the text is read.
        waitFor("the rank with the room's place", () -> (rank[0] = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("RoomRankListDialog")) != null
                && rank[0].getView() != null && rank[0].getView().findViewById(R.id.room_rank_now_rank) != null
                && !((android.widget.TextView) rank[0].getView().findViewById(R.id.room_rank_now_rank)).getText().toString().isEmpty());
        // Example: a dialog number of 1 must match a badge reading 第1名.
        assertEquals(place, "第" + ((android.widget.TextView) rank[0].getView().findViewById(R.id.room_rank_now_rank)).getText() + "名");
    }

    @Test
    public void refreshingTheRankAfterItsLastPageReloadsIt() {
        apiAs(10002, "gift-log/create?gift_id=3&number=1&to_uid=10001&roomid=10001&created_in=room");
        loginAs(10004, "token10004", 1);
        BaseRoomActivity room = enter("10001");
        waitFor("the hour rank badge", () -> room.findViewById(R.id.durationRankLayout) != null && room.findViewById(R.id.durationRankLayout).isShown());
        click(room.getWindow().getDecorView(), R.id.durationRankLayout);
        RoomRankFragment[] rank = new RoomRankFragment[1];
        // The rows live in a child fragment of the rank dialog. The first RoomRankFragment with a
        // view is taken, once its rows show a coin amount.
        waitFor("the rank's rows", () -> room.getSupportFragmentManager().findFragmentByTag("RoomRankListDialog") != null
                && (rank[0] = (RoomRankFragment) room.getSupportFragmentManager().findFragmentByTag("RoomRankListDialog").getChildFragmentManager()
                        .getFragments().stream().filter(f -> f instanceof RoomRankFragment && f.getView() != null).findFirst().orElse(null)) != null
                && shownText(rank[0].getView()).contains("金币"));
        LRecyclerView list = rank[0].getView().findViewById(R.id.fragment_ranking_recyclerview);
        // Scrolled to the end: the next page is empty.
        AtomicBoolean page2 = new AtomicBoolean();
        // Requests for other pages set the flag to false, which leaves it unchanged. The first
        // page-2 request sets it to true, and the compareAndSet keeps it true after that.
        RequestQueue.RequestFinishedListener<Object> listener = request -> page2.compareAndSet(false, request.getUrl().contains("page=2"));
        MySingleton.getInstance().getRequestQueue().addRequestFinishedListener(listener);
        // An idle scroll state at the end of the list makes it ask for the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor("the empty next page", page2::get);
        // Removed so that later requests from this test or other tests do not touch the flag.
        MySingleton.getInstance().getRequestQueue().removeRequestFinishedListener(listener);

        // A second gift of the same kind raises the total, so the reload can be told apart from
        // the old list.
        apiAs(10002, "gift-log/create?gift_id=3&number=1&to_uid=10001&roomid=10001&created_in=room");
        rank[0].onRefresh();   // what pulling the list down calls
        // The list must show the new total, so a list that stays frozen after its last page fails
        // here.
        waitFor("the rank reloaded with the new gift", () -> shownText(list).contains("104金币"));
    }

    @Test
    public void aFollowerWithTooFewCoinsIsOfferedARechargeInsteadOfAWard() {
        // The follow is made over the API and removed in finally, so later tests do not see 10004
        // following 10003.
        apiAs(10004, "user-fav/create?fuid=10003");
        try {
            loginAs(10004, "token10004", 1);
            // Baseline for the check that the refused ward charged nothing.
            long coins = MeStore.user(server, 10004).getLongValue("coins");
            BaseRoomActivity room = enter("10003");
            waitFor("the fans group button", () -> room.findViewById(R.id.iv_fans) != null && room.findViewById(R.id.iv_fans).isShown());
            click(room.getWindow().getDecorView(), R.id.iv_fans);
            Dialog fans = latestDialog();
            // The member count is empty until fans-club/detail fills it in, and the helper below
            // returns an empty string for a missing view.
            waitFor("fans-club/detail", () -> !text(fans, R.id.groupMemberCount).isEmpty());
            click(fans.getWindow().getDecorView(), R.id.groupMemberCount);
            FansGroupMemberListDialog members = (FansGroupMemberListDialog) latestDialog();
            // The ward tab is clicked through the dialog's accessor rather than by id.
            members.getWardTabView().performClick();
            waitFor("ward/status", () -> findText(members.getWindow().getDecorView(), "开通守护") != null);
            findText(members.getWindow().getDecorView(), "开通守护").performClick();

            WardActivity ward = next(room, WardActivity.class);
            // The price shows with a thousands separator once the ward levels are loaded.
            waitFor("the ward levels", () -> "1,000".equals(text(ward, R.id.tv_coin)));
            click(ward.getWindow().getDecorView(), R.id.btn_open_ward);
            click(latestDialog().getWindow().getDecorView(), R.id.yes);

            // Any showing dialog that holds the no-money view counts as the recharge sheet.
            waitFor("ward/create refused: the recharge sheet", () -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                    .anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_no_money) != null));
            // Coins are unchanged and the ward count, read as 10005, is 0, so the purchase never
            // went through on the server.
            assertEquals(coins, MeStore.user(server, 10004).getLongValue("coins"));
            assertEquals("0", apiAs(10005, "user/info?infos=to_ward_count&uid=10004").getString("to_ward_count"));
        } finally {
            apiAs(10004, "user-fav/delete?fuid=10003");
        }
    }

    private static String text(Dialog d, int id) {
        android.widget.TextView v = d.findViewById(id);
        // Gives an empty string instead of null for a missing view, so callers can call isEmpty on
        // the result directly.
        return v == null ? "" : v.getText().toString();
    }
}
