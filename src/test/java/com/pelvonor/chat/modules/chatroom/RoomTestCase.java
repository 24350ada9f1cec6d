package com.pelvonor.chat.modules.chatroom;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.session.gift.bag.BagGiftAdapter;
import com.pelvonor.chat.modules.chatroom.adapter.ChatMsgListAdapter;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.quavovia.huadeng.R;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;

/** Room chat tests start in a room entered from the main screen, as the room lists do. */
public abstract class RoomTestCase extends AppTestCase {

    /**
     * The room singletons outlive a test: leave the room as its close button does (a full close:
     * unsubscribe, room/out) and let that finish, so it cannot undo the next test's subscription.
     */
    @After
    public void leaveRoom() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null && helper.getActivity() != null) {
            helper.onClose();
            helper.getActivity().finish();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Logs the user in and enters room roomId from the main screen, as the room lists do. */
    protected BaseRoomActivity enter(int uid, int gender, String roomId) {
        loginAs(uid, "token" + uid, gender);
        return enter(roomId, main -> RoomController.getInstance().startVoiceRoom(main, roomId));
    }

    /** Starts the room screen the way {@code opener} does and waits for room/in and the room's MQTT topic. */
    protected static BaseRoomActivity enter(String roomId, java.util.function.Consumer<MainActivity> opener) {
        MainActivity main = start(MainActivity.class);
        RoomStateInfo earlier = stateNow();
        com.pelvonor.common.log.Log.setDebug(true);
        ShadowLog.clear();
        opener.accept(main);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        waitFor("room/in", () -> RoomController.getInstance().getRoomManager().getRoomStateInfo() != null
                && RoomController.getInstance().getRoomManager().getRoomStateInfo() != earlier
                && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getActivity() == room
                && room.findViewById(R.id.chat_container) != null);
        waitFor("the room topic to be subscribed", () -> roomTopicSubscribed(roomId));
        return room;
    }

    /** Whether MQTT has subscribed the room's topic (messages sent before then never reach the list). */
    private static boolean roomTopicSubscribed(String roomId) {
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MqttReceiver")) {
            if (item.msg.startsWith("subscribe: ") && item.msg.contains("room_" + roomId)) asked = true;
            else if (asked && item.msg.equals("subscribe onSuccess")) return true;
        }
        return false;
    }

    /** The room/in answer the app holds now, kept from an earlier room if any. */
    private static RoomStateInfo stateNow() {
        RoomManager manager = RoomController.getInstance().getRoomManager();
        return manager == null ? null : manager.getRoomStateInfo();
    }

    protected static AWidgetsHelper widgets() {
        return RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper();
    }

    /** What the room's message list holds, as entities. */
    protected static List<ChatEntity> messages(BaseRoomActivity room) {
        RecyclerView list = room.findViewById(R.id.messageListView);
        if (list == null || list.getAdapter() == null) return new ArrayList<>();
        return ((ChatMsgListAdapter) list.getAdapter()).getListMessage();
    }

    protected static boolean listShows(BaseRoomActivity room, String content) {
        for (ChatEntity e : messages(room)) {
            if (e.getContent() != null && e.getContent().contains(content)) return true;
        }
        return false;
    }

    /** Waits for a dialog other than {@code before} to show, as one that opens after a server answer. */
    protected static Dialog dialogAfter(Dialog before) {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog of the given class to show, as one that opens after a server answer. */
    protected static <T extends Dialog> T dialogOf(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Clicks the menu entry (or any view) of the dialog whose text is {@code text}. */
    protected static void clickText(Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        if (v == null) fail("no \"" + text + "\" in the dialog");
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the voice room's activity icon titled {@code title}: swipes the icon pager to it, as a user does, and taps the page shown. */
    protected static void tapRoomIcon(String title) {
        List<RoomIcon> icons = RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_icon_list();
        int index = -1;
        for (int i = 0; i < icons.size(); i++) if (title.equals(icons.get(i).getTitle())) index = i;
        if (index < 0) fail("no room icon " + title);
        ViewPager pager = ((VoiceWidgetsHelper) widgets()).mActivityListView.findViewById(R.id.vp_activity);
        waitFor("the activity icons", () -> pager.isShown() && pager.getWidth() > 0);
        pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % icons.size() + index, false);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no page shown for " + title);
    }

    /** Whether the latest toast (ToastUtils draws its own view) reads {@code text}. */
    protected static boolean toastSays(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast()) || toast.getView() != null && find(toast.getView(), text) != null);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The gift panel's bag page (the list BagGiftAdapter fills) under v. */
    protected static RecyclerView bagPage(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof BagGiftAdapter) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = bagPage(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger tap on an item of the page, which picks items through its touch listener. */
    protected static void tap(RecyclerView page, View item) {
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
