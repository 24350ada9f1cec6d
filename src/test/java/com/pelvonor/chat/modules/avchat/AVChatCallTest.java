/*
 * Drives the paid video call through AVChatActivity, reading the call state from the
 * AVChatController singleton. Outgoing calls start from AuthVideoPlayActivity's video button. The
 * other side's moves (chat-start, chat-refuse, chat-end) are made as API calls for the other uid,
 * and the app learns of them over MQTT, which connectMqtt opens after login. Incoming calls arrive
 * as an MQTT message that makes the app start CallInActivity from its application context;
 * startedFromApp picks up that intent and launches it. Balances are read back from the server
 * through coins to check billing.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.activity.AVChatEvaluateActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.callin.CallInActivity;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.stubserver.StartStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.pelvonor.chat.modules.avchat.manager.AVChatController.AVChatStatus.eAVChatConnected;
import static com.pelvonor.chat.modules.avchat.manager.AVChatController.AVChatStatus.eAVChatIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The paid 1:1 video call, placed from a profile or answered from CallInActivity. */
public class AVChatCallTest extends CallTestCase {

    /**
     * The controller is a process-wide instance, so its mAvChatStatus reflects the call started by
     * whichever screen is current.
     */
    private static AVChatController controller() {
        return AVChatController.getInstance();
    }

    @Test
    public void callFromProfileIsFollowedAcceptedGiftedChargedAndEndsWithTheEvaluation() {
        loginAs(10002, "token10002", 1);
        connectMqtt();
        // Removes 10005 from the caller's favourites so that the follow control is shown on the
        // ringing screen.
        apiAs(10002, "user-fav/delete?fuid=10005");
        // Sets 10005's price to 60 a minute; the final balance check subtracts this amount.
        apiAs(10005, "user/set-chat-price?id=60");
        AuthVideoPlayActivity profile = start(AuthVideoPlayActivity.class,
                new Intent().putExtra("uid", "10005").putExtra("video_path", "v.mp4"));
        waitFor("the profile to load", () -> profile.findViewById(R.id.videoChatContainer).isShown());

        click(profile.getWindow().getDecorView(), R.id.videoChatContainer);
        AVChatActivity call = next(profile, AVChatActivity.class);
        // Tapping the video button puts the controller into the calling state at once, before the
        // other side answers.
        assertEquals(AVChatController.AVChatStatus.eAVChatCalling, controller().mAvChatStatus);
        View follow = call.findViewById(R.id.speed_loading_fav);
        waitFor("her profile on the ringing screen", follow::isShown);
        follow.performClick();
        // The follow control hides once user-fav/create succeeds, and is_fav = 1 on the server
        // confirms it.
        waitFor("user-fav/create", () -> follow.getVisibility() == View.GONE);
        assertEquals(1, apiAs(10002, "user/info?infos=is_fav&uid=10005").getIntValue("is_fav"));

        // The answer is made as 10005 on the server; the app only reaches the connected state once
        // the resulting message arrives.
        apiAs(10005, "coin/chat-start?type=video");
        waitFor("chat_start to connect the call", () -> controller().mAvChatStatus == eAVChatConnected);
        assertEquals(View.VISIBLE, call.findViewById(R.id.container).getVisibility());
        // the call screen's icons are the four it acts on, then the web game, a 44dp icon in the overflow that opens its page
        View icons = call.findViewById(R.id.avChatRoomIconListView);
        waitFor("the call's icons", icons.findViewById(R.id.iv_more)::isShown);
        click(icons, R.id.iv_more);
        View overflowIcon = ((ViewGroup) icons.findViewById(R.id.part2)).getChildAt(0);
        waitFor("the overflow laid out", overflowIcon::isLaidOut);
        // 44dp converted to pixels and rounded; at a density of 2.0 the icon must measure 88x88.
        int size = Math.round(44 * call.getResources().getDisplayMetrics().density);
        assertEquals(size + "x" + size, overflowIcon.getWidth() + "x" + overflowIcon.getHeight());
        overflowIcon.performClick();
        // The game opens in a dialog whose content root holds a WebView, and that WebView must
        // have loaded the stub server's web/game address.
        View page = ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.getBaseUrl() + "web/game", Shadows.shadowOf((WebView) page).getLastLoadedUrl());

        click(call.getWindow().getDecorView(), R.id.iv_gift);
        // The gift picker is a dialog fragment found by its tag in the call's fragment manager.
        AVChatGiftPickerDialogFragment picker = (AVChatGiftPickerDialogFragment) call.getSupportFragmentManager()
                .findFragmentByTag("AVChatGiftPickerDialogFragment");
        // The wait ends only when a gift is already selected, because the price for the balance
        // check comes from that selection.
        waitFor("the gifts", () -> picker.getGiftPickerView() != null && picker.getGiftPickerView().getGiftFragment() != null
                && picker.getGiftPickerView().getGiftFragment().getSelectedGift() != null);
        GiftFragment gifts = picker.getGiftPickerView().getGiftFragment();
        long coinsBeforeGift = coins(10002), price = gifts.getSelectedGift().getPrice();
        click(gifts.getView(), R.id.button_send_gift);
        // The gift is charged right away, exactly its price.
        waitFor("gift-log/create", () -> coins(10002) == coinsBeforeGift - price);

        click(call.getWindow().getDecorView(), R.id.avchat_video_logout);
        next(call, AVChatEvaluateActivity.class);
        assertTrue(call.isFinishing());
        // Hanging up opens the evaluation and bills one minute of 60 on top of the gift, so the
        // balance ends at coinsBeforeGift - price - 60.
        waitFor("coin/chat-end to bill the minute", () -> coins(10002) == coinsBeforeGift - price - 60);
    }

    @Test
    public void aCallIsEndedWhenTheCoinsDoNotCoverTheNextMinute() {
        String phone = "13900000513";
        apiAs(10003, "user/set-chat-price?id=60");
        api(server.getBaseUrl() + "user/sms?phone=" + phone);
        // A freshly registered user starts with 100 coins, which the next line asserts.
        JSONObject newMan = api(server.getBaseUrl() + "user/login?gender=1&phone=" + phone + "&code=" + StartStore.smsCode(server, phone));
        assertEquals(100, newMan.getLongValue("coins"));
        loginAs(newMan.getIntValue("uid"), newMan.getString("token"), 1);
        connectMqtt();
        AuthVideoPlayActivity profile = start(AuthVideoPlayActivity.class,
                new Intent().putExtra("uid", "10003").putExtra("video_path", "v.mp4"));
        waitFor("the profile to load", () -> profile.findViewById(R.id.videoChatContainer).isShown());
        click(profile.getWindow().getDecorView(), R.id.videoChatContainer);
        AVChatActivity call = next(profile, AVChatActivity.class);
        apiAs(10003, "coin/chat-start?type=video");
        waitFor("chat_start to connect the call", () -> controller().mAvChatStatus == eAVChatConnected);

        // Moving the clock forward one minute reaches the next billing step. After the first 60
        // only 40 remain, less than another 60, so the call ends.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitFor("coin/chat-in to refuse the second minute", call::isFinishing);
        next(call, AVChatEvaluateActivity.class);
        // The final balance is 100 - 60 = 40: only the first minute was billed.
        waitFor("coin/chat-end to bill the first minute", () -> api(ApiUtils.getApiUserInfo("coins")).getLongValue("coins") == 40);
    }

    @Test
    public void tooFewCoinsIsRefusedWithTheRechargePrompt() {
        loginAs(10004, "token10004", 1);
        AuthVideoPlayActivity profile = start(AuthVideoPlayActivity.class,
                new Intent().putExtra("uid", "10001").putExtra("video_path", "v.mp4"));
        waitFor("the profile to load", () -> profile.findViewById(R.id.videoChatContainer).isShown());

        click(profile.getWindow().getDecorView(), R.id.videoChatContainer);
        // Instead of a call screen, the recharge bottom sheet shows; 10004's balance on the stub
        // server does not cover a call to 10001.
        waitFor("the recharge prompt", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertNull(Shadows.shadowOf(profile).getNextStartedActivity());
        // The controller never left idle, and no activity was started.
        assertEquals(eAVChatIdle, controller().mAvChatStatus);
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void theCalledSideRefusingClosesTheCallScreen() {
        loginAs(10002, "token10002", 1);
        connectMqtt();
        AuthVideoPlayActivity profile = start(AuthVideoPlayActivity.class,
                new Intent().putExtra("uid", "10001").putExtra("video_path", "v.mp4"));
        waitFor("the profile to load", () -> profile.findViewById(R.id.videoChatContainer).isShown());
        click(profile.getWindow().getDecorView(), R.id.videoChatContainer);
        AVChatActivity call = next(profile, AVChatActivity.class);

        // 10001 refuses on the server; the message that follows closes the caller's screen and
        // returns the controller to idle.
        apiAs(10001, "coin/chat-refuse?type=video&action=default");
        waitFor("chat_refuse to close the call", call::isFinishing);
        assertEquals(eAVChatIdle, controller().mAvChatStatus);
    }

    @Test
    public void anIncomingCallRingsInCallInAndIsAnswered() {
        loginAs(10003, "token10003", 2);
        connectMqtt();
        // 10002 places the call on the server; 10003's app hears of it over MQTT.
        apiAs(10002, "coin/chat-to?to_uid=10003&type=video&created_from=home_page");
        CallInActivity callIn = startedFromApp(CallInActivity.class);
        assertEquals("阿强", ((TextView) callIn.findViewById(R.id.tv_nickname)).getText().toString());

        click(callIn.getWindow().getDecorView(), R.id.tv_accept);
        AVChatActivity call = next(callIn, AVChatActivity.class);
        // Accepting on CallInActivity opens AVChatActivity, and its receive button is what
        // connects the call.
        click(call.getWindow().getDecorView(), R.id.receive);
        waitFor("coin/chat-start to connect the call", () -> controller().mAvChatStatus == eAVChatConnected);

        // The caller ending the call on the server closes the callee's call screen.
        apiAs(10002, "coin/chat-end?type=video");
        waitFor("chat_end to close the call", call::isFinishing);
        assertEquals(eAVChatIdle, controller().mAvChatStatus);
    }

    @Test
    public void refusingAnIncomingCallTellsTheCaller() {
        loginAs(10005, "token10005", 2);
        connectMqtt();
        // The chat_id is kept so the server's view of this call can be checked after the refusal.
        String chatId = apiAs(10002, "coin/chat-to?to_uid=10005&type=video&created_from=home_page").getString("chat_id");
        CallInActivity callIn = startedFromApp(CallInActivity.class);

        click(callIn.getWindow().getDecorView(), R.id.tv_refuse);
        assertTrue(callIn.isFinishing());
        assertEquals(eAVChatIdle, controller().mAvChatStatus);
        // Trying to start the refused call again must not return ok, which shows the server has
        // closed it.
        waitFor("the server to end the call", () -> !"ok".equals(apiAs(10002, "coin/chat-start?chat_id=" + chatId).getString("status")));
    }

    /** The activity the app starts from its application context (an MQTT message), started as the system would. */
    private static <T extends Activity> T startedFromApp(Class<T> expected) {
        // Single-element array so the lambda can hand back the intent it took.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other classes are
        // dropped while polling until one for the expected class appears.
        waitFor(expected.getSimpleName() + " to be started", () -> (started[0] =
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(expected.getName()));
        // Builds the activity from the captured intent, so it gets the extras the app put in.
        return start(expected, started[0]);
    }


    private static long coins(int uid) {
        // Asks the server for the uid's balance on each call, so every read is current.
        return apiAs(uid, "user/info?infos=coins").getLongValue("coins");
    }
}
