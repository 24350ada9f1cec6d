/*
 * Drives the room screen through the fans group flows against the stub server: anchor 10001
 * creates a group and renames it, and viewer 10002 joins it and then finds herself in its member
 * list. Each step clicks a view, finds the dialog that opens, and waits on what the screen shows,
 * so every server round trip is checked through the UI. dialogOf finds dialog fragments by tag.
 * The @After hook calls RoomStore.dropClub for 10001, so each test starts with no club for that
 * anchor.
 */
package com.pelvonor.chat.modules.room;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.stubserver.MeStore;
import com.pelvonor.stubserver.RoomStore;
import com.quavovia.huadeng.R;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Fans groups from the room: the anchor opens and renames hers, a viewer joins it and shows in its member list. */
public class RoomFansGroupTest extends RoomTestCase {

    @After
    public void dropClub() {
        // Runs after each test, even a failed one, so a club made by the first test, or by the
        // apiAs call in the second, is gone before the next test, which expects 10001 to have
        // none.
        RoomStore.dropClub(server, 10001);
    }

    @Test
    public void theAnchorOpensHerFansGroupAndRenamesIt() {
        loginAs(10001, "token10001", 2);
        connectMqtt();
        BaseRoomActivity room = startOwnLive();
        View decor = room.getWindow().getDecorView();
        // The button can be missing until the live start finishes, so the null check comes before
        // isShown.
        waitFor("the open-a-group button", () -> room.findViewById(R.id.fansGroup) != null && room.findViewById(R.id.fansGroup).isShown());

        click(decor, R.id.fansGroup);
        // With no group yet, the first tap on the fans group button opens the create dialog, found
        // by its fragment tag.
        Dialog create = dialogOf(room, "RoomFansGroupCreateDialog");
        ((EditText) create.findViewById(R.id.dialog_edittext)).setText("星光团");
        create.findViewById(R.id.text_sure).performClick();
        // The badge text changes only when the create call has succeeded and the room has
        // refreshed, so this one wait covers both.
        waitFor("club/create and the room's badge", () -> "星光团".equals(text(room, R.id.fansGroupName)));

        // Now that the group exists, the same button opens the anchor's management dialog instead
        // of the create dialog.
        click(decor, R.id.fansGroup);
        Dialog manage = dialogOf(room, "RoomFansGroupAnchorDialog");
        click(manage.getWindow().getDecorView(), R.id.tv_update_name);
        // The rename dialog has no tag to look up, so it is taken as the most recent dialog shown
        // after the click.
        Dialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.et_new_name)).setText("月光团");
        click(rename.getWindow().getDecorView(), R.id.tv_submit);
        waitFor("club/rename and the room's badge", () -> "月光团".equals(text(room, R.id.fansGroupName)));
    }

    @Test
    public void aViewerJoinsTheFansGroupForCoinsAndIsThenInItsMemberList() {
        // The group is created over the API before the viewer logs in, so the room already has it
        // when she enters.
        apiAs(10001, "club/create?name=星光团");
        loginAs(10002, "token10002", 1);
        // Baseline taken from the stub server's record, for the 100 coin charge checked after the
        // join.
        long coins = MeStore.user(server, 10002).getLongValue("coins");
        BaseRoomActivity room = enter("10001");
        View decor = room.getWindow().getDecorView();
        waitFor("the room's fans group", () -> "星光团".equals(text(room, R.id.fansGroupName)) && room.findViewById(R.id.fansGroup).isShown());

        click(decor, R.id.fansGroup);
        Dialog list = dialogOf(room, "RoomFansGroupDialog");
        // The label, which carries the monthly price of 100 coins, appears once the dialog has
        // loaded the group. The test waits for it before tapping the join action.
        waitFor("the join button", () -> "加入粉丝团(100金币/月)".equals(text(list, R.id.fans_group_rank_title)));
        click(list.getWindow().getDecorView(), R.id.fans_group_rank_title);
        // The join asks for confirmation in a separate dialog, and yes is clicked on the latest
        // one.
        click(latestDialog().getWindow().getDecorView(), R.id.yes);

        // The member dialog closes once the join has returned, so coins are read only after the
        // charge.
        waitFor("club/join", () -> !list.isShowing());
        // Example: a viewer with 1000 coins before the join must now show 900 on the server.
        assertEquals(coins - 100, MeStore.user(server, 10002).getLongValue("coins"));
        click(decor, R.id.fansGroup);
        Dialog again = dialogOf(room, "RoomFansGroupDialog");
        // Reopening gives a fresh dialog. Its own-member row shows, with the viewer's server
        // nickname, only once she is a member.
        waitFor("me at the top of the member list", () -> again.findViewById(R.id.fans_group_my_layout).isShown()
                && MeStore.user(server, 10002).getString("nickname").equals(text(again, R.id.fans_group_my_name)));
    }

    /** The dialog of the dialog fragment the room shows under the tag, once it is up. */
    private static Dialog dialogOf(BaseRoomActivity room, String tag) {
        // A one-slot array lets the lambda hand back the fragment it found, because a lambda can
        // capture only effectively final locals.
        DialogFragment[] f = new DialogFragment[1];
        // All three checks are needed: the fragment is added before its dialog exists, and the
        // dialog exists before it is showing.
        waitFor(tag, () -> (f[0] = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null && f[0].getDialog().isShowing());
        return f[0].getDialog();
    }

    private static String text(Dialog d, int id) {
        android.widget.TextView v = d.findViewById(id);
        // Returns null for a missing view, so callers put the literal first in equals, as in the
        // badge checks.
        return v == null ? null : v.getText().toString();
    }
}
