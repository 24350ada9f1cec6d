package com.pelvonor.chat.modules.chatroom;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.chatroom.adapter.ChatMsgListAdapter;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.Helper.AWidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.quavovia.huadeng.R;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;

/** Room chat tests start in a room entered from the main screen, as the room lists do. */
public abstract class RoomTestCase extends AppTestCase {

    protected BaseRoomActivity enter(int uid, int gender, String roomId) {
        loginAs(uid, "token" + uid, gender);
        MainActivity main = start(MainActivity.class);
        RoomManager manager = RoomController.getInstance().getRoomManager();
        RoomStateInfo earlier = manager == null ? null : manager.getRoomStateInfo();
        RoomController.getInstance().startVoiceRoom(main, roomId);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        System.out.println("DBG " + RoomController.getInstance().getRoomManager().getRoomStateInfo() + " " + earlier + " " + RoomController.getInstance().getBaseRoomHelper() + " " + (RoomController.getInstance().getBaseRoomHelper() == null ? null : RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getActivity()) + " " + room + " " + room.findViewById(R.id.chat_container));
        waitFor("room/in", () -> RoomController.getInstance().getRoomManager().getRoomStateInfo() != null
                && RoomController.getInstance().getRoomManager().getRoomStateInfo() != earlier
                && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getActivity() == room
                && room.findViewById(R.id.chat_container) != null);
        return room;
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

    /** Clicks the menu entry (or any view) of the dialog whose text is {@code text}. */
    protected static void clickText(Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        if (v == null) fail("no \"" + text + "\" in the dialog");
        v.performClick();
        ShadowLooper.idleMainLooper();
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
}
