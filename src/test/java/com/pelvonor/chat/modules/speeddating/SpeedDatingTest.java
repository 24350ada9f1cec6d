/*
 * Exercises speed dating from the woman's and the man's side against the stub server. On her side,
 * startDating logs in 10005, connects MQTT and builds the speed-dating screen through a
 * controller. It waits for MyApplication.SpeedDatingState to reach 2 before clicking the dating
 * button, then waits for 3, and returns the controller so each test can destroy the screen when
 * done. On his side, one test has a man pass a dating woman and checks that the server stops
 * offering her. Another submits a rating with a tag toggled twice, which must leave grade_id "0"
 * in the stored grade.
 */
package com.pelvonor.chat.modules.speeddating;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.CallTestCase;
import com.pelvonor.chat.modules.speeddating.activity.MaleEndDatingActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.stubserver.DatingStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Speed dating, the woman's side (room/start-dating, room/end-dating) and the man's (room/refuse-dating, coin/grade). */
public class SpeedDatingTest extends CallTestCase {

    /** The woman's speed-dating screen, once she has started dating (room/start-dating). */
    private ActivityController<SpeedDatingActivity> startDating() {
        loginAs(10005, "token10005", 2);
        connectMqtt();
        ActivityController<SpeedDatingActivity> screen = Robolectric.buildActivity(SpeedDatingActivity.class).setup().visible();
        View root = screen.get().getWindow().getDecorView();
        // State 2 is awaited before the click and 3 after it, so this method returns only once
        // room/start-dating has taken effect.
        waitFor("the push to be ready", () -> MyApplication.SpeedDatingState == 2);
        click(root, R.id.btn_dating);
        waitFor("room/start-dating", () -> MyApplication.SpeedDatingState == 3);
        return screen;
    }

    @Test
    public void aManWhoPassesADatingWomanIsNotOfferedHerAgain() {
        // 10001 starts dating through the API, so she is the woman shown on the man's screen.
        apiAs(10001, "room/start-dating");
        loginAs(10004, "token10004", 1);
        ActivityController<SpeedDatingActivity> screen = Robolectric.buildActivity(SpeedDatingActivity.class).setup().visible();
        View root = screen.get().getWindow().getDecorView();
        waitFor("her on the screen", () -> findText(root, "小美") != null);

        click(root, R.id.btn_refresh);

        // Joining dating is asked again until the server's action is room/no-dating, showing his
        // refusal was recorded and she is no longer offered.
        waitFor("room/refuse-dating", () -> "room/no-dating".equals(apiAs(10004, "room/join-dating").getString("action")));
        screen.pause().stop().destroy();
    }

    @Test
    public void aTagCheckedAndUncheckedAgainIsNotSentWithTheRating() {
        loginAs(10002, "token10002", 1);
        // coin/chat-to gives the chat id that both the rating screen and the stored grade are
        // keyed by.
        String chatId = apiAs(10002, "coin/chat-to?to_uid=10005").getString("id");
        MaleEndDatingActivity rating = start(MaleEndDatingActivity.class, new Intent()
                .putExtra(MaleEndDatingActivity.UID, "10005").putExtra(MaleEndDatingActivity.COIN_CHAT_ID, chatId));
        View root = rating.getWindow().getDecorView();
        waitFor("the rating page", () -> findText(root, "琳琳") != null);
        ViewGroup stars = rating.findViewById(R.id.ll_star_container);
        // The last child of the star container is clicked, picking the last star.
        stars.getChildAt(stars.getChildCount() - 1).performClick();
        View tag = findText(root, "温柔体贴");
        // Two clicks check and then uncheck the tag, so the rating should carry no tag, seen as
        // grade_id "0".
        tag.performClick();
        tag.performClick();

        click(root, R.id.tv_submit);

        waitFor("coin/grade", () -> DatingStore.grade(server, chatId, 10002) != null);
        assertEquals("0", DatingStore.grade(server, chatId, 10002).getString("grade_id"));
    }

    @Test
    public void aWomanInDatingOpensHerPrivateLetters() {
        ActivityController<SpeedDatingActivity> screen = startDating();
        SpeedDatingActivity dating = screen.get();
        View root = dating.getWindow().getDecorView();

        assertTrue(root.findViewById(R.id.btn_siliao).isShown());
        click(root, R.id.btn_siliao);
        waitFor("the private letters", () -> dating.getPrivateLetterFragment().isVisible());
        screen.pause().stop().destroy();
    }

    @Test
    public void aWomanStartsDatingAndEndsIt() {
        ActivityController<SpeedDatingActivity> screen = startDating();
        SpeedDatingActivity dating = screen.get();
        View root = dating.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.home_user_list).getVisibility());

        // Back opens a confirmation dialog; clicking its cancel view ends dating here, since the
        // state is 0 at once, while finishing the screen is waited for.
        dating.onBackPressed();
        click(latestDialog().getWindow().getDecorView(), R.id.cancel);
        assertEquals(0, MyApplication.SpeedDatingState);
        waitFor("the screen to close", dating::isFinishing);
        screen.pause().stop().destroy();
    }
}
