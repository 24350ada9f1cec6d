/*
 * Tests the profile page opened with a uid extra, setting data up and checking it against the stub
 * server. Gifts are sent through gift-log/create before login so the gift wall has entries. Follow
 * state and remarks are compared between the screen and user-info queries. Further tests cover a
 * rotation while the gift sheet is open, a phone number that appears once its gift is sent, and
 * where the voice-sign dialog places its buttons after a recording.
 */
package com.pelvonor.chat.modules.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Another user's profile page, as the app opens it with a uid; a contact shows to who sent its gift. */
public class HomepageTest extends AppTestCase {

    @Test
    public void showsTheUsersInfoAndFollowsThem() {
        // Two different gifts are sent so the wall has two entries whose order can be checked.
        apiAs(10002, "gift-log/create?gift_id=1&number=1&to_uid=10005");
        apiAs(10002, "gift-log/create?gift_id=2&number=1&to_uid=10005");
        loginAs(10004, "token10004", 1);
        String nickname = api(ApiUtils.getApiUserInfo("nickname&uid=10005")).getString("nickname");
        HomepageActivity page = start(HomepageActivity.class, new Intent().putExtra("uid", 10005));
        TextView name = page.findViewById(R.id.tv_homepage_name);
        waitFor("the profile", () -> nickname.equals(name.getText().toString()));
        // The pattern needs both gift names on the page, in this order.
        waitFor("her gift wall side by side", () -> shownText(page.getWindow().getDecorView()).matches(".*玫瑰.*棒棒糖.*"));
        TextView follow = page.findViewById(R.id.tv_homepage_follow);
        // The follow state is read first so the test holds whichever way it starts.
        boolean wasFollowing = api(ApiUtils.getApiUserInfo("is_fav&uid=10005")).getIntValue("is_fav") == 1;

        follow.performClick();

        // After the click the button must offer the opposite action: the follow label if the user
        // was followed before, the unfollow label otherwise.
        String expected = page.getString(wasFollowing ? R.string.homepage_follow : R.string.homepage_unfollow);
        waitFor("the follow answer", () -> expected.equals(follow.getText().toString()));
        // The server's state must flip as well: is_fav 1 becomes 0, or 0 becomes 1.
        assertEquals(wasFollowing ? 0 : 1, api(ApiUtils.getApiUserInfo("is_fav&uid=10005")).getIntValue("is_fav"));
    }

    @Test
    public void theProfileSurvivesARotationWhileTheGiftWallSheetIsOpen() {
        apiAs(10002, "gift-log/create?gift_id=2&number=1&to_uid=10005");
        loginAs(10004, "token10004", 1);
        // A controller is kept so the activity can be recreated further down.
        ActivityController<HomepageActivity> controller = Robolectric.buildActivity(HomepageActivity.class, new Intent().putExtra("uid", 10005)).setup().visible();
        waitFor("her gift wall", () -> shownText(controller.get().getWindow().getDecorView()).contains("玫瑰"));
        View row = findText(controller.get().getWindow().getDecorView(), "玫瑰");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        waitFor("the gift wall sheet", () -> shownText(latestDialog().getWindow().getDecorView()).contains("玫瑰"));

        controller.recreate(); // a rotation: the framework creates the sheet again

        waitFor("the profile again", () -> shownText(controller.get().getWindow().getDecorView()).contains("玫瑰"));
    }

    @Test
    public void aRemarkSetFromTheMenuReplacesTheName() {
        loginAs(10002, "token10002", 1);
        // The uid extra is a string here, while other tests pass an int.
        HomepageActivity page = start(HomepageActivity.class, new Intent().putExtra("uid", "10003"));
        TextView name = page.findViewById(R.id.tv_homepage_name);
        waitFor("the profile", () -> name.getText().length() > 0);
        // nanoTime modulo 100 adds a suffix from 0 to 99, e.g. 42, so the remark usually differs
        // from the one a previous run left.
        String remark = "同事" + System.nanoTime() % 100;

        click(page.getWindow().getDecorView(), R.id.iv_right_more);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item id 1 is chosen directly through the popup's listener, which opens the remark
        // dialog.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText_content)).setText(remark);
        click(dialog.getWindow().getDecorView(), R.id.tv_ok);

        waitFor("the remark as the name", () -> remark.equals(name.getText().toString()));
        assertEquals(remark, api(ApiUtils.getApiUserInfo("remark_name&uid=10003")).getString("remark_name"));
        api(ApiUtils.getApiUserSet("&uid=10003&key=remark_name&value=")); // other tests know the seed user by name
    }

    @Test
    public void aPhoneNumberShowsOnceItsGiftIsSent() {
        loginAs(10002, "token10002", 1);
        HomepageActivity page = start(HomepageActivity.class, new Intent().putExtra("uid", 10001));
        waitFor("the see-number entry", () -> !shownText(page.getWindow().getDecorView()).isEmpty() // lays the list out
                && page.findViewById(R.id.tv_see_detail) != null && page.findViewById(R.id.tv_see_detail).isShown());
        // indexOf returns -1, so the number is not on the page before its gift is sent.
        assertEquals(-1, shownText(page.getWindow().getDecorView()).indexOf("13900000001"));

        click(page.getWindow().getDecorView(), R.id.tv_see_detail);
        click(latestDialog().getWindow().getDecorView(), R.id.btn_right); // sends her phone's gift, 爱心

        waitFor("her number", () -> shownText(page.getWindow().getDecorView()).contains("13900000001"));
    }

    @Test
    public void afterARecordingTheVoiceSignDialogShowsDeleteAndSaveOnScreen() {
        loginAs(10004, "token10004", 1);
        HomepageActivity page = start(HomepageActivity.class, new Intent().putExtra("uid", 10004));
        waitFor("my profile", () -> ((TextView) page.findViewById(R.id.tv_homepage_name)).getText().length() > 0);
        click(page.getWindow().getDecorView(), R.id.tv_homepage_voice_sign);
        Dialog dialog = latestDialog();
        android.view.View record = dialog.findViewById(R.id.playOrRecordButton);
        TextView duration = dialog.findViewById(R.id.voiceSignDuration);

        record.performClick();
        // Waits until the duration label reads 5s; the second click then stops the recording.
        waitFor("five seconds of recording", () -> "5s".contentEquals(duration.getText()));
        record.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the buttons slide in

        int width = dialog.getWindow().getDecorView().getWidth();
        for (int id : new int[]{R.id.deleteButton, R.id.saveButton}) {
            android.view.View button = dialog.findViewById(id);
            int[] at = new int[2];
            button.getLocationOnScreen(at);
            // Each button must lie fully inside the dialog's width: left edge at 0 or more, right
            // edge no further than the width.
            assertTrue(((TextView) button).getText() + " at x=" + at[0], at[0] >= 0 && at[0] + button.getWidth() <= width);
        }
    }

    @Test
    public void aRemarkWithAnAmpersandIsStoredWhole() {
        loginAs(10002, "token10002", 1);
        HomepageActivity page = start(HomepageActivity.class, new Intent().putExtra("uid", "10003"));
        TextView name = page.findViewById(R.id.tv_homepage_name);
        waitFor("the profile", () -> name.getText().length() > 0);

        click(page.getWindow().getDecorView(), R.id.iv_right_more);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText_content)).setText("A&B");
        click(dialog.getWindow().getDecorView(), R.id.tv_ok);

        waitFor("the remark as the name", () -> "A&B".equals(name.getText().toString()));
        assertEquals("A&B", api(ApiUtils.getApiUserInfo("remark_name&uid=10003")).getString("remark_name"));
        api(ApiUtils.getApiUserSet("&uid=10003&key=remark_name&value=")); // other tests know the seed user by name
    }
}
