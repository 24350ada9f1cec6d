package com.pelvonor.chat.modules.room;

import android.view.View;
import android.widget.CheckBox;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quavovia.huadeng.R;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.chatroom.adapter.AudienceAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;

import java.util.List;


/** Entering rooms as the app does, and leaving them after each test (the room singletons outlive a test). */
public abstract class RoomTestCase extends AppTestCase {

    /** What the live list's item click does (IndexLiveListFragment2), then the room screen it starts. */
    protected static BaseRoomActivity enter(String roomId) {
        MainActivity main = start(MainActivity.class);
        RoomController.getInstance().startVoiceRoom(main, roomId);
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        // the room state outlives a test: wait for this screen's room/in, which adds the room's fragment
        waitFor("room/in", () -> RoomController.getInstance().getRoomManager().getRoomStateInfo() != null
                && roomId.equals(String.valueOf(RoomController.getInstance().getRoomManager().getRoomStateInfo().getId()))
                && (room.getSupportFragmentManager().findFragmentByTag("LiveRoomFragment") != null || room.getSupportFragmentManager().findFragmentByTag("VoiceRoomFragment") != null));
        return room;
    }

    /** Anchor 10001 (logged in) opens her room as her own card on the home list does, and starts the live from the start page. */
    protected static BaseRoomActivity startOwnLive() {
        MainActivity main = start(MainActivity.class);
        RoomController.getInstance().startVoiceRoom(main, "10001");
        BaseRoomActivity room = next(main, BaseRoomActivity.class);
        View button = room.findViewById(R.id.button_start);
        // room/in adds the live room's fragment, whose view shows the start page again: wait for it as a user would
        waitFor("the start page with the room's tag", () -> button.isShown() && "唱歌".equals(text(room, R.id.selectTagButton))
                && room.getSupportFragmentManager().findFragmentByTag("LiveRoomFragment") != null
                && RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getOnActivityCreated());

        ((CheckBox) room.findViewById(R.id.checkbox_agreement)).setChecked(true);
        button.performClick();

        waitFor("room/start-live", () -> RoomController.getInstance().isLiving());
        waitFor("the start page to close", () -> !button.isShown());
        return room;
    }

    /** The room singletons outlive a test: leave the room as the app's logout does (logoutBeforeRoom, setClose). */
    @After
    public void leaveRoom() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null && helper.getActivity() != null) {
            helper.getActivity().finish();
            helper.setActivity(null);
        }
        RoomController.getInstance().logoutBeforeRoom();
        RoomController.getInstance().setClose(true);
    }

    /** Viewer 10002 enters anchor 10001's live room with MQTT on, once its views and its room topics are ready. */
    protected BaseRoomActivity enterLiveAsViewer() {
        loginAs(10002, "token10002", 1);
        connectMqtt();
        BaseRoomActivity room = enter("10001");
        waitFor("the live room's views", () -> RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getOnActivityCreated());
        waitForRoomTopics();
        return room;
    }

    /** After connectMqtt and entering a room: waits until MQTT has subscribed to the room's topics too, so its messages arrive. */
    protected static void waitForRoomTopics() {
        waitFor("MQTT to subscribe to the room", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("MqttReceiver").stream()
                .filter(l -> "subscribe onSuccess".equals(l.msg)).count() >= 2);
    }

    /** Clicks the user in the room's online list, as the anchor would, and gives the card it opens. */
    protected static PopupWindow openCard(BaseRoomActivity room, long uid) {
        RecyclerView online = room.findViewById(R.id.listView_audience);
        View[] viewer = new View[1];
        waitFor("the viewer in the online list", () -> (viewer[0] = viewerItem(online, uid)) != null);
        viewer[0].performClick();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View viewerItem(RecyclerView online, long uid) {
        List<ChatRoomMemberList.ChatRoomMember> members = ((AudienceAdapter) online.getAdapter()).getList();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getId() == uid) {
                RecyclerView.ViewHolder holder = online.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    protected static String text(android.app.Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString().trim();
    }

    /** The first view under root that is of the class and (for text views) shows the text. */
    protected static <T extends View> T find(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static boolean inRoom(String uid, String roomId) {
        return api(server.getBaseUrl() + "room/user-list?id=" + roomId + "&_uid=10005&token=token10005").getJSONArray("data")
                .stream().anyMatch(u -> uid.equals(((com.alibaba.fastjson.JSONObject) u).getString("uid")));
    }

}
