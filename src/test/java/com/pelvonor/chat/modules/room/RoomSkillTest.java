/*
 * Tests anchor 10001's skills, each a piece of text tied to a gift and a count, and the anchor's
 * poke, all in 10001's live room. Most tests enter as viewer 10002 through enterLiveAsViewer and
 * create a skill over the API. The setting test instead logs in as the anchor and fills in the
 * form in the app. Results are checked on the server through user/info, or through toasts, shown
 * dialogs and the log of received messages. The poke tests push pokes with RoomStore.anchorPoke.
 * dialogFragment finds the first added fragment of a class.
 */
package com.pelvonor.chat.modules.room;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.widgets.AnchorChuoDialog;
import com.pelvonor.chat.modules.room.widgets.AnchorPerformanceDialog;
import com.pelvonor.chat.modules.room.widgets.SettingPerformanceDialog;
import com.pelvonor.chat.modules.room.widgets.UserBackToStampDialog;
import com.pelvonor.stubserver.RoomStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The anchor's skills (set one, a viewer sees them on entry and orders one) and the anchor's poke that a viewer answers. */
public class RoomSkillTest extends RoomTestCase {

    @Test
    public void anAnchorWithoutSkillsSetsOneFromTheRoom() {
        loginAs(10001, "token10001", 2);
        BaseRoomActivity room = startOwnLive();

        click(room.getWindow().getDecorView(), R.id.setting_performance);
        SettingPerformanceDialog[] setting = new SettingPerformanceDialog[1];
        // The form counts as ready once its gift pager has an adapter.
        waitFor("the skill setting dialog with its gifts", () -> (setting[0] = dialogFragment(room, SettingPerformanceDialog.class)) != null
                && setting[0].getView() != null && find(setting[0].getView(), androidx.viewpager.widget.ViewPager.class, null).getAdapter() != null);
        android.view.ViewGroup form = (android.view.ViewGroup) setting[0].getView();
        // Only direct EditText children of the form are filled. The field whose hint is the gift
        // count gets 3, and every other one gets the skill text.
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                EditText field = (EditText) form.getChildAt(i);
                field.setText("礼物数量".contentEquals(field.getHint()) ? "3" : "唱一首歌");
            }
        }
        find(setting[0].getView(), TextView.class, "确定").performClick();

        // Exactly one skill on the server shows the create call ran once.
        waitFor("user/create-skill", () -> apiAs(10005, "user/info?infos=skill_list&uid=10001").getJSONArray("skill_list").size() == 1);
        assertEquals("唱一首歌", apiAs(10005, "user/info?infos=skill_list&uid=10001").getJSONArray("skill_list").getJSONObject(0).getString("content"));
    }

    @Test
    public void aViewerSeesTheSkillTheAnchorSetAndOrdersIt() {
        BaseRoomActivity room = enterLiveAsViewer();

        // The text is URL-encoded as UTF-8 because it goes into the query string. The skill asks
        // for one gift 2.
        apiAs(10001, "user/create-skill?content=" + java.net.URLEncoder.encode("跳舞", java.nio.charset.StandardCharsets.UTF_8) + "&gift_id=2&count=1");
        // The skill is created after the viewer entered, so the line can only appear through the
        // room update push.
        waitFor("room_update and the skill line", () -> room.findViewById(R.id.setting_performance_scroll).isShown());
        long coins = apiAs(10002, "user/info?infos=coins").getLongValue("coins");

        click(room.getWindow().getDecorView(), R.id.setting_performance);
        AnchorPerformanceDialog[] skills = new AnchorPerformanceDialog[1];
        waitFor("the anchor's skills", () -> (skills[0] = dialogFragment(room, AnchorPerformanceDialog.class)) != null
                && skills[0].getDialog() != null && findText(skills[0].getDialog().getWindow().getDecorView(), "跳舞") != null);
        click(skills[0].getDialog().getWindow().getDecorView(), R.id.item_send);

        // Example: a skill of one gift 2 costs 10 coins here, so 500 coins must become exactly
        // 490.
        waitFor("gift-log/create for the skill", () -> apiAs(10002, "user/info?infos=coins").getLongValue("coins") == coins - 10);
    }

    @Test
    public void aViewerWhoClosesTheSkillsBeforeHisInviteIsAnsweredIsToldItWasSent() {
        apiAs(10001, "user/create-skill?content=" + java.net.URLEncoder.encode("跳舞", java.nio.charset.StandardCharsets.UTF_8) + "&gift_id=2&count=1");
        BaseRoomActivity room = enterLiveAsViewer();
        waitFor("the skill line", () -> room.findViewById(R.id.setting_performance_scroll).isShown());
        click(room.getWindow().getDecorView(), R.id.setting_performance);
        AnchorPerformanceDialog[] skills = new AnchorPerformanceDialog[1];
        waitFor("the anchor's skills", () -> (skills[0] = dialogFragment(room, AnchorPerformanceDialog.class)) != null && skills[0].getDialog() != null);

        // The invite is sent and the dialog is closed at once. executePendingTransactions makes
        // the dismissal take effect before the answer arrives.
        skills[0].getDialog().findViewById(R.id.invite_perfermance).performClick();
        skills[0].dismiss(); // closed before room/send-skill-invite answers
        room.getSupportFragmentManager().executePendingTransactions();

        // The toast must still appear even though the dialog that sent the invite is gone.
        waitFor("the invite's answer", () -> "邀请已发送".equals(latestToast()));
    }

    @Test
    public void aViewerEnteringTheRoomSeesTheAnchorsSkills() {
        apiAs(10001, "user/create-skill?content=" + java.net.URLEncoder.encode("跳舞", java.nio.charset.StandardCharsets.UTF_8) + "&gift_id=2&count=1");

        BaseRoomActivity room = enterLiveAsViewer();

        waitFor("the skill line", () -> room.findViewById(R.id.setting_performance_scroll).isShown());
    }

    @Test
    public void aSecondPokeWhileTheFirstShowsOpensNoSecondPokeDialog() {
        enterLiveAsViewer();

        RoomStore.anchorPoke(server, 10001, 10002);
        waitFor("the anchor's poke", () -> ShadowDialog.getLatestDialog() instanceof AnchorChuoDialog && ShadowDialog.getLatestDialog().isShowing());
        RoomStore.anchorPoke(server, 10001, 10002);
        // Counts received poke messages in the log, so the second push has reached the app before
        // dialogs are counted.
        waitFor("the second poke's message", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("Mqtt消息接收").stream()
                .filter(l -> l.msg.contains("room_anchor_poke")).count() >= 2);
        long end = System.currentTimeMillis() + 500; // and its handling on the main thread
        // Runs the main looper for 500 ms of wall time, so any dialog the second poke would open
        // has had time to show.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        // Exactly one poke dialog among all shown: the second poke did not open another one.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AnchorChuoDialog).count());
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss); // the app keeps the dialogs across rooms (UserBackToStampHelper)
    }

    @Test
    public void aViewerPokedByTheAnchorPokesBack() {
        BaseRoomActivity room = enterLiveAsViewer();

        RoomStore.anchorPoke(server, 10001, 10002);
        waitFor("the anchor's poke", () -> ShadowDialog.getLatestDialog() instanceof AnchorChuoDialog && ShadowDialog.getLatestDialog().isShowing());
        // Advances 3 s of looper time, after which the poke-back list is expected to take over as
        // the latest dialog.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor("the poke-back list", () -> ShadowDialog.getLatestDialog() instanceof UserBackToStampDialog
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "戳一戳") != null);
        Dialog back = ShadowDialog.getLatestDialog();

        click(back.getWindow().getDecorView(), R.id.tv_btn);

        // The room's shown text must contain the viewer's poke line, which covers poke/send and
        // the line it adds to the room.
        waitFor("poke/send and its line in the room", () -> shownText(room.getWindow().getDecorView()).contains("阿强 戳了戳主播"));
    }

    private static <T extends DialogFragment> T dialogFragment(BaseRoomActivity room, Class<T> cls) {
        // Returns null while no fragment of the class has been added, and the callers' waits rely
        // on that.
        return room.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast).findFirst().orElse(null);
    }
}
