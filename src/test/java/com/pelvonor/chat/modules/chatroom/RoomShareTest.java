/*
 * Opens the share dialog for room 10003 as user 10002 and taps its WeChat option; the test passes
 * once the toast asking the user to install WeChat appears.
 */
package com.pelvonor.chat.modules.chatroom;

import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomShareDialog;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;

/** Sharing a room goes to WeChat, whose stand-in reports it is not installed. */
public class RoomShareTest extends RoomTestCase {

    @Test
    public void sharingToWechatAsksForWechat() {
        BaseRoomActivity room = enter(10002, 1, "10003");
        VoiceRoomShareDialog.getInstance().showShareRoomDialog(room, 10003);

        click(latestDialog().getWindow().getDecorView(), R.id.room_speek_dialog_share_wechat);

        // The toast comes only after the share info has been fetched, so this one wait covers both
        // steps.
        waitFor("the share info and WeChat's answer", () -> toastSays("请先安装微信应用"));
    }
}
