/*
 * Covers random video matching between a man on VideoDatingActivity and a woman in speed dating.
 * He starts matching by clicking the start button, and the stop panel becoming visible marks
 * room/start-video-match. A woman's room/connect-video-match call through the API then either
 * succeeds and opens AVChatActivity with the call marked as a video match, or fails with "err"
 * once he has stopped. The woman's side builds SpeedDatingActivity, waits for states 2 and 3, and
 * receives offers as RobToChatDialog popups fed by RobToChatDialogHelper. The offer queue lives in
 * a singleton, so the test that fills it clears it afterwards.
 */
package com.pelvonor.chat.modules.speeddating;

import android.view.View;

import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.CallTestCase;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.speeddating.Helper.RobToChatDialogHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.dialog.RobToChatDialog;
import com.pelvonor.chat.modules.videodating.VideoDatingActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Random video match; a man asks for a match, a woman in speed dating takes his offer. */
public class VideoMatchTest extends CallTestCase {

    @Test
    public void aManIsMatchedWithTheWomanWhoTakesHisOfferAndCallsHer() {
        loginAs(10002, "token10002", 1);
        connectMqtt();
        VideoDatingActivity match = start(VideoDatingActivity.class);
        View root = match.getWindow().getDecorView();

        click(root, R.id.iv_start_matching);
        waitFor("room/start-video-match", () -> root.findViewById(R.id.cl_stop).getVisibility() == View.VISIBLE);
        // Woman 10005 takes him through the API; "ok" means the server matched them, and the app
        // then moves to the call screen.
        assertEquals("ok", apiAs(10005, "room/connect-video-match?uid=10002").getString("status"));

        next(match, AVChatActivity.class);
        // The call is recorded as created from a video match and addressed to 10005, and the
        // matching screen is back on its start panel.
        assertEquals(CreateInType.VIDEO_MATCH.getValue(), AVChatController.getInstance().getAvChatHelper().getCreated_from());
        assertEquals("10005", AVChatController.getInstance().getAvChatHelper().getIdentifier());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cl_start_matching).getVisibility());
    }

    @Test
    public void aManWhoStopsMatchingCanNoLongerBeTaken() {
        loginAs(10004, "token10004", 1);
        connectMqtt();
        VideoDatingActivity match = start(VideoDatingActivity.class);
        View root = match.getWindow().getDecorView();
        click(root, R.id.iv_start_matching);
        waitFor("room/start-video-match", () -> root.findViewById(R.id.cl_stop).getVisibility() == View.VISIBLE);

        click(root, R.id.iv_stop_matching);
        assertEquals(View.VISIBLE, root.findViewById(R.id.cl_start_matching).getVisibility());
        // The panel switches at once, but the server call is awaited: video_match leaving his user
        // info shows room/end-video-match went through, after which connecting to him fails with
        // "err".
        waitFor("room/end-video-match", () -> !apiAs(10004, "user/info?infos=video_match").containsKey("video_match"));
        assertEquals("err", apiAs(10005, "room/connect-video-match?uid=10004").getString("status"));
    }

    @Test
    public void twoOffersArrivingTogetherAreShownOneAtATime() {
        loginAs(10001, "token10001", 2);
        connectMqtt();
        ActivityController<SpeedDatingActivity> screen = Robolectric.buildActivity(SpeedDatingActivity.class).setup().visible();
        waitFor("the push to be ready", () -> MyApplication.SpeedDatingState == 2);
        click(screen.get().getWindow().getDecorView(), R.id.btn_dating);
        waitFor("room/start-dating", () -> MyApplication.SpeedDatingState == 3);

        for (String uid : new String[]{"10002", "10004"}) {
            // Two offers are queued straight into the helper as JSON strings, with nothing run
            // between them.
            RobToChatDialogHelper.getInstance().addData("{\"id\":\"" + uid + "\",\"cover\":\"avatar/" + uid + ".png\",\"dating_play_url\":\"live/dating_"
                    + uid + ".flv\",\"video_match_text\":\"想和你视频\",\"open_magisk\":0}");
        }
        // Running the main looper lets the queued dialog work happen; exactly one offer dialog may
        // then be showing, the other waiting its turn.
        ShadowLooper.idleMainLooper();

        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RobToChatDialog && d.isShowing()).count());
        // The helper is a singleton, so its queued offers are cleared before later tests.
        RobToChatDialogHelper.getInstance().clearVideoMatches();
        screen.pause().stop().destroy();
    }

    @Test
    public void aWomanInSpeedDatingTakesAMansOffer() {
        loginAs(10001, "token10001", 2);
        connectMqtt();
        ActivityController<SpeedDatingActivity> screen = Robolectric.buildActivity(SpeedDatingActivity.class).setup().visible();
        SpeedDatingActivity dating = screen.get();
        waitFor("the push to be ready", () -> MyApplication.SpeedDatingState == 2);
        click(dating.getWindow().getDecorView(), R.id.btn_dating);
        waitFor("room/start-dating", () -> MyApplication.SpeedDatingState == 3);

        // The man asks (again, until her dating topics are subscribed) and the offer pops up.
        int[] polls = {0};
        // The man's request is resent on poll 0 and every 25th poll after (25, 50, ...), since one
        // sent before her dating topics are subscribed does not reach her.
        waitFor("the offer", () -> {
            if (polls[0]++ % 25 == 0) apiAs(10002, "room/start-video-match");
            return ShadowDialog.getLatestDialog() instanceof RobToChatDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        RobToChatDialog offer = (RobToChatDialog) ShadowDialog.getLatestDialog();
        assertEquals("10002", offer.getData().getId());

        click(offer.getWindow().getDecorView(), R.id.tv_take_in);
        waitFor("room/connect-video-match", () -> !offer.isShowing());
        // After she takes the offer, 10003 can no longer connect to 10002, so the server no longer
        // holds him as matchable.
        assertEquals("err", apiAs(10003, "room/connect-video-match?uid=10002").getString("status"));
        screen.pause().stop().destroy();
    }

}
