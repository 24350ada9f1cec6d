/*
 * Drives the private chat's gift window end to end. Each test logs in as user 10002, opens the
 * chat with user 10001 through the main screen, and works the popup window that the input panel's
 * gift button opens. The first test checks the balance shown in the window, the charge on the
 * server, the window closing and the layout of the gift bubble in the chat list. The second sends
 * two gifts in a row from the same chat and checks the combined charge. Balances are read through
 * the user-info API before and after, so the expected totals are differences rather than fixed
 * numbers.
 */
package com.pelvonor.chat.modules.avchat;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.ui.ChatInput;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** A gift sent from the private chat's gift window (GiftPopWindow, gift-log/create outside a room). */
public class ChatGiftTest extends AppTestCase {

    /** Logs in as 10002, shows the main screen as a finished login does and opens the chat with 小美 (10001). */
    private ChatActivity openChatWithXiaomei() {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class, new Intent().putExtra("from", "login"));
        ChatActivity.navToChat(main, "10001");
        // next() takes the ChatActivity that navToChat started from main, so the chat must be
        // launched before it is read.
        ChatActivity chat = next(main, ChatActivity.class);
        // Waiting for the peer's nickname in the decor view makes sure the peer's profile has
        // loaded before a test touches the input panel.
        waitFor("the peer", () -> shownText(chat.getWindow().getDecorView()).contains("小美"));
        return chat;
    }

    @Test
    public void aGiftFromTheChatCostsItsCoinsClosesTheWindowAndShowsInTheChat() {
        ChatActivity chat = openChatWithXiaomei();
        long before = api(ApiUtils.getApiUserInfo("coins")).getLongValue("coins");
        ChatInput input = chat.findViewById(R.id.input_panel);
        findText(input, "礼物").performClick();
        // The gift window is a PopupWindow, not a Dialog, so it is found as the application's
        // latest popup rather than through the activity.
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = window.getContentView();
        // A gift cell shows its name and price in one text joined by a newline, and the match is
        // exact, so any change to that format breaks the lookup.
        waitFor("the gifts", () -> findText(content, "玫瑰\n10金币") != null);
        // Both sides are formatted with format3Num, so the strings compare equal only once the
        // window has loaded the same coin balance read before.
        waitFor("the balance", () -> OtherUtils.format3Num(before).equals(((TextView) content.findViewById(R.id.tv_gift_pop_coins)).getText().toString()));

        ((View) findText(content, "玫瑰\n10金币").getParent()).performClick();
        click(content, R.id.tv_gift_pop_present);

        waitFor("the window to close", () -> !window.isShowing());
        // 10 is the rose's price, taken from the cell text matched above.
        assertEquals(before - 10, api(ApiUtils.getApiUserInfo("coins")).getLongValue("coins"));
        assertEquals(OtherUtils.format3Num(before - 10), ((TextView) content.findViewById(R.id.tv_gift_pop_coins)).getText().toString());
        ListView list = chat.findViewById(R.id.chat_list);
        // The last adapter item must be a gift message object, so a plain text message arriving
        // would not end the wait.
        waitFor("the gift in the chat", () -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof LKCustomGiftMessage);
        waitFor("the gift's name, count and price within the screen", () -> {
            // The user's own messages use the rightMessage bubble, and the newest row is the last
            // child on screen.
            View bubble = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.rightMessage);
            for (int id : new int[]{R.id.giftName, R.id.giftNumber, R.id.giftPrice}) {
                TextView text = bubble.findViewById(id);
                int[] at = new int[2];
                if (text == null || text.length() == 0) return false;
                text.getLocationOnScreen(at);
                // Each of the three fields must be non-empty and lie wholly inside the list: a
                // left edge below 0 or a right edge past the list's width fails, and the wait
                // keeps polling until layout settles.
                if (at[0] < 0 || at[0] + text.getWidth() > list.getWidth()) return false;
            }
            return true;
        });
    }

    @Test
    public void aSecondGiftIsPickedAndSentWithoutLeavingTheChat() {
        ChatActivity chat = openChatWithXiaomei();
        long before = api(ApiUtils.getApiUserInfo("coins")).getLongValue("coins");
        // Each round reopens the window from the input panel because sending closes it, and the
        // total checked after the loop is 10 + 52 = 62.
        for (String gift : new String[]{"玫瑰\n10金币", "爱心\n52金币"}) {
            findText(chat.findViewById(R.id.input_panel), "礼物").performClick();
            // The popup is looked up again in every round because a new window is shown each time.
            PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            waitFor(gift, () -> findText(window.getContentView(), gift) != null);
            ((View) findText(window.getContentView(), gift).getParent()).performClick();
            click(window.getContentView(), R.id.tv_gift_pop_present);
            waitFor("the window to close", () -> !window.isShowing());
        }
        assertEquals(before - 62, api(ApiUtils.getApiUserInfo("coins")).getLongValue("coins"));
    }
}
