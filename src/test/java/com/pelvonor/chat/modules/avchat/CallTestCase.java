package com.pelvonor.chat.modules.avchat;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

import static com.pelvonor.chat.modules.avchat.manager.AVChatController.AVChatStatus.eAVChatIdle;

/** Tests of calls and dating: each starts as a new process and leaves no call behind. */
public abstract class CallTestCase extends AppTestCase {

    /**
     * Each test is a new start of the app: no ring player bound to an earlier test's application,
     * and no room, floating room or speed dating left open by an earlier test (calls and adverts wait while one is).
     */
    @Before
    public void newProcess() throws Exception {
        Field instance = AVChatSoundPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MyApplication.existRoom = false;
        MyApplication.SpeedDatingState = 0;
        RoomController.getInstance().setNeedFloat(false);
        RoomController.getInstance().setExistZegoRoom(false);
    }

    @After
    public void leaveNoCall() {
        AVChatController controller = AVChatController.getInstance();
        if (controller.mAvChatStatus != eAVChatIdle) controller.chatCancel("video", "0");
        waitFor("the call to be over", () -> controller.mAvChatStatus == eAVChatIdle);
    }
}
