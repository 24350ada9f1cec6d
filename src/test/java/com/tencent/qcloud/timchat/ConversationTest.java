/*
 * Robolectric tests of the main screen's messages tab. Each test logs in as a seeded user and
 * opens the tab with MQTT connected, then acts as other users through apiAs and waits for the
 * result to show. Conversations are kept in a device Realm shared across tests, so counts are read
 * relative to what is already stored, and server flags are reset afterwards.
 */
package com.tencent.qcloud.timchat;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.contact.ContactActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.news.NoticeActivity;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.quavovia.huadeng.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The messages tab of the main screen, its notices and contacts. */
public class ConversationTest extends AppTestCase {

    /**
     * The steps run in order: log in, start MainActivity, connect MQTT, then switch tabs, so the
     * tab is shown with pushes flowing before a test sends anything. The token "token" + uid
     * matches the one RoomChatStore.call uses.
     */
    private MainActivity messagesTab(int uid, int gender) {
        loginAs(uid, "token" + uid, gender);
        MainActivity main = start(MainActivity.class, new Intent().putExtra("from", "login"));
        connectMqtt();
        click(main.getWindow().getDecorView(), R.id.main_tab_msg);
        return main;
    }

    /** The list row showing the text. */
    private static View row(View root, String text) {
        // Climbs from the view showing the text to the first ancestor that holds an unread_num
        // view, which is taken as the row. Text outside any such row ends the climb in an
        // exception.
        View v = findText(root, text);
        while (v.findViewById(R.id.unread_num) == null) v = (View) v.getParent();
        return v;
    }

    @Test
    public void messagesFromAnotherUserListTheConversationWithItsUnreadCount() throws Exception {
        MainActivity main = messagesTab(10004, 1);
        View decor = main.getWindow().getDecorView();
        // The conversations are kept on the device (Realm), which the other tests' users share here.
        com.pelvonor.chat.db.models.LKChatMessage kept = ChatRepository.getInstance().queryChatMessage(10002);
        // A conversation not yet kept counts as zero. With 3 unread already stored, the two
        // messages below must make the badge read 5.
        int before = kept == null ? 0 : kept.getUnreads();
        apiAs(10002, "coin/text", "to_uid=10004&content=" + URLEncoder.encode("在忙吗", "UTF-8"));
        waitFor("the first message", () -> shownText(decor).contains("在忙吗"));
        apiAs(10002, "coin/text", "to_uid=10004&content=" + URLEncoder.encode("回我一下", "UTF-8"));
        waitFor("the conversation row", () -> shownText(decor).contains("回我一下"));
        // The row is located by the second text, which is what it shows once both messages have
        // arrived.
        TextView unread = row(decor, "回我一下").findViewById(R.id.unread_num);
        assertEquals(String.valueOf(before + 2), unread.getText().toString());
        assertEquals(View.VISIBLE, unread.getVisibility());

        row(decor, "回我一下").performClick();
        ChatActivity chat = next(main, ChatActivity.class);
        // The earlier message must appear in the chat too, not only the row's latest text.
        waitFor("the messages in the chat", () -> shownText(chat.getWindow().getDecorView()).contains("在忙吗"));
    }

    @Test
    public void aUserBarredFromChatSeesNoMessageTextAndIsSentToNoble() throws Exception {
        // The flag is set before the tab opens and cleared in finally, because user 10003 is
        // shared with other tests and would otherwise stay barred.
        apiAs(10003, "user/update", "chat_forbid=1");
        try {
            MainActivity main = messagesTab(10003, 2);
            View decor = main.getWindow().getDecorView();
            apiAs(10002, "coin/text", "to_uid=10003&content=" + URLEncoder.encode("看得到吗", "UTF-8"));
            waitFor("the hidden message", () -> shownText(decor).contains("[开通贵族后可查看消息]"));
            assertFalse(shownText(decor).contains("看得到吗"));
            row(decor, "[开通贵族后可查看消息]").performClick();
            // Only the intent to start the Noble screen is checked; that screen is never started.
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(NobleActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            apiAs(10003, "user/update", "chat_forbid=0");
        }
    }

    @Test
    public void aLikeOnMyMomentRaisesTheNoticeBadgeAndShowsInTheNoticeList() throws Exception {
        MainActivity main = messagesTab(10002, 1);
        long id = apiAs(10002, "dynamic/create", "content=" + URLEncoder.encode("今天天气真好", "UTF-8")).getLongValue("id");
        apiAs(10001, "dynamic/like", "id=" + id);
        TextView badge = main.findViewById(R.id.tv_notice_unread_count);
        // The badge must be both visible and nonzero, so a visible "0" keeps the wait going.
        waitFor("the notice badge", () -> badge.getVisibility() == View.VISIBLE && !"0".equals(badge.getText().toString()));
        click(main.getWindow().getDecorView(), R.id.fl_tz);
        NoticeActivity notices = next(main, NoticeActivity.class);
        waitFor("the like in the notice list", () -> shownText(notices.getWindow().getDecorView()).contains("赞了你的动态：今天天气真好"));
    }

    @Test
    public void contactsListTheUsersIFollowMyFansAndMyFriends() {
        // With these follows, 10003 follows 10001, 10005 is only a fan, and 10001 is both a fan
        // and a friend because the follow goes both ways.
        apiAs(10003, "user-fav/create", "uid=10001");
        apiAs(10005, "user-fav/create", "uid=10003");
        apiAs(10001, "user-fav/create", "uid=10003");
        MainActivity main = messagesTab(10003, 2);
        click(main.getWindow().getDecorView(), R.id.tv_lxr);
        ContactActivity contacts = next(main, ContactActivity.class);
        View decor = contacts.getWindow().getDecorView();
        waitFor("the followed user", () -> shownText(decor).contains("小美"));
        click(decor, R.id.fansNav);
        waitFor("the fan", () -> shownText(decor).contains("琳琳"));
        assertTrue(shownText(decor).contains("粉丝人数："));
        click(decor, R.id.friendNav);
        waitFor("the friend (followed both ways)", () -> shownText(decor).contains("密友人数：") && shownText(decor).contains("小美"));
    }

    @Test
    public void aConversationPinnedWhileItsDeletionIsUnderWayComesBackWithItsName() throws Exception {
        MainActivity main = messagesTab(10004, 1);
        View decor = main.getWindow().getDecorView();
        apiAs(10001, "coin/text", "to_uid=10004&content=" + URLEncoder.encode("置顶我", "UTF-8"));
        waitFor("the conversation row", () -> shownText(decor).contains("置顶我"));
        // Delete is chosen first, then pin on the same row, so the pin lands while the deletion's
        // answer is still pending.
        row(decor, "置顶我").performLongClick();
        findText(latestDialog().getWindow().getDecorView(), "删除会话").performClick();
        Thread.sleep(300);   // the server answers; the answer waits on the main looper, the row stays shown
        row(decor, "置顶我").performLongClick();
        findText(latestDialog().getWindow().getDecorView(), "置顶会话").performClick();
        // The wait ends once the device record for 10001 exists with sort 1, showing that the pin
        // outlived the deletion. The row must then still show the sender's name.
        waitFor("the pin to be kept", () -> ChatRepository.getInstance().queryChatMessage(10001) != null
                && ChatRepository.getInstance().queryChatMessage(10001).getSort() == 1);
        String shown = shownText(row(decor, "置顶我"));
        assertTrue(shown, shown.contains("小美"));
    }
}
