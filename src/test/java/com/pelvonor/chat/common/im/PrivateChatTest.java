/*
 * Drives the private chat screen through its real UI against the server that AppTestCase starts
 * for each test. Results are checked on screen and by querying the server as the other user. Most
 * tests use openChat, which logs in, shows the main screen, waits for MQTT and then opens the
 * chat. Tests that change server state, such as a chat price or a blacklist entry, undo it in a
 * finally block so the next test starts from defaults.
 */
package com.pelvonor.chat.common.im;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.common.im.model.LKCustomGifFaceMessage;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quavovia.huadeng.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.ui.ChatInput;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The private chat, opened as a profile or the list opens it (ChatActivity.navToChat). */
public class PrivateChatTest extends AppTestCase {

    /** Logs in, shows the main screen as a finished login does, connects MQTT and opens the chat with peer. */
    private ChatActivity openChat(int me, int peer) {
        // Users 10002 and 10004 log in with gender 1; every other uid gets gender 2.
        loginAs(me, "token" + me, me == 10002 || me == 10004 ? 1 : 2);
        MainActivity main = start(MainActivity.class, new Intent().putExtra("from", "login"));
        // MQTT is subscribed before the chat opens, so pushes sent by the other user during the
        // test reach this app.
        connectMqtt();
        ChatActivity.navToChat(main, String.valueOf(peer));
        // next waits until the main screen starts ChatActivity, checks that class and creates the
        // activity from that intent.
        return next(main, ChatActivity.class);
    }

    private static void send(ChatActivity chat, String text) {
        ChatInput input = chat.findViewById(R.id.input_panel);
        input.setText(text);
        // The send button is located by its label "发送" inside the input panel rather than by an
        // id.
        findText(input, "发送").performClick();
    }

    /**
     * Message content goes into a query string, so JSON braces, quotes and Chinese text must be
     * percent-encoded.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Lays out the whole window and collects the text of every visible TextView, then checks for a
     * substring.
     */
    private static boolean shows(ChatActivity chat, String text) {
        return shownText(chat.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void sentTextShowsInTheChatAndReachesTheOtherUsersMessages() {
        ChatActivity chat = openChat(10002, 10005);
        send(chat, "周末一起看电影吗");
        waitFor("the text in the chat", () -> shows(chat, "周末一起看电影吗"));
        // Reads user 10005's message list for conversations with 10002, confirming the text
        // reached the server and not only the local screen.
        waitFor("the text on the server", () -> apiAs(10005, "user/info", "infos=msg_list&all=1&uid=10002")
                .getJSONObject("msg_list").getJSONArray("list").toString().contains("周末一起看电影吗"));
    }

    @Test
    public void aMessageFromTheOtherUserArrivesOverMqttShowsAndIsKept() throws Exception {
        ChatActivity chat = openChat(10002, 10001);
        // The peer sends through the server API, so the text can only reach this screen by an MQTT
        // push.
        apiAs(10001, "coin/text", "to_uid=10002&content=" + enc("今晚八点开播哦"));
        waitFor("the pushed text in the chat", () -> shows(chat, "今晚八点开播哦"));
        waitFor("the text kept in the database", () -> {
            // The method name getLastMesage is used as the repository spells it; the test waits
            // until the database holds the pushed text.
            com.pelvonor.chat.db.models.Message kept = ChatRepository.getInstance().getLastMesage(10001);
            return kept != null && "今晚八点开播哦".equals(kept.getMsg_content());
        });
    }

    @Test
    public void aChatReopenedForAnotherUserDoesNotOfferGiftsToThePreviousOne() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class, new Intent().putExtra("from", "login"));
        // The chat is built directly for 10005, without openChat or MQTT, so the controller can
        // later deliver a new intent.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(main, ChatActivity.class).putExtra("identify", "10005")).setup().visible();
        ChatActivity chat = controller.get();
        String name = apiAs(10005, "user/info", "infos=nickname").getString("nickname");
        // Waiting for the server's nickname in the title shows the chat has finished loading its
        // first user.
        waitFor("the first user's name in the title", () -> name.equals(((TextView) chat.findViewById(R.id.chat_title)).getText().toString()));

        // the lock-screen notice (LockPushActivity) brings the open chat back with the other user's id; the gift is tapped at once
        controller.newIntent(new Intent(main, ChatActivity.class).putExtra("identify", "10001")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // The gift button is tapped right after the intent for 10001, before anything for the new
        // user can load.
        findText(chat.findViewById(R.id.input_panel), "礼物").performClick();

        PopupWindow gifts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Passes when no gift popup exists or it is not showing; a shown popup would belong to the
        // previous user.
        assertTrue("the gift window opened for the previous user", gifts == null || !gifts.isShowing());
    }

    @Test
    public void theLockScreenNoticeOpensTheChatOfTheLatestPush() {
        loginAs(10002, "token10002", 1);
        ActivityController<com.pelvonor.chat.modules.LockPushActivity> controller = Robolectric.buildActivity(
                com.pelvonor.chat.modules.LockPushActivity.class, new Intent().putExtra("count", 1).putExtra("identify", "10005")).setup();
        // a message from another user while the notice still shows: PushUtil starts it again SINGLE_TOP
        controller.newIntent(new Intent().putExtra("count", 2).putExtra("identify", "10001"));
        controller.get().findViewById(R.id.root).performClick();
        // Tapping the notice must open the chat named by the latest intent, 10001, rather than the
        // first one, 10005.
        assertEquals("10001", Shadows.shadowOf(controller.get()).getNextStartedActivity().getStringExtra("identify"));
    }

    /** A later push lights the screen; left without closing the notice, the screen isn't kept bright. */
    @Test
    public void theLockScreenNoticeLeftOpenDoesNotKeepTheScreenBright() {
        loginAs(10002, "token10002", 1);
        ActivityController<com.pelvonor.chat.modules.LockPushActivity> controller = Robolectric.buildActivity(
                com.pelvonor.chat.modules.LockPushActivity.class, new Intent().putExtra("count", 1).putExtra("identify", "10005")).setup();
        controller.newIntent(new Intent().putExtra("count", 2).putExtra("identify", "10001"));
        // The second push is expected to wake the screen by holding the latest wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        controller.pause().stop();   // the user goes elsewhere (the home key): the notice stays behind
        // One minute of main-looper time is run so that a timed release can fire while the
        // activity is stopped.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Destroying after the lock is already released must not throw.
        controller.destroy();   // closed later on: its release finds the lock already let go
    }

    @Test
    public void voiceGifGiftAndPrivatePhotoAndVideoShowAsTheirTypes() throws Exception {
        ChatActivity chat = openChat(10004, 10003);
        // Each content is a JSON object whose type field selects the message kind; the gift is
        // sent separately through gift-log/create.
        apiAs(10003, "coin/text", "to_uid=10004&content=" + enc("{\"type\":\"audio\",\"url\":\"upload/audio/1.amr\",\"duration\":\"3\"}"));
        apiAs(10003, "coin/text", "to_uid=10004&content=" + enc("{\"type\":\"gif_face\",\"file_name\":\"face/1.gif\"}"));
        apiAs(10003, "gift-log/create", "to_uid=10004&gift_id=2&number=1");
        apiAs(10003, "coin/text", "to_uid=10004&content=" + enc("{\"type\":\"private_photo\",\"id\":7,\"filename\":\"photo/7.png\"}"));
        apiAs(10003, "coin/text", "to_uid=10004&content=" + enc("{\"type\":\"private_video\",\"id\":8,\"filename\":\"video/8.mp4\",\"length\":5}"));
        ListView list = chat.findViewById(R.id.chat_list);
        // The private video is sent last, so once it is the final list item, all five have
        // arrived.
        waitFor("the five messages", () -> list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof LKCustomPrivateVideoMessage);
        List<Class<?>> types = new ArrayList<>();
        // Takes the last five items in list order. Example: with 12 items, indexes 7 to 11 are
        // read.
        for (int i = list.getAdapter().getCount() - 5; i < list.getAdapter().getCount(); i++) types.add(list.getAdapter().getItem(i).getClass());
        assertEquals(java.util.Arrays.asList(LKVoiceMessage.class, LKCustomGifFaceMessage.class, LKCustomGiftMessage.class,
                LKCustomPrivatePhotoMessage.class, LKCustomPrivateVideoMessage.class), types);
        // Rendering these message kinds must produce some visible text without failing.
        assertTrue(shownText(chat.getWindow().getDecorView()).length() > 0);
    }

    @Test
    public void aPaidMessageCostsTheCoinsTheOtherUserAsks() {
        // User 10003 charges 10 coins for each text message received.
        apiAs(10003, "user/update", "text_chat_price=10");
        try {
            ChatActivity chat = openChat(10002, 10003);
            // The balance is read after the chat opens and before sending, so only this message's
            // charge is measured.
            long before = apiAs(10002, "user/info", "infos=coins").getLongValue("coins");
            send(chat, "你好");
            // Requires exactly 10 coins to be taken, matching the price set above.
            waitFor("the coins to be charged", () -> apiAs(10002, "user/info", "infos=coins").getLongValue("coins") == before - 10);
        } finally {
            apiAs(10003, "user/update", "text_chat_price=0");
        }
    }

    @Test
    public void aPaidMessageWithTooFewCoinsPromptsRechargeAndIsNotDelivered() {
        long coins = apiAs(10004, "user/info", "infos=coins").getLongValue("coins");
        // The price is always 10 above the sender's balance. Example: a balance of 50 makes the
        // price 60.
        apiAs(10003, "user/update", "text_chat_price=" + (coins + 10));
        try {
            ChatActivity chat = openChat(10004, 10003);
            send(chat, "在吗在吗");
            waitFor("the recharge prompt", () -> {
                Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                // The recharge dialog is recognised by its recharge grid, because other dialogs
                // may also be showing.
                return d != null && d.isShowing() && d.findViewById(R.id.gridView_recharge) != null;
            });
            // The refused message must not appear in 10003's list of conversations with 10004.
            assertTrue(!apiAs(10003, "user/info", "infos=msg_list&all=1&uid=10004").toString().contains("在吗在吗"));
        } finally {
            apiAs(10003, "user/update", "text_chat_price=0");
        }
    }

    @Test
    public void aMessageToAUserWhoBlockedMeIsRefusedAndMarkedFailed() {
        // User 10001 blocks 10004 before 10004 opens the chat and sends.
        apiAs(10001, "user-blacklist/create", "uid=10004");
        try {
            ChatActivity chat = openChat(10004, 10001);
            send(chat, "还在生气吗");
            // The refusal is detected from the text of the latest toast, which latestToast reads
            // from the toast's custom view.
            waitFor("the refusal", () -> "对方已将你拉黑".equals(latestToast()));
            ListView list = chat.findViewById(R.id.chat_list);
            // The last list item is the message just sent, and it must end up flagged as failed.
            waitFor("the message marked failed", () -> ((Message) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).isSendFail());
            assertTrue(!apiAs(10001, "user/info", "infos=msg_list&all=1&uid=10004").toString().contains("还在生气吗"));
        } finally {
            apiAs(10001, "user-blacklist/delete", "uid=10004");
        }
    }

    @Test
    public void aPaidMessageShowsItsChargeBesideMyMessage() {
        apiAs(10003, "user/update", "text_chat_price=10");
        try {
            ChatActivity chat = openChat(10002, 10003);
            send(chat, "你好");
            // The charge appears as "-10金币" in the chat, matching the price of 10 set above.
            waitFor("the charge beside my message", () -> shows(chat, "-10金币"));
        } finally {
            apiAs(10003, "user/update", "text_chat_price=0");
        }
    }
}
